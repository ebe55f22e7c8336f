/*
 * Shows a pull-to-refresh list of chapter rows (zhangjieId and zhangjieTitle) for the course named
 * in the launching intent, and opens AnswerDetailActivity when a row is tapped. The rows are
 * fetched as JSON through GetNetDate on one Volley queue. When lanmuid is "1", a courseid stored
 * in a per-position preferences file decides what loads: if one is stored, a search list keyed by
 * the saved banbenId and gradeId loads; if not, a dialog leading to ChooseActivity is shown.
 * Returning from ChooseActivity with RESULT_OK reloads that search list. Every loader writes into
 * the single list behind the adapter, and the chapter loader also shares count and page with the
 * pull handlers to page through results.
 */
package com.belrivel.playtruant.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.belrivel.playtruant.R;
import com.belrivel.playtruant.adapter.Level3classificationAdapter;
import com.belrivel.playtruant.common.BaseActivity;
import com.belrivel.playtruant.common.HttpManager;
import com.belrivel.playtruant.pullrefresh.PullToRefreshBase;
import com.belrivel.playtruant.pullrefresh.PullToRefreshBase.OnRefreshListener;
import com.belrivel.playtruant.pullrefresh.PullToRefreshListView;
import com.belrivel.playtruant.utils.GetNetDate;
import com.belrivel.playtruant.utils.wllx;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class Level3classificationActivity extends BaseActivity implements
		OnClickListener {

	private static final String TAG = "Level3classificationActivity";
	private Context context;

	/**
	 * Scratch holder for the row being built by a response handler; each parsed row gets a new
	 * HashMap, so rows already in list are never overwritten.
	 */
	private Map<String, String> map;
	/**
	 * Rows shown by the adapter, each keyed by zhangjieId and zhangjieTitle; the loaders replace
	 * or extend it, and item clicks read it by row index.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private Level3classificationAdapter adapter;
	private String banbenId;
	private String gradeId;
	/**
	 * Index from the intent extra "position" (default 0); it picks which "isShowDialogs"
	 * preferences file is read and is forwarded to ChooseActivity.
	 */
	private int position;
	private String lanmuid;
	private String courseid;
	private String answerId;
	private String answerTitle;

	private SharedPreferences saveSelected;
	private RelativeLayout rl_back;
	private TextView txt_main;
	private TextView txt_share;
	private TextView btn_choose;
	private TextView txt_title_name;

	private boolean clear = true;
	/**
	 * The "total" from the last successful chapter response, used as the highest page number a
	 * pull-up may request.
	 */
	private int page;
	/**
	 * Page number of the latest chapter request; the value 1 tells getzhangjie to replace the list
	 * instead of appending to it.
	 */
	private int count = 1;

	private RequestQueue requestQueue;

	public static ListView listview;
	ListView listView;
	/**
	 * Pull-to-refresh wrapper; listView is the inner ListView taken from it in initView.
	 */
	PullToRefreshListView listView1;
	private Toast toast;
	/**
	 * Static, so other screens can read it; it is set to the index of the last tapped row.
	 */
	public static int flag = 0;
	/**
	 * Formats the last-updated label as month-day and hours:minutes.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_level3);

		context = this;
		// The single queue for every GetNetDate request from this screen; onDestroy stops it.
		requestQueue = Volley.newRequestQueue(context);
		position = getIntent().getIntExtra("position", 0);
		lanmuid = getIntent().getStringExtra("lanmuid");
		courseid = getIntent().getStringExtra("courseid");
		// banbenId and gradeId come from the "saveSelected" preferences and default to "" when
		// nothing is stored.
		saveSelected = getSharedPreferences("saveSelected", Context.MODE_PRIVATE);
		banbenId = saveSelected.getString("banbenId", "");
		gradeId = saveSelected.getString("gradeId", "");
		// initView must run first, because it assigns listView, which the adapter is attached to
		// next.
		initView();
		adapter = new Level3classificationAdapter(context, list);
		listView.setAdapter(adapter);

		// The intent must carry "lanmuid"; equals is called on it here, in onKeyDown and in
		// onClick without a null check.
		if (lanmuid.equals("1")) {

			String courseid = "";
			// The loop acts only when i equals position, so exactly one file is read; for example,
			// position 2 reads "isShowDialogs2".
			for (int i = 0; i <= position; i++) {
				if (i == position) {
					SharedPreferences mSharedPreferences = getSharedPreferences(
							"isShowDialogs" + i, Context.MODE_PRIVATE);
					courseid = mSharedPreferences.getString("courseid", "");
				}

			}
			// This local courseid only decides the branch; getSearchList builds its URL from the
			// courseid field taken from the intent.
			if (!courseid.equals("")) {
				getSearchList(banbenId, gradeId);

			} else {
				// With no stored courseid the dialog is shown and the chapter list still loads
				// behind it.
				showDialog();
				initDatas();
			}
		} else {

			initDatas();
		}

	}

	// 重写返回按键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		saveSelected = getSharedPreferences("saveSelected", Context.MODE_PRIVATE);
		// For lanmuid "1" with no stored courseid, back opens the choose dialog and is consumed
		// here; otherwise super.onKeyDown is still called afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (lanmuid.equals("1")) {
				String courseid = "";
				for (int i = 0; i <= position; i++) {
					if (i == position) {
						SharedPreferences mSharedPreferences = getSharedPreferences(
								"isShowDialogs" + i, Context.MODE_PRIVATE);
						courseid = mSharedPreferences
								.getString("courseid", "");
					}
				}

				if (!courseid.equals("")) {

					finish();

				} else {
					showDialog();
					initDatas();
					return true;
				}
			} else {
				finish();

			}

		}
		return super.onKeyDown(keyCode, event);
	}

	// 弹窗
	private void showDialog() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The dialog width is half the screen plus 150 px; a 1080 px wide screen gives 540 + 150 =
		// 690.
		int width = dm.widthPixels / 2 + 150;
		int height = dm.heightPixels / 3;

		final AlertDialog dialog = new AlertDialog.Builder(Level3classificationActivity.this)
				.create();
		// show() runs before the window is changed, so setContentView replaces the default
		// AlertDialog content with dialog_commit, and rl_sure can only be found after that.
		dialog.show();
		Window window = dialog.getWindow();
		LayoutParams params = window.getAttributes();
		params.width = width;
		params.height = LayoutParams.WRAP_CONTENT;
		// An alpha of 0.6 draws the whole dialog window partly transparent.
		params.alpha = .6f;
		window.setAttributes(params);
		window.setContentView(R.layout.dialog_commit);
		window.setGravity(Gravity.CENTER_HORIZONTAL);

		RelativeLayout rl_sure = (RelativeLayout) window
				.findViewById(R.id.rl_sure);
		rl_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(context, ChooseActivity.class);
				intent.putExtra("courseid", getIntent().getStringExtra(
						"courseid"));
				intent.putExtra("position", position);
				intent.putExtra("lanmuid", getIntent().getStringExtra(
						"lanmuid"));
				// Request code 1 is the one onActivityResult accepts, so confirming here leads to
				// a reload of the search list.
				startActivityForResult(intent, 1);

			}
		});
	}

	private void getSearchList(String banbenId, String gradeId) {
		// A result of 0 from getAPNType is treated as no connection, and only a toast is shown.
		if (wllx.getAPNType(context) != 0) {
			// The second query argument is always passed as an empty string.
			final String url = HttpManager.getsearchlist(courseid, "",
					banbenId, gradeId);
			getsearch(url);
		} else {
			Toast.makeText(context, "请检查网络连接！", Toast.LENGTH_SHORT).show();
		}
	}

	private void initDatas() {
		String flg = getIntent().getStringExtra("flg");
		// Only when this check passes is a chapter request sent; otherwise only the "no data"
		// toast appears.
		if (!lanmuid.equals("") && (lanmuid != null || !courseid.equals(""))
				&& courseid != null) {

			if (wllx.getAPNType(context) != 0) {
				// Resetting count to 1 makes the response replace the list rather than append to
				// it.
				count = 1;
				getzhangjie(HttpManager.getZhangjieList(lanmuid, courseid, "1"));
			} else {
				Toast.makeText(context, "请检查网络连接！", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "暂无数据！", Toast.LENGTH_SHORT).show();
		}

	}

	private void getSelect(String url) {
		GetNetDate netDate = new GetNetDate(context, url, true, requestQueue);
		netDate.setonGetChange(new GetNetDate.GetCallBack() {
			private JSONObject object;

			@Override
			public void onGetSuccess(String str) {
				Log.d(TAG, "str=" + str);
				try {
					JSONObject jsonObject = new JSONObject(str);
					// A missing "state" or "result" throws JSONException, which is only printed,
					// so the list may be left cleared and the adapter not notified.
					int state = jsonObject.getInt("state");
					if (state != 0) {
						list.clear();

						JSONArray jsonArray = jsonObject.getJSONArray("result");
						for (int i = 0; i < jsonArray.length(); i++) {
							object = jsonArray.getJSONObject(i);
							map = new HashMap<String, String>();
							map.put("zhangjieId", object.optString("zhangjieId"));
							map.put("zhangjieTitle",
									object.optString("zhangjieTitle"));

							list.add(map);
						}
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(context, "暂无数据！", Toast.LENGTH_SHORT)
								.show();
						adapter.notifyDataSetChanged();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onGetFailure() {
				System.out.println("访问失败");
				Toast.makeText(context, "网络连接超时，请稍后重试！", Toast.LENGTH_SHORT)
						.show();
			}

		});
	}

	private void initView() {
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		txt_main = (TextView) findViewById(R.id.img_title_main);
		txt_share = (TextView) findViewById(R.id.img_share_main);
		btn_choose = (TextView) findViewById(R.id.btn_choose);
		// The choose button starts hidden and is shown only when lanmuid is "1"; "2" and any other
		// value leave it hidden.
		btn_choose.setVisibility(View.GONE);
		txt_title_name = (TextView) findViewById(R.id.txt_title_name);
		rl_back.setVisibility(View.VISIBLE);
		txt_main.setVisibility(View.GONE);
		if (TextUtils.equals("2", lanmuid)) {
			
			btn_choose.setVisibility(View.GONE);
		}else if (TextUtils.equals("1", lanmuid)) {
			btn_choose.setVisibility(View.VISIBLE);
		}
		txt_title_name.setVisibility(View.VISIBLE);
		txt_title_name.setText(getIntent().getStringExtra("courseTitle"));
		rl_back.setOnClickListener(this);
		btn_choose.setOnClickListener(this);

		listView1 = (PullToRefreshListView) findViewById(R.id.common_listview);

		listView = listView1.getRefreshableView();
		// Both pulling up and scrolling to the bottom trigger onPullUpToRefresh, which loads the
		// next page.
		listView1.setPullLoadEnabled(true);
		listView1.setScrollLoadEnabled(true);
		listView1.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				setLastUpdateTime();
				if (wllx.getAPNType(context) != 0) {
					// Pull-down always asks for page 1 of the chapters for the current lanmuid and
					// courseid, and paging starts again from there.
					count = 1;
					getzhangjie(HttpManager.getZhangjieList(lanmuid,
							courseid, "1"));
				} else {
					Toast.makeText(context, "请检查网络连接！", Toast.LENGTH_SHORT)
							.show();
				}

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				count++;
				// count is incremented before the check, and page holds the "total" from the last
				// chapter response. With total 3, pulls request pages 2 and 3, and the third pull
				// shows the last-page toast. count is not reduced afterwards, so every further
				// pull also ends here until a pull-down starts paging again from page 1.
				if (count > page) {

					toast = Toast.makeText(context, "已加载至最后页！",
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.BOTTOM, 0, 20);

					toast.show();
					if (listView1 != null) {
						listView1.onPullUpRefreshComplete();
						setLastUpdateTime();
					}
					return;

				}
				if (wllx.getAPNType(context) != 0) {
					getzhangjie(HttpManager.getZhangjieList(lanmuid, courseid,
							count + ""));
				} else {
					Toast.makeText(context, "请检查网络连接！", Toast.LENGTH_SHORT)
							.show();
				}

			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position here is the tapped row index, which shadows the field of the same
				// name; the field is not used in this handler.
				flag = position;
				SharedPreferences mSharedPreferences = getSharedPreferences(
						"myinfo", Context.MODE_PRIVATE);
				int flgs = mSharedPreferences.getInt("position", 0);
				Log.d(TAG, "MainActivity.flag=" + MainActivity.flag);
				Log.d(TAG, "SecondaryClassificationActivity.flag="
						+ SecondaryClassificationActivity.flag);
				Log.d(TAG, "Level3classificationActivity.flag="
						+ flag);

				Intent intent = new Intent();
				// The row index maps straight into list, so list and adapter must hold the same
				// rows when a click happens.
				intent.putExtra("zhangjieid", list.get(position).get("zhangjieId"));
				intent.putExtra("zhangjieTitle",
						list.get(position).get("zhangjieTitle"));
				Log.d(TAG, "gaozhong_zhangjieid="+ list.get(position).get("zhangjieId"));
				Log.d(TAG, "gaozhong_zhangjieTitle="+ list.get(position).get("zhangjieTitle"));
				intent.setClass(context, AnswerDetailActivity.class);
				startActivity(intent);
			}

		});

	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		listView1.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A time of 0 gives an empty label; the only caller passes the current time.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The on-screen back button follows the same rule as the hardware back key: finish when
		// lanmuid is not "1" or a courseid is stored, otherwise show the dialog and reload.
		case R.id.rl_back:
			if (lanmuid.equals("1")) {
				String courseid = "";
				for (int i = 0; i <= position; i++) {
					if (i == position) {
						SharedPreferences mSharedPreferences = getSharedPreferences(
								"isShowDialogs" + i, Context.MODE_PRIVATE);
						courseid = mSharedPreferences
								.getString("courseid", "");
					}

				}
				if (!courseid.equals("")) {
				finish();

				} else {
					showDialog();
					initDatas();

				}
			} else {
				finish();

			}
			break;
		case R.id.btn_choose:
			int type1 = 0;
			if (getIntent().getStringExtra("lanmuid") == "3") {
				type1 = 1;
			} else if (getIntent().getStringExtra("lanmuid") == "4") {
				type1 = 2;
			} else if (getIntent().getStringExtra("lanmuid") == "5") {
				type1 = 3;
			}
			// Uses the same request code 1 as the dialog, so the result is handled the same way;
			// it also sends "type", which stays 0 unless one of the checks above matches.
			Intent intent = new Intent();
			intent.setClass(context, ChooseActivity.class);
			intent.putExtra("position", position);
			intent.putExtra("courseid", getIntent().getStringExtra("courseid"));
			intent.putExtra("type", type1);
			intent.putExtra("lanmuid", getIntent().getStringExtra("lanmuid"));
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}

	/*
	 * 每次activity从不可见变为前台的时候都会执行onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		saveSelected = getSharedPreferences("saveSelected", Context.MODE_PRIVATE);
		String banbenId = saveSelected.getString("banbenId", "");
		String gradeId = saveSelected.getString("gradeId", "");
		String courseid = saveSelected.getString("courseid", "");

	}

	private void getzhangjie(final String url) {
		GetNetDate netDate = new GetNetDate(context, url, true, requestQueue);
		netDate.setonGetChange(new GetNetDate.GetCallBack() {
			private JSONObject object;

			@Override
			public void onGetSuccess(String str) {
				Log.d(TAG, "str=" + str);
				Log.d(TAG, "URL=" + url);
				// A page-1 answer replaces the rows; a later page, loaded by pull-up, is added
				// below them.
				if (count == 1) {
					list.clear();
				}
				try {
					JSONObject jsonObject = new JSONObject(str);
					int state = jsonObject.getInt("state");
					// When state is 0 on page 1 the list was already cleared, so an empty list is
					// shown; on a later page the rows already loaded stay.
					if (state != 0) {
						// page is refreshed on every successful chapter response, so the limit
						// checked by pull-up follows the newest total.
						page = jsonObject.getInt("total");

						System.out.println("t = " + str.toString());
						JSONArray jsonArray = jsonObject.getJSONArray("result");
						for (int i = 0; i < jsonArray.length(); i++) {
							object = jsonArray.getJSONObject(i);
							map = new HashMap<String, String>();
							map.put("zhangjieId",
									object.optString("zhangjieId"));
							Log.d(TAG, "zhangjieId="+ object.optString("zhangjieId"));
							map.put("zhangjieTitle",
									object.optString("zhangjieTitle"));
							list.add(map);
						}
						System.out.println("list = " + list.toString());
						// The adapter is attached again before notifying, and it keeps the same
						// list object throughout.
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(context, "暂无数据！", Toast.LENGTH_SHORT)
								.show();
						adapter.notifyDataSetChanged();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// 结束下拉/上拉刷新状态
				if (listView1 != null) {
					listView1.onPullDownRefreshComplete();
					listView1.onPullUpRefreshComplete();
					setLastUpdateTime();
				}

			}

			@Override
			public void onGetFailure() {
				System.out.println("访问失败");
				Toast.makeText(context, "网络连接超时，请稍后重试！", Toast.LENGTH_SHORT)
						.show();
				if (listView1 != null) {
					listView1.onPullDownRefreshComplete();
					listView1.onPullUpRefreshComplete();
					setLastUpdateTime();
				}
			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The ids are read again from "saveSelected", so the search uses the values stored when
		// ChooseActivity returns, not those read in onCreate.
		if (requestCode == 1 && resultCode == RESULT_OK) {

			saveSelected = getSharedPreferences("saveSelected", Context.MODE_PRIVATE);
			banbenId = saveSelected.getString("banbenId", "");
			gradeId = saveSelected.getString("gradeId", "");
			getSearchList(banbenId, gradeId);

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue created in onCreate that every loader on this screen uses.
		requestQueue.stop();
	}

	private void getsearch(String url) {
		GetNetDate netDate = new GetNetDate(context, url, true, requestQueue);
		netDate.setonGetChange(new GetNetDate.GetCallBack() {
			private JSONObject object;

			@Override
			public void onGetSuccess(String str) {
				// The list is cleared before parsing, so any failure after this point leaves it
				// empty.
				list.clear();

				try {
					JSONObject jsonObject = new JSONObject(str);
					int state = jsonObject.getInt("state");
					if (state != 0) {

						System.out.println("tdsfdsfdsfdsfdsfsdfsd = "
								+ str.toString());
						JSONArray jsonArray = jsonObject.getJSONArray("result");
						for (int i = 0; i < jsonArray.length(); i++) {
							object = jsonArray.getJSONObject(i);
							map = new HashMap<String, String>();
							map.put("zhangjieId",
									object.optString("zhangjieId"));
							map.put("zhangjieTitle",
									object.optString("zhangjieTitle"));
							list.add(map);
						}
						System.out.println("list = " + list.toString());
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(context, "暂无数据！", Toast.LENGTH_SHORT)
								.show();
						adapter.notifyDataSetChanged();
					}

				} catch (JSONException e) {
					// Unlike the other loaders, a JSONException here also shows "no data" and
					// refreshes the adapter, so the now empty list is drawn.
					Toast.makeText(context, "暂无数据！", Toast.LENGTH_SHORT).show();
					adapter.notifyDataSetChanged();
					e.printStackTrace();
				}

			}

			@Override
			public void onGetFailure() {
				System.out.println("访问失败");
				Toast.makeText(context, "网络连接超时，请稍后重试！", Toast.LENGTH_SHORT)
						.show();
			}
		});

	}
}
