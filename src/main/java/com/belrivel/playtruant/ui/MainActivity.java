/*
 * Requests the course list once, in onCreate, and only if a network is up, through GetNetDate on a
 * queue this activity owns and stops in onDestroy. The answer fills the list the adapter reads. A
 * tap records its position in the static flag and passes that row's ids on. An answer with state 0
 * or a network failure only shows a toast and keeps the current rows.
 */
package com.belrivel.playtruant.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.belrivel.playtruant.R;
import com.belrivel.playtruant.adapter.TitleAdapter;
import com.belrivel.playtruant.common.BaseActivity;
import com.belrivel.playtruant.common.HttpManager;
import com.belrivel.playtruant.utils.GetNetDate;
import com.belrivel.playtruant.utils.wllx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The start: lists the courses of every lanmu (getCourseList(0)); tapping one opens
 * Level3classificationActivity with its lanmuId, courseId, courseTitle and position.
 */
public class MainActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = "MainActivity";

    // the last tapped position, like Level3classificationActivity.flag
    public static int flag = 0;

    /**
     * The activity itself, used for the queue, the adapter, the progress dialog and the toasts.
     */
    private Context context;
    private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
    private TitleAdapter adapter;
    /**
     * One queue per activity, created in onCreate and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;
        requestQueue = Volley.newRequestQueue(context);

        TextView txt_title_name = (TextView) findViewById(R.id.txt_title_name);
        txt_title_name.setText(R.string.app_name);
        adapter = new TitleAdapter(context, list, R.layout.list_level3_item, R.id.tv_name, "courseTitle");
        ListView listview = (ListView) findViewById(R.id.listview);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);

        // getAPNType returns 0 when there is no active network. In that case nothing is requested
        // and the list stays empty.
        if (wllx.getAPNType(context) != 0) {
            getcourse(HttpManager.getCourseList(0));
        } else {
            Toast.makeText(context, "请检查网络连接！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // flag is static, so the last tapped position outlives this activity and can be read from
        // other classes.
        flag = position;
        Intent intent = new Intent(context, Level3classificationActivity.class);
        // The extra keys are "lanmuid" and "courseid", while the row map uses "lanmuId" and
        // "courseId". The receiving screen reads the extra keys.
        intent.putExtra("lanmuid", list.get(position).get("lanmuId"));
        intent.putExtra("courseid", list.get(position).get("courseId"));
        intent.putExtra("courseTitle", list.get(position).get("courseTitle"));
        intent.putExtra("position", position);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }

    private void getcourse(String url) {
        // true shows the progress dialog until the answer or the failure arrives. The constructor
        // already queues the request, and Volley delivers answers later on the main thread, so
        // setting the callback right after construction is in time.
        GetNetDate netDate = new GetNetDate(context, url, true, requestQueue);
        netDate.setonGetChange(new GetNetDate.GetCallBack() {

            @Override
            public void onGetSuccess(String str) {
                Log.d(TAG, "courseStr=" + str);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    // A missing "state" throws JSONException, which is caught below and leaves the
                    // list unchanged.
                    if (jsonObject.getInt("state") == 0) {
                        Toast.makeText(context, "暂无数据！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The list is cleared only after a nonzero state, so a no-data answer keeps
                    // the rows already shown.
                    list.clear();
                    JSONArray array = jsonObject.getJSONArray("result");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        Map<String, String> map = new HashMap<String, String>();
                        // optString gives "" for a missing field, so a row without a title shows
                        // empty text instead of failing the whole parse.
                        map.put("courseId", object.optString("courseId"));
                        map.put("lanmuId", object.optString("lanmuId"));
                        map.put("courseTitle", object.optString("courseTitle"));
                        list.add(map);
                    }
                    // The adapter holds this same list object and redraws only when notified.
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onGetFailure() {
                // Every Volley error ends up here, not only timeouts, and the list stays as it
                // was.
                Toast.makeText(context, "网络连接超时，请稍后重试！", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
