package com.milavia.sdk.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;

/**
 * Channel codes the app declares as application meta-data in its manifest, e.g.
 * {@code <meta-data android:name="sub_channel_code" android:value="a1b2c3d4" />}. A code made of
 * digits only is read by Android as a number, so leading zeros are lost. "" when not declared.
 */
public class FunChannelReader {
    private static final String KEY_SUB_CHANNEL = "sub_channel_code";
    private static final String KEY_TT_CHANNEL = "tt_channel_code";

    public static String getSubChannelCode() {
        return readMetaData(KEY_SUB_CHANNEL);
    }

    /**
     * The channel code for the Pangle / TikTok ad network.
     */
    public static String getTTChannelCode() {
        return readMetaData(KEY_TT_CHANNEL);
    }

    private static String readMetaData(String key) {
        try {
            Context context = FunSdk.getAppContext();
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            FunLog.e("[FunChannelReader|readMetaData] failed", e);
            return "";
        }
    }
}
