package com.belrivel.playtruant.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrivel.playtruant.R;

import java.util.List;
import java.util.Map;

/**
 * The grade grid of the choose screen: each cell shows "gradeTitle" in white; the screen turns the
 * picked cell blond.
 */
public class GradeAdapter extends TitleAdapter {

    public GradeAdapter(Context context, List<Map<String, String>> list) {
        super(context, list, R.layout.gridview_item, R.id.grid_item_txt, "gradeTitle");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView textView = (TextView) view.findViewById(R.id.grid_item_txt);
        textView.setTextColor(textView.getResources().getColor(R.color.white));
        return view;
    }
}
