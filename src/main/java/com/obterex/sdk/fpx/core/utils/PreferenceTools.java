package com.obterex.sdk.fpx.core.utils;

import android.content.Context;

import com.milavia.sdk.base.FunSdk;

/**
 * String preferences of the core, kept in the core's preferences file with the application
 * context.
 */
public class PreferenceTools {

    public static String getString(String key, String def) {
        return FunSdk.getAppContext().getSharedPreferences(FunSPUtil.PREF_NAME, Context.MODE_PRIVATE).getString(key, def);
    }

    public static void saveString(String key, String value) {
        FunSdk.getAppContext().getSharedPreferences(FunSPUtil.PREF_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
