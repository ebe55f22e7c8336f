package com.belrivel.playtruant.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers the highlighted grade cell of the choose screen: its type id, its title and its
 * position in the grid.
 */
public class SP {

    private SharedPreferences sharedPreferences;

    public SP(Context context) {
        sharedPreferences = context.getSharedPreferences("lanmu", Context.MODE_PRIVATE);
    }

    public void saveMessagelanmu(String typeid, String typename, int position) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("typeid", typeid);
        editor.putString("typename", typename);
        editor.putInt("position", position);
        editor.commit();
    }

    public void clearDatalanmu() {
        sharedPreferences.edit().clear().commit();
    }

    // "typename" is "" and "position" 0 when nothing is remembered.
    public Map<String, Object> getMessagelanmu() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("typeid", sharedPreferences.getString("typeid", ""));
        map.put("typename", sharedPreferences.getString("typename", ""));
        map.put("position", sharedPreferences.getInt("position", 0));
        return map;
    }
}
