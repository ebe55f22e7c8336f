/*
 * Walks a three-level JSON tree read from a raw resource. level counts how many picks have been
 * made, and shown holds the array whose names fill the list, so a tapped position indexes both. A
 * province or city pick replaces the rows with that entry's child array and raises level, and a
 * district pick fills in the City and ends the screen. Read or parse errors are only printed.
 */
package com.belrivel.playtruant.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrivel.playtruant.R;
import com.belrivel.playtruant.adapter.TitleAdapter;
import com.belrivel.playtruant.common.BaseActivity;
import com.belrivel.playtruant.entity.City;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Lists the provinces of R.raw.city, then the picked province's cities, then the picked city's
 * districts. Picking a district sets all three on the City of the "city" extra and ends with
 * result code 8, which ChooseActivity waits for, carrying it back as "city".
 */
public class CitySelect1Activity extends BaseActivity implements AdapterView.OnItemClickListener {

    private City city;
    private JSONArray shown;// 当前列出的省、市或区
    private int level;// 0 省，1 市，2 区
    private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
    private TitleAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city2);
        // The caller must put a City under "city", since every pick writes into this object.
        city = getIntent().getParcelableExtra("city");
        // Rows show the value under "name", which show copies from each JSON object.
        adapter = new TitleAdapter(this, list, R.layout.city_item, R.id.tv_city, "name");
        ListView lv_city = (ListView) findViewById(R.id.lv_city);
        lv_city.setAdapter(adapter);
        lv_city.setOnItemClickListener(this);
        try {
            show(new JSONArray(readCities()));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    private String readCities() throws IOException {
        InputStream in = getResources().openRawResource(R.raw.city);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at the end of the stream. Each pass copies only the n bytes just read,
        // so a last partial buffer adds no stale bytes.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        // The whole file is read first and decoded as UTF-8 only once, so no multi-byte character
        // is split across buffers.
        return out.toString("utf-8");
    }

    private void show(JSONArray places) throws JSONException {
        // shown is replaced together with the rows, so a later tap's position reads the same array
        // the rows came from.
        shown = places;
        list.clear();
        for (int i = 0; i < places.length(); i++) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("name", places.getJSONObject(i).getString("name"));
            list.add(map);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String name = list.get(position).get("name");
        try {
            if (level == 0) {
                city.setProvince(name);
                // A province object keeps its cities under "city" and a city object keeps its
                // districts under "area". level rises only after show returns, so a JSONException
                // here leaves level where it was.
                show(shown.getJSONObject(position).getJSONArray("city"));
            } else if (level == 1) {
                city.setCity(name);
                show(shown.getJSONObject(position).getJSONArray("area"));
            } else {
                city.setDistrict(name);
                Intent intent = new Intent();
                intent.putExtra("city", city);
                setResult(8, intent);
                finish();
                // Returning skips level++ because the screen is ending.
                return;
            }
            level++;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
