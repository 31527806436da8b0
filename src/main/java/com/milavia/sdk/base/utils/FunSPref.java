package com.milavia.sdk.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.milavia.sdk.base.FunSdk;

/**
 * Persistent key-value store of the SDK. Every call uses the same named preferences file of the
 * application, whatever Context is passed; a null Context (for example a not yet known activity)
 * falls back to the application context.
 */
public class FunSPref {
    private static final String NAME = "fun_sdk__pref";

    private static SharedPreferences prefs(Context context) {
        Context app = context != null ? context.getApplicationContext() : FunSdk.getAppContext();
        return app.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void putStr(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getStr(Context context, String key) {
        return getStr(context, key, "");
    }

    public static String getStr(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    public static void putBool(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBool(Context context, String key) {
        return getBool(context, key, false);
    }

    public static boolean getBool(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }
}
