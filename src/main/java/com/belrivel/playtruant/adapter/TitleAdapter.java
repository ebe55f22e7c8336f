/*
 * Shows each map of a list as one row by inflating one layout and putting the value under one key
 * into one TextView of it. The subclasses change only the layout, the key or what a tap does, so
 * getView and getTitle are the path they all share.
 */
package com.belrivel.playtruant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Shows each map of the list as one row: the row's TextView holds the value under one key.
 */
public class TitleAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String, String>> list;
    private int layout;
    private int textViewId;
    private String key;

    public TitleAdapter(Context context, List<Map<String, String>> list, int layout, int textViewId,
            String key) {
        this.context = context;
        this.list = list;
        this.layout = layout;
        this.textViewId = textViewId;
        this.key = key;
    }

    @Override
    public int getCount() {
        // The count follows the list as it is now, so a caller that changes the list and then
        // calls notifyDataSetChanged gets the new size.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused as it comes and only its text is reset below, so anything a
            // subclass sets on a row must be set again on every call.
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(textViewId);
        textView.setText(getTitle(position));
        return convertView;
    }

    protected String getTitle(int position) {
        // Returns null when the map has no entry under the key, and that null is what setText
        // receives.
        return list.get(position).get(key);
    }
}
