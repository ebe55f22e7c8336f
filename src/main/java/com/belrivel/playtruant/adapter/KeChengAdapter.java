package com.belrivel.playtruant.adapter;

import android.content.Context;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * The course drop-down of the choose screen: rows show "courseTitle".
 */
public class KeChengAdapter extends DropDownAdapter {

    public KeChengAdapter(Context context, List<Map<String, String>> list, TextView textView,
            PopupWindow popWin) {
        super(context, list, textView, popWin, "courseTitle");
    }
}
