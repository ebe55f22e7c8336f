package com.belrivel.playtruant.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrivel.playtruant.R;

import java.util.List;
import java.util.Map;

/**
 * A drop-down list of the choose screen: a row shows the title under its key, and tapping it writes
 * that title into the given TextView and closes the popup.
 */
public class DropDownAdapter extends TitleAdapter {

    private TextView textView;
    private PopupWindow popWin;

    public DropDownAdapter(Context context, List<Map<String, String>> list, TextView textView,
            PopupWindow popWin, String key) {
        super(context, list, R.layout.list_school_item, R.id.tv_school, key);
        this.textView = textView;
        this.popWin = popWin;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                textView.setText(getTitle(position));
                popWin.dismiss();
            }
        });
        return view;
    }
}
