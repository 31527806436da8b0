/*
 * Wraps one private SharedPreferences file with typed put and get helpers. Each call looks the
 * file up again through the application context, so any Context can be passed and none is kept.
 * Writes use apply: a get straight after a put sees the new value, but the disk write happens
 * later in the background.
 */
package com.obterex.sdk.bi.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The BI layer's own preferences file (launch and session ids, end times, the first-open flag).
 */
public class FunSPUtil {
    private static final String PREF_NAME = "fp_sdk__bi_pref";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void putStr(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getStr(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String key, long def) {
        return prefs(context).getLong(key, def);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }
}
