package com.belrivel.playtruant.adapter;

import android.content.Context;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * The school drop-down of the choose screen: rows show "schoolTitle".
 */
public class SchoolAdapter extends DropDownAdapter {

    public SchoolAdapter(Context context, List<Map<String, String>> list, TextView textView,
            PopupWindow popWin) {
        super(context, list, textView, popWin, "schoolTitle");
    }
}
