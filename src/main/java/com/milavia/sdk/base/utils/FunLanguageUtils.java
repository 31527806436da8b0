package com.milavia.sdk.base.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.milavia.sdk.base.log.FunLog;

import java.util.Locale;

/**
 * The SDK language, kept apart from the device language. Until init sets it, the device locale is
 * used. Language codes are those the servers take: simplified Chinese is "cn", every other
 * language its ISO code ("en", "ar", ...).
 */
public class FunLanguageUtils {
    private static final String CODE_CN = "cn";

    private static volatile Locale sLocale;

    /**
     * lang is a server code or a language tag ("en", "cn", "zh-TW", "pt_BR"). The activity's own
     * resources are left alone, so the game keeps its language.
     */
    public static void init(Activity activity, String lang) {
        FunLog.i("[FunLanguageUtils|init] lang: {0}", lang);
        sLocale = CODE_CN.equalsIgnoreCase(lang) ? Locale.SIMPLIFIED_CHINESE
                : Locale.forLanguageTag(lang.replace('_', '-'));
    }

    public static Locale getLocale() {
        Locale locale = sLocale;
        return locale != null ? locale : Locale.getDefault();
    }

    public static String getLocaleLang() {
        String language = getLocale().getLanguage();
        return "zh".equals(language) ? CODE_CN : language;
    }

    public static boolean isLTR() {
        return TextUtils.getLayoutDirectionFromLocale(getLocale()) == View.LAYOUT_DIRECTION_LTR;
    }
}
