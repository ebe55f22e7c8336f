package com.belrivel.playtruant.adapter;

import android.content.Context;

import com.belrivel.playtruant.R;

import java.util.List;
import java.util.Map;

/**
 * The chapter rows of a course: each shows "zhangjieTitle".
 */
public class Level3classificationAdapter extends TitleAdapter {

    public Level3classificationAdapter(Context context, List<Map<String, String>> list) {
        super(context, list, R.layout.list_level3_item, R.id.tv_name, "zhangjieTitle");
    }
}
