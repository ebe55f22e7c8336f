/*
 * Lets the user pick a grade from a grid and choose a school, a banben and a course from drop-down
 * lists, then saves the choices to SharedPreferences. onCreate reads the position, lanmu and
 * courseid extras. It then builds the views and three code-made ListViews that take turns as the
 * content of one shared PopupWindow. Each drop-down click or grade tab starts a GetNetDate request
 * on one shared Volley queue. The JSON reply replaces the backing list and refreshes its adapter.
 * When lanmu is 0, the grade and banben saved on an earlier submit are restored on open and
 * written again on submit. The result Intent carries no data.
 */
package com.belrivel.playtruant.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.belrivel.playtruant.R;
import com.belrivel.playtruant.adapter.BanbenAdapter;
import com.belrivel.playtruant.adapter.GradeAdapter;
import com.belrivel.playtruant.adapter.KeChengAdapter;
import com.belrivel.playtruant.adapter.SchoolAdapter;
import com.belrivel.playtruant.common.BaseActivity;
import com.belrivel.playtruant.common.HttpManager;
import com.belrivel.playtruant.common.SP;
import com.belrivel.playtruant.entity.City;
import com.belrivel.playtruant.utils.GetNetDate;
import com.belrivel.playtruant.utils.wllx;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"NewApi", "ResourceAsColor"})
public class ChooseActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ChooseActivity";

    private Context context;
    private TextView txt_share;
    private RelativeLayout rl_back;
    // Index from the "position" extra, 0 when absent. It selects which "isShowDialogs"+position
    // preferences file holds the courseid, both when restoring and when submitting.
    private int position;
    private String[] namesforgridview = {"1年级上", "2年级上", "3年级上", "1年级下", "2年级下", "3年级下"};
    private String[] daxue_gridview = {"1年级上", "2年级上", "3年级上", "4年级上", "1年级下", "2年级下", "3年级下", "4年级下"};
    // Starts true and is only read by the restore block in initView, which runs while it is true.
    private boolean state = true;
    private LinearLayout ll_school;// 学校选择
    private String schoolId, schoolSelected, lanmuId;
    // Backs the school popup. getschool clears and refills it on each successful reply.
    private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
    // Backs the course popup, refilled by getcourse. list1 backs the banben popup, refilled by
    // getbanben, and submit also searches it for the chosen banbenId.
    private List<Map<String, String>> list2 = new ArrayList<Map<String, String>>();
    private List<Map<String, String>> list1 = new ArrayList<Map<String, String>>();
    // Backs the grade grid. Each row holds "gradeId" and "gradeTitle" keys, and a grid tap reads
    // the row at the tapped index.
    private List<Map<String, String>> mapsListclass;
    // From the "lanmu" extra, 0 when absent. A value of 0 turns on the restore in initView, the
    // gradeStr/gradeId capture on tap and the writes on submit. Any value is passed to
    // HttpManager.getCourseList.
    private int lanmu;
    private LinearLayout city_select;
    private City city;
    // One PopupWindow shared by the school, banben and course drop-downs. Each click swaps in its
    // own ListView and re-anchors the window, so only one list shows at a time.
    private PopupWindow popWin;
    private TextView city_select_txt;
    private TextView school_select_txt;
    private String citySelected, banbenSelected, kechengSelected;
    private LinearLayout ll01, ll02;
    private TextView txt_title_name, txt_main, txt_01, txt_02, btn_choose, btn_submit;
    private String chuzhongStr;
    private RelativeLayout ll_banben;
    private String banbenId;
    private TextView tv_banbenname, tv_kecheng;
    private int color;
    private String gradeTitle, gradeId, courseTitle, courseId, gradeStr;
    private List<String> msgList;
    private ListView listview, listview1, listview2;
    // Scratch fields for parsed rows. Each parse loop assigns a fresh HashMap before filling it,
    // so list entries never share one map.
    private Map<String, String> map, map1;
    private SchoolAdapter adapter;
    private BanbenAdapter adapter1;
    private KeChengAdapter adapter2;
    private GradeAdapter adapterGrade;
    private String gradeStrSelected, flag, sp_courseid;
    private GridView gridview, gridview2;// 选年级
    private TextView grid_item_txt;// 选年级点击字体
    public LinearLayout llMain;// 整个布局
    // Set to true on every grid tap.
    private boolean gridviewClick;// 年级点击标志
    private RelativeLayout ll_kecheng;

    private RequestQueue requestQueue;
    // From the "courseid" extra. Submit writes it to "isShowDialogs"+position, and a non-empty
    // stored value is what later triggers the restore of saved choices.
    private String courseid;
    // Index of the last tapped grid cell. Submit saves it as "gradeStrSelected", and it stays 0 if
    // the grid was never tapped.
    private int positions=0;
    private boolean states=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pop_choose);
        context = this;
        // Single queue shared by every GetNetDate request in this screen. onDestroy stops it.
        requestQueue = Volley.newRequestQueue(context);
        position = getIntent().getIntExtra("position", 0);
        lanmu = getIntent().getIntExtra("lanmu", 0);
        courseid = getIntent().getStringExtra("courseid");
        // initView must run first: it creates popWin and finds the TextViews that the three list
        // adapters receive in their constructors. If the order were swapped, they would get null.
        initView();
        initListView();
        initListView1();
        initListView2();
    }

    private void initListView() {
        adapter = new SchoolAdapter(context, list, school_select_txt, popWin);
        // Built in code rather than inflated from the layout, so it has no parent until the school
        // click sets it as the popup content.
        listview = new ListView(this);
        listview.setAdapter(adapter);
        listview.setVerticalScrollBarEnabled(false);
        listview.setDivider(null);
    }

    private void initListView1() {
        adapter1 = new BanbenAdapter(context, list1, tv_banbenname, popWin);
        listview1 = new ListView(this);
        listview1.setAdapter(adapter1);
        listview1.setVerticalScrollBarEnabled(false);
        listview1.setDivider(null);
    }

    private void initListView2() {
        adapter2 = new KeChengAdapter(context, list2, tv_kecheng, popWin);
        listview2 = new ListView(this);
        listview2.setAdapter(adapter2);
        listview2.setVerticalScrollBarEnabled(false);
        listview2.setDivider(null);
    }

    // Finds the views, sets the title from the "type" extra and restores saved selections when
    // lanmu is 0. It also wires all click listeners, including the three popup openers and the
    // grid tap handler.
    private void initView() {


        city = new City();
        mapsListclass = new ArrayList<Map<String, String>>();

        // The grid adapter wraps mapsListclass, so refilling that list and calling
        // notifyDataSetChanged redraws the grid.
        adapterGrade = new GradeAdapter(context, mapsListclass);
        llMain = (LinearLayout) findViewById(R.id.ll_main);
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        txt_main = (TextView) findViewById(R.id.img_title_main);
        txt_share = (TextView) findViewById(R.id.img_share_main);
        btn_choose = (TextView) findViewById(R.id.btn_choose);
        btn_submit = (TextView) findViewById(R.id.btn_submit);
        txt_title_name = (TextView) findViewById(R.id.txt_title_name);
        city_select = (LinearLayout) findViewById(R.id.city_select);
        ll01 = (LinearLayout) findViewById(R.id.ll_my_01);
        ll02 = (LinearLayout) findViewById(R.id.ll_my_02);
        txt_01 = (TextView) findViewById(R.id.txt_01);
        txt_02 = (TextView) findViewById(R.id.txt_02);
        gridview = (GridView) findViewById(R.id.gridview);
        city_select_txt = (TextView) findViewById(R.id.city_select_txt);
        school_select_txt = (TextView) findViewById(R.id.tv_schoolname);
        tv_banbenname = (TextView) findViewById(R.id.tv_banbenname);
        ll_school = (LinearLayout) findViewById(R.id.ll_school);
        ll_banben = (RelativeLayout) findViewById(R.id.ll_banben);
        tv_kecheng = (TextView) findViewById(R.id.tv_kecheng);
        ll_kecheng = (RelativeLayout) findViewById(R.id.ll_kecheng);
        txt_title_name.setVisibility(View.VISIBLE);
        txt_title_name.setText(R.string.home_08);

        // Created here before any adapter is built, because the initListView methods pass this
        // instance to the adapters.
        popWin = new PopupWindow(this);
        // "type" 1, 2 or 3 picks one of three title strings. Any other value, including the
        // default 0, keeps home_08.
        if (getIntent().getIntExtra("type", 0) == 1) {
            txt_title_name.setText(R.string.home_03);
        } else if (getIntent().getIntExtra("type", 0) == 2) {
            txt_title_name.setText(R.string.home_04);
        } else if (getIntent().getIntExtra("type", 0) == 3) {
            txt_title_name.setText(R.string.home_05);
        }


        rl_back.setVisibility(View.VISIBLE);
        txt_main.setVisibility(View.GONE);

        txt_share.setVisibility(View.GONE);

        btn_choose.setVisibility(View.VISIBLE);
        txt_title_name.setVisibility(View.VISIBLE);

        if (getIntent().getIntExtra("type", 0) == 1) {
            txt_title_name.setText(R.string.home_03);
        } else if (getIntent().getIntExtra("type", 0) == 2) {
            txt_title_name.setText(R.string.home_04);
        } else if (getIntent().getIntExtra("type", 0) == 3) {
            txt_title_name.setText(R.string.home_05);
        }

        if (state) {
            if (lanmu == 0) {
                // 如果被选过
                SharedPreferences sharedPreferences = getSharedPreferences("saveSelected", Context.MODE_PRIVATE);

                chuzhongStr = txt_01.getText().toString().trim();
                SharedPreferences prefs = getSharedPreferences("chugaozhongClick", Context.MODE_PRIVATE);
                flag = prefs.getString("chugaozhongClick", "");

                // Only the iteration where i equals position acts, so this reads "courseid" from
                // the file "isShowDialogs"+position. For position 2 that is "isShowDialogs2". An
                // empty result means no submit has stored a courseid for this position.
                String sporder = "";
                for (int i = 0; i <= position; i++) {
                    if (i == position) {
                        sporder = getSharedPreferences("isShowDialogs" + i, Context.MODE_PRIVATE).getString("courseid", "");
                    }
                }
                // Both arms choose the grade tab the same way. A stored flag of "2" highlights
                // ll02 and loads grade list 2. Any other flag, including "" before either tab was
                // ever tapped, highlights ll01 and loads list 1.
                if (!sporder.equals("")) {
                    if (flag.equals("1")) {
                        ll02.setBackgroundResource(R.color.white);
                        ll01.setBackgroundResource(R.drawable.tab_left_bg_solid);
                        // The grade list is requested only when wllx.getAPNType returns nonzero.
                        // Otherwise a toast is shown and the grid stays empty.
                        if (wllx.getAPNType(context) != 0) {
                            String url01 = HttpManager.getGrade(1);
                            getGradeData(url01);
                        } else {
                            Toast.makeText(context, "请检查网络连接！", Toast.LENGTH_SHORT).show();
                        }
                    } else if (flag.equals("2")) {
                        ll01.setBackgroundResource(R.color.white);
                        ll02.setBackgroundResource(R.drawable.tab_left_bg_solid);
                        if (wllx.getAPNType(context) != 0) {
                            String url02 = HttpManager.getGrade(2);
                            getGradeData(url02);
                        } else {
                            Toast.makeText(context, "请检查网络连接！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        ll02.setBackgroundResource(R.color.white);
                        ll01.setBackgroundResource(R.drawable.tab_left_bg_solid);
                        if (wllx.getAPNType(context) != 0) {
                            String url01 = HttpManager.getGrade(1);
                            getGradeData(url01);
                        } else {
                            Toast.makeText(context, "请检查网络连接！", Toast.LENGTH_SHORT).show();
                        }
                    }

                } else {

                    flag = prefs.getString("chugaozhongClick", "");
                    if (flag.equals("1")) {
                        ll02.setBackgroundResource(R.color.white);
                        ll01.setBackgroundResource(R.drawable.tab_left_bg_solid);
                        if (wllx.getAPNType(context) != 0) {
                            String url01 = HttpManager.getGrade(1);
                            getGradeData(url01);
                        } else {
                            Toast.makeText(context, "请检查网络连接！", Toast.LENGTH_SHORT).show();
                        }
                    } else if (flag.equals("2")) {
                        ll01.setBackgroundResource(R.color.white);
                        ll02.setBackgroundResource(R.drawable.tab_left_bg_solid);
                        if (wllx.getAPNType(context) != 0) {
                            String url02 = HttpManager.getGrade(2);
                            getGradeData(url02);
                        } else {
                            Toast.makeText(context, "请检查网络连接！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        ll02.setBackgroundResource(R.color.white);
                        ll01.setBackgroundResource(R.drawable.tab_left_bg_solid);
                        if (wllx.getAPNType(context) != 0) {
                            String url01 = HttpManager.getGrade(1);
                            getGradeData(url01);
                        } else {
                            Toast.makeText(context, "请检查网络连接！", Toast.LENGTH_SHORT).show();
                        }

                    }


                }
                // Holds the grid index saved by submit as a string, such as "3", or "" if nothing
                // was saved.
                gradeStrSelected = sharedPreferences.getString("gradeStrSelected", "");

                // Runs 800 ms later so the grade request and grid layout have a chance to finish.
                // If the reply has not arrived or the cell is not laid out, getChildAt returns
                // null and no cell is recolored.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        String sporder = "";
                        for (int i = 0; i <= position; i++) {
                            if (i == position) {
                                sporder = getSharedPreferences("isShowDialogs" + i, Context.MODE_PRIVATE).getString("courseid", "");
                            }
                        }
                        if (!sporder.equals("")) {
                            if (!gradeStrSelected.equals("")) {
                                // getChildAt counts only the children laid out on screen. The
                                // saved index therefore lines up with a cell only while the grid
                                // shows its first item at the top.
                                View view = gridview.getChildAt(Integer.parseInt(gradeStrSelected));
                                if (view != null) {
                                    TextView tv = (TextView) view.findViewById(R.id.grid_item_txt);
                                    tv.setTextColor(Color.parseColor("#E0B729"));
                                }
                            }
                        } else {

                            if (!gradeStrSelected.equals("")) {
                                View view = gridview.getChildAt(Integer.parseInt(gradeStrSelected));
                                if (view != null) {
                                    TextView tv = (TextView) view.findViewById(R.id.grid_item_txt);
                                    tv.setTextColor(Color.parseColor("#E0B729"));
                                }
                            }

                        }
                    }
                }, 800);

            /* 版本被选过 */
                banbenSelected = sharedPreferences.getString("banbenSelected", "");
                String sporders = "";
                for (int i = 0; i <= position; i++) {
                    if (i == position) {
                        sporders = getSharedPreferences("isShowDialogs" + i, Context.MODE_PRIVATE).getString("courseid", "");
                    }
                }
                if (!sporders.equals("")) {
                    if (!banbenSelected.equals("")) {
                        tv_banbenname.setText(banbenSelected);
                    }
                } else {
                    tv_banbenname.setText("版本");
                }
            }
        }

        rl_back.setOnClickListener(this);
        btn_choose.setOnClickListener(this);
        ll01.setOnClickListener(this);
        ll02.setOnClickListener(this);
        city_select.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        ll_school.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The city label text, set by onActivityResult as province+city+district, is
                // URL-encoded into the school list query.
                String address = city_select_txt.getText().toString().trim();
                String url = null;
                try {
                    // URLEncoder must support UTF-8, so the catch is not reached in practice. If
                    // it were, the request would be skipped but the popup would still open.
                    url = HttpManager.getschoollist(URLEncoder.encode(address, "utf-8"));
                    getschool(url);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The popup opens at once with whatever list holds now. The adapter refresh in
                // getschool fills it in when the reply arrives. setHeight takes pixels, so 200 is
                // a fixed pixel height.
                popWin.setWidth(ll_school.getWidth());
                popWin.setHeight(200);
                popWin.setContentView(listview);
                popWin.setOutsideTouchable(true);
                popWin.showAsDropDown(ll_school, 0, 0);
            }
        });
        ll_banben.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike the school and course lists, the banben list uses a fixed URL rather than
                // one built by HttpManager.
                getbanben("http://api.example/interface/ctbanbenlist.php");
                popWin.setWidth(ll_banben.getWidth());
                popWin.setHeight(200);
                popWin.setContentView(listview1);
                popWin.setOutsideTouchable(true);
                popWin.showAsDropDown(ll_banben, 0, 0);
            }
        });
        ll_kecheng.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The course list request depends only on lanmu, not on the chosen grade or
                // banben.
                String url = HttpManager.getCourseList(lanmu);
                getcourse(url);
                Log.d(TAG, "LANMU=" + lanmu);
                popWin.setWidth(ll_kecheng.getWidth());
                popWin.setHeight(200);
                popWin.setContentView(listview2);
                popWin.setOutsideTouchable(true);
                popWin.showAsDropDown(ll_kecheng, 0, 0);

            }
        });
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Kept on the listener so the previously highlighted cell's text view can be recolored
            // when another cell is tapped.
            private TextView oldgrid_item_txt;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                gridviewClick = true;
                SP sp = new SP(context);
                Map<String, Object> map = sp.getMessagelanmu();
                // Uses the adapter position as a child index. This matches the tapped cell only
                // while the grid is not scrolled, the same limit the restore code has.
                View v = gridview.getChildAt(position);
                positions = position;
                // gradeStr and gradeId are updated only when lanmu is 0. For other lanmu values
                // they keep their previous value, null on first use, and that value is what gets
                // saved through SP below.
                if (lanmu == 0) {// 点击年级
                    gradeStr = mapsListclass.get(position).get("gradeTitle");
                    gradeId = mapsListclass.get(position).get("gradeId");
                    SharedPreferences sharedPreferences = getSharedPreferences("saveSelected", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor3 = sharedPreferences.edit();
                    // gradeId is saved as soon as the cell is tapped, before submit, and submit
                    // writes it again.
                    editor3.putString("gradeId", gradeId);
                    editor3.commit();
                }
                // SP holds the last highlighted cell as "typename" and "position". With a saved
                // entry, both arms reset the old cell to white, record the new one and color it
                // blond. Without one, the new cell is only recorded and colored.
                if (!TextUtils.isEmpty(map.get("typename").toString())) {
                    if (map.get("typename").equals(gradeStr)) {
                        sp.clearDatalanmu();
                        // 获得旧的view
                        View oldview = null;
                        if (!TextUtils.isEmpty(map.get("position") + "")) {
                            // The stored position is cast to Integer and used as a child index.
                            // getChildAt returns null for an index with no laid-out child, and the
                            // null check below covers that.
                            oldview = gridview.getChildAt((Integer) map.get("position"));
                        }
                        // 获得控件对象
                        if (oldview != null) {
                            oldgrid_item_txt = (TextView) oldview.findViewById(R.id.grid_item_txt);
                            oldgrid_item_txt.setTextColor(context.getResources().getColor(R.color.white));
                        }
                        // Recording this tap lets the next tap find this cell and reset its color.
                        sp.saveMessagelanmu("0", gradeStr, position);
                        grid_item_txt = (TextView) v.findViewById(R.id.grid_item_txt);
                        grid_item_txt.setTextColor(context.getResources().getColor(R.color.blond));
                    }
                    if (!map.get("typename").equals(gradeStr)) {
                        sp.clearDatalanmu();
                        View oldview = gridview.getChildAt((Integer) map.get("position"));
                        if (oldview != null) {
                            oldgrid_item_txt = (TextView) oldview.findViewById(R.id.grid_item_txt);
                            oldgrid_item_txt.setTextColor(context.getResources().getColor(R.color.white));
                        }

                        sp.saveMessagelanmu("0", gradeStr, position);
                        grid_item_txt = (TextView) v.findViewById(R.id.grid_item_txt);
                        grid_item_txt.setTextColor(context.getResources().getColor(R.color.blond));
                    }

                } else {
                    sp.saveMessagelanmu("0", gradeStr, position);
                    grid_item_txt = (TextView) v.findViewById(R.id.grid_item_txt);
                    grid_item_txt.setTextColor(context.getResources().getColor(R.color.blond));

                }
            }
        });
    }

    // Fetches one grade list and, when the reply's "state" is 1, replaces mapsListclass with its
    // "result" rows. Any other state leaves the old rows, but the adapter is still re-set and
    // refreshed.
    private void getGradeData(String Url) {

        GetNetDate netDate = new GetNetDate(context, Url, true, requestQueue);

        netDate.setonGetChange(new GetNetDate.GetCallBack() {
            private JSONObject object;

            @Override
            public void onGetSuccess(String t) {
                Log.d(TAG, "schoolstr=" + t);

                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(t);

                    // A missing or non-integer "state" throws JSONException. That is caught below
                    // and logged, and the grid is left unchanged.
                    final int classState = jsonObject.getInt("state");
                    if (classState == 1) {
                        mapsListclass.clear();
                        JSONArray array = jsonObject.getJSONArray("result");
                        for (int i = 0; i < array.length(); i++) {
                            object = array.getJSONObject(i);
                            map = new HashMap<String, String>();
                            // Loading leaves gradeId alone: only a grid tap sets it, and submit
                            // saves whatever gradeId holds at that moment.
                            map.put("gradeId", object.getString("gradeId"));
                            map.put("gradeTitle", object.getString("gradeTitle"));
                            mapsListclass.add(map);

                        }


                    }
                    // Setting the adapter again on every reply attaches the grid to adapterGrade
                    // on the first load as well as on later ones.
                    gridview.setAdapter(adapterGrade);
                    adapterGrade.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onGetFailure() {
                System.out.println("访问失败");
                Toast.makeText(context, "网络连接超时，请稍后重试！", Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    public void onClick(View v) {

        // Handles back, submit, the city picker and the two grade tabs. The school, banben and
        // course rows and the grid have their own listeners in initView.
        switch (v.getId()) {

            case R.id.rl_back:
                finish();
                break;
            case R.id.btn_submit:
                SharedPreferences sharedPreferences = getSharedPreferences("saveSelected", Context.MODE_PRIVATE);

                String banbenSelected = tv_banbenname.getText().toString().trim();
                // The placeholder label means no banben was picked, either from the popup or from
                // a restored save, so submit stops here.
                if (banbenSelected.equals("版本")) {
                    Toast.makeText(context, "请选择版本！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Looks up the id whose title equals the label. If titles repeat, the last match
                // wins. If none matches, banbenId keeps its earlier value, null on first use.
                if (list1.size() > 0) {
                    for (int i = 0; i < list1.size(); i++) {
                        if (list1.get(i).get("banbenTitle").equals(banbenSelected)) {
                            banbenId = list1.get(i).get("banbenId");
                            Log.d(TAG, "banbenId=" + banbenId);
                            Log.d(TAG, "banbenTitle1=" + list1.get(i).get("banbenTitle"));
                            Log.d(TAG, "banbenTitle2=" + banbenSelected);
                        }
                    }

                } else {
                    // list1 is empty when the banben popup was not opened in this session, so the
                    // id saved by an earlier submit is reused along with the restored label.
                    if (lanmu == 0) {//点击年级
                        sharedPreferences.getString("banbenSelected", "");
                        banbenId = sharedPreferences.getString("banbenId", "");
                    }
                }

                if (lanmu == 0) {//点击年级
                    SharedPreferences.Editor editor3 = sharedPreferences.edit();

                    // Stored as text, for example positions 3 becomes "3", and parsed back by the
                    // delayed recolor in initView.
                    editor3.putString("gradeStrSelected", positions + "");
                    editor3.putString("gradeStr", gradeStr);
                    editor3.putString("banbenSelected", banbenSelected);
                    editor3.putString("banbenId", banbenId);
                    editor3.putString("gradeId", gradeId);
                    editor3.commit();
                    // Stores courseid for this position only. A later open sees a non-empty value
                    // and restores the saved grade and banben. If courseid is null,
                    // SharedPreferences treats putString(null) as a removal, so nothing is
                    // restored next time.
                    for (int i = 0; i <= position; i++) {
                        if (i == position) {
                            getSharedPreferences("isShowDialogs" + i, Context.MODE_PRIVATE).edit().putString("courseid", courseid).commit();
                        }
                    }

                }

                Intent intent = new Intent();

                // The Intent is empty, so the choices travel only through the preferences written
                // above.
                setResult(RESULT_OK, intent);
                finish();

                break;
            case R.id.city_select:
                // Request code 2 is matched by onActivityResult together with result code 8.
                Intent in = new Intent(context, CitySelect1Activity.class);
                in.putExtra("city", city);
                startActivityForResult(in, 2);

                break;
            // Saving "1" makes the next open of this screen reselect this tab and reload grade
            // list 1. ll_my_02 does the same with "2".
            case R.id.ll_my_01:
                ll02.setBackgroundResource(R.color.white);
                ll01.setBackgroundResource(R.drawable.tab_left_bg_solid);
                SharedPreferences sharedPreferences0 = getSharedPreferences("chugaozhongClick",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences0.edit();
                editor.putString("chugaozhongClick", "1");
                editor.commit();
                // Same wllx.getAPNType check as in initView. When it returns 0, the grid is not
                // reloaded even though the tab highlight has already changed.
                if (wllx.getAPNType(context) != 0) {
                    String url01 = HttpManager.getGrade(1);
                    getGradeData(url01);
                } else {
                    Toast.makeText(context, "请检查网络连接！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_my_02:
                ll01.setBackgroundResource(R.color.white);
                ll02.setBackgroundResource(R.drawable.tab_left_bg_solid);

                SharedPreferences prefs = getSharedPreferences("chugaozhongClick", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor2 = prefs.edit();
                editor2.putString("chugaozhongClick", "2");
                editor2.commit();
                if (wllx.getAPNType(context) != 0) {
                    String url02 = HttpManager.getGrade(2);
                    getGradeData(url02);
                } else {
                    Toast.makeText(context, "请检查网络连接！", Toast.LENGTH_SHORT).show();
                }


                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 从城市选择页返回时，接收的ResultCode为8
        if (resultCode == 8 && requestCode == 2) {
            city = data.getParcelableExtra("city");
            // The parts are joined with no separator, and this exact text is what the school
            // lookup sends.
            city_select_txt.setText(city.getProvince() + city.getCity() + city.getDistrict());
            city_select_txt.setTextColor(Color.WHITE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the shared queue's dispatchers after the screen is gone, so queued requests are
        // not processed.
        requestQueue.stop();
    }

    // Replaces list with the "result" rows, without checking a "state" field. A reply lacking
    // "result" throws JSONException, which is logged, and the previous rows stay.
    private void getschool(String url) {

        GetNetDate netDate = new GetNetDate(context, url, true, requestQueue);

        netDate.setonGetChange(new GetNetDate.GetCallBack() {
            private JSONObject object;

            @Override
            public void onGetSuccess(String t) {
                Log.d(TAG, "schoolstr=" + t);

                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(t);
                    JSONArray array = jsonObject.getJSONArray("result");
                    list.clear();
                    for (int i = 0; i < array.length(); i++) {
                        object = array.getJSONObject(i);
                        map = new HashMap<String, String>();
                        // optString returns "" for a missing key, so a row with absent fields
                        // still gets both keys.
                        map.put("schoolId", object.optString("schoolId"));
                        map.put("schoolTitle", object.optString("schoolTitle"));
                        list.add(map);
                    }
                    System.out.println("list = " + list.toString());
                    // Only the first school is logged, and only when the list is non-empty,
                    // because get(0) would throw on an empty list.
                    if (!list.isEmpty()) {
                        Log.d(TAG, "id=" + list.get(0).get("schoolId"));
                        Log.d(TAG, "title=" + list.get(0).get("schoolTitle"));
                    }
                    listview.setAdapter(adapter);
                    adapter.notifyDataSetChanged();


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onGetFailure() {
                System.out.println("访问失败");
                Toast.makeText(context, "网络连接超时，请稍后重试！", Toast.LENGTH_SHORT).show();

            }
        });
    }

    // Replaces list1 with the banben rows from "result". Submit depends on list1 to map the chosen
    // title back to its banbenId, so a failed request leaves submit relying on the saved id.
    private void getbanben(String url) {
        GetNetDate netDate = new GetNetDate(context, url, true, requestQueue);

        System.out.println("url = " + url);
        netDate.setonGetChange(new GetNetDate.GetCallBack() {
            private JSONObject object;

            @Override
            public void onGetSuccess(String t) {
                Log.d(TAG, "banbenstr=" + t);

                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(t);
                    JSONArray array = jsonObject.getJSONArray("result");
                    list1.clear();
                    for (int i = 0; i < array.length(); i++) {
                        object = array.getJSONObject(i);
                        map1 = new HashMap<String, String>();
                        map1.put("banbenId", object.optString("banbenId"));
                        map1.put("banbenTitle", object.optString("banbenTitle"));
                        list1.add(map1);
                    }
                    listview1.setAdapter(adapter1);
                    adapter1.notifyDataSetChanged();


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onGetFailure() {
                System.out.println("访问失败");
                Toast.makeText(context, "网络连接超时，请稍后重试！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // A "state" of 0 shows a toast and keeps the previous course rows. Any other state replaces
    // list2 with the "result" rows.
    private void getcourse(String url) {

        GetNetDate netDate = new GetNetDate(context, url, true, requestQueue);

        netDate.setonGetChange(new GetNetDate.GetCallBack() {
            private JSONObject object;

            @Override
            public void onGetSuccess(String t) {
                Log.d(TAG, "courseStr=" + t);

                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(t);
                    final int state = jsonObject.getInt("state");
                    if (state == 0) {
                        Toast.makeText(context, "暂无数据！", Toast.LENGTH_SHORT).show();
                    } else {
                        list2.clear();
                        JSONArray array = jsonObject.getJSONArray("result");
                        for (int i = 0; i < array.length(); i++) {
                            object = array.getJSONObject(i);
                            // Reuses the map field that getschool and getGradeData also assign,
                            // and a fresh HashMap is created for each row.
                            map = new HashMap<String, String>();
                            map.put("courseId", object.optString("courseId"));
                            map.put("lanmuId", object.optString("lanmuId"));
                            map.put("courseTitle", object.optString("courseTitle"));
                            map.put("courseContent", object.optString("courseContent"));
                            map.put("courseTime", object.optString("courseTime"));
                            map.put("courseImgUrl", object.optString("courseImgUrl"));
                            Log.d(TAG, "courseImgUrl=" + object.optString("courseImgUrl"));
                            list2.add(map);
                        }

                        // Re-attaching adapter2 before the refresh lets the popup list redraw with
                        // the new rows if it is showing.
                        listview2.setAdapter(adapter2);
                        adapter2.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onGetFailure() {
                System.out.println("访问失败");
                Toast.makeText(context, "网络连接超时，请稍后重试！", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
