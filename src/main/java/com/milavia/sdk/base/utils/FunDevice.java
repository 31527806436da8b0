package com.milavia.sdk.base.utils;

import android.os.Build;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide device ids. Ids found by other parts (OAID, fingerprint, AppsFlyer) are set here,
 * possibly from worker threads; the others are computed on each call. Getters may return null.
 */
public class FunDevice {
    /** Read back by the device fingerprint as its cached token. */
    private static final String KEY_FP_DEVICE_TOKEN = "fp_device_token_sp";

    private static volatile String sOaid;
    private static volatile String sFpDeviceToken;
    private static volatile String sFpDeviceId;
    private static volatile String sAppsflyerId;

    public static void setOaid(String oaid) {
        sOaid = oaid;
    }

    public static String getOaid() {
        return sOaid;
    }

    /**
     * Also persists the token, so the next start can hand out the cached one at once.
     */
    public static void setFpDeviceToken(String token) {
        sFpDeviceToken = token;
        FunSPref.putStr(FunSdk.getAppContext(), KEY_FP_DEVICE_TOKEN, token);
    }

    public static String getFpDeviceToken() {
        return sFpDeviceToken;
    }

    public static void setFpDeviceId(String id) {
        sFpDeviceId = id;
    }

    public static String getFpDeviceId() {
        return sFpDeviceId;
    }

    public static void setAppsflyerId(String id) {
        sAppsflyerId = id;
    }

    public static String getAppsflyerId() {
        return sAppsflyerId;
    }

    /**
     * The Firebase Analytics app instance id. Firebase Analytics is not part of the SDK, so there
     * is none: always null.
     */
    public static String getAppInstanceId() {
        return null;
    }

    /**
     * The android id.
     */
    public static String getDeviceId() {
        return DeviceUtils.getAndroidId();
    }

    /**
     * The device model.
     */
    public static String getDeviceType() {
        return DeviceUtils.getDeviceType();
    }

    /**
     * The device fields sent with account requests as "device_info".
     */
    public static JSONObject obtainApiDeviceInfo() {
        JSONObject info = new JSONObject();
        try {
            info.put("manufacturer", Build.MANUFACTURER);
            info.put("device_type", DeviceUtils.getDeviceType());
            info.put("device_model", Build.DEVICE);
            info.put("os_version", DeviceUtils.getOsVersion());
            info.put("device_lang", DeviceUtils.getDeviceLang());
            info.put("resolution", DeviceUtils.getResolution());
        } catch (JSONException e) {
            FunLog.e("[FunDevice|obtainApiDeviceInfo] failed", e);
        }
        return info;
    }
}
