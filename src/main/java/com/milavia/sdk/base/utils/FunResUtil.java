package com.milavia.sdk.base.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;

import java.util.Locale;

/**
 * Looks up the app's resources by name. Strings come in the SDK language (FunLanguageUtils), not
 * the device language. Safe to call from any thread.
 */
public class FunResUtil {
    private static Resources sResources;
    private static Locale sLocale;

    /**
     * An unknown name gives "".
     */
    public static String getString(String name) {
        int id = identifier(name, "string");
        if (id == 0) {
            FunLog.w("[FunResUtil|getString] no string named {0}", name);
            return "";
        }
        return resources().getString(id);
    }

    /**
     * Returns the drawable's resource id, 0 when there is none of that name.
     */
    public static int getDrawable(String name) {
        return identifier(name, "drawable");
    }

    public static int generateViewId() {
        return View.generateViewId();
    }

    private static int identifier(String name, String type) {
        Context context = FunSdk.getAppContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * The app's resources under the SDK locale, made again when that locale changes.
     */
    private static synchronized Resources resources() {
        Locale locale = FunLanguageUtils.getLocale();
        if (sResources == null || !locale.equals(sLocale)) {
            Context context = FunSdk.getAppContext();
            Configuration configuration = new Configuration(context.getResources().getConfiguration());
            configuration.setLocale(locale);
            sResources = context.createConfigurationContext(configuration).getResources();
            sLocale = locale;
        }
        return sResources;
    }
}
