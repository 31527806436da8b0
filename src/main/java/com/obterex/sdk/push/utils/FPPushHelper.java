/*
 * Stores a list of values as one JSON array string under the key list, in the private
 * SharedPreferences file com.obterex.notification, and reads that list back with each entry cast
 * to Integer.
 */
package com.obterex.sdk.push.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * SharedPreferences
 */
public class FPPushHelper {
    private static final String FP_NOTIFICATION_PREFS = "com.obterex.notification";
    private static final String FP_NOTIFICATION_LIST = "list";

    /**
     * Replaces any list saved before; apply writes asynchronously, so this returns before the data
     * reaches disk.
     */
    public static void saveList(Context context, ArrayList list) {
        JSONArray jsonArray = new JSONArray();
        for (Object obj : list) {
            jsonArray.put(obj);
        }
        context.getSharedPreferences(FP_NOTIFICATION_PREFS, Context.MODE_PRIVATE).edit().
                putString(FP_NOTIFICATION_LIST, jsonArray.toString()).apply();
    }

    public static ArrayList<Integer> getList(Context context){
        String json = context.getSharedPreferences(FP_NOTIFICATION_PREFS, Context.MODE_PRIVATE).
                getString(FP_NOTIFICATION_LIST, "");
        ArrayList<Integer> list = new ArrayList<>();
        // When nothing is saved, or the text is not a JSON array, an empty list is returned.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray array = new JSONArray(json);
                for(int i = 0; i < array.length(); i++){
                    list.add((Integer) array.get(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

}
