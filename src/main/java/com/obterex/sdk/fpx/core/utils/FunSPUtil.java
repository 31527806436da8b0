package com.obterex.sdk.fpx.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The core's preferences, one file ("fp_sdk__core_pref") that the account code also writes
 * directly. A null Context reads the default and writes nothing.
 */
public class FunSPUtil {
    public static final String PREF_NAME = "fp_sdk__core_pref";

    private static SharedPreferences prefs(Context context) {
        return context == null ? null : context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int def) {
        SharedPreferences prefs = prefs(context);
        return prefs == null ? def : prefs.getInt(key, def);
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences prefs = prefs(context);
        if (prefs != null) {
            prefs.edit().putInt(key, value).apply();
        }
    }
}
