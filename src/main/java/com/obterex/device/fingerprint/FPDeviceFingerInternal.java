package com.obterex.device.fingerprint;

import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunRequestBody;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunDevice;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunSPref;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.ishumei.smantifraud.SmAntiFraud;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Enum singleton holding the current device token and id and the callbacks that receive them.
 */
enum FPDeviceFingerInternal {

    INSTANCE;

    private String mDeviceToken;

    private String mDeviceId;

    private String smAppId;

    private String fpHost;

    /**
     * Callbacks are only ever added, never removed. Each one receives every later token and id.
     */
    private final List<DeviceFingerCallback> deviceFingerCallbackList = new ArrayList<>();

    public void initDeviceFinger(final String configJson, DeviceFingerCallback callback) {
        // Added first, so the cached values replayed below also reach this callback.
        deviceFingerCallbackList.add(callback);
        try {
            SmAntiFraud.SmOption option = new SmAntiFraud.SmOption();
            final JSONObject jsonObject = FunJson.toJObject(configJson);
            final String organization = jsonObject.optString("smOrganization");
            final String appId = jsonObject.optString("smAppId");
            final String publicKey = jsonObject.optString("smPublicKey");
            final String privateHost = jsonObject.optString("smPrivateHost");
            // Kept for decDeviceToken, which posts to this host.
            this.fpHost = privateHost;
            this.smAppId = appId;
            option.setOrganization(organization);
            option.setAppId(appId);
            option.setPublicKey(publicKey);
            // With no private host, the option URLs are left unset.
            if (!TextUtils.isEmpty(privateHost)) {
                option.setUrl(privateHost + "/deviceprofile/v4");
                option.setConfUrl(privateHost + "/v3/cloudconf");
            }

            // 先本地缓存获取
            mDeviceToken = FunSPref.getStr(FunSdk.getAppContext(), "fp_device_token_sp");
            mDeviceId = FunSPref.getStr(FunSdk.getAppContext(), "fp_device_id_sp");
            if (!TextUtils.isEmpty(mDeviceToken)) {
                callbackDeviceToken(mDeviceToken);
            }
            if (!TextUtils.isEmpty(mDeviceId)) {
                callbackDeviceId(mDeviceId);
            }

            // Each new token is passed on at once and then exchanged at fpHost for a device id.
            SmAntiFraud.registerServerIdCallback(new SmAntiFraud.IServerSmidCallback() {
                @Override
                public void onSuccess(String deviceToken) {
                    callbackDeviceToken(deviceToken);
                    decDeviceToken(deviceToken);
                    FunLog.d("sm deviceToken 获取成功；" + deviceToken);
                }

                @Override
                public void onError(int errorCode) {
                    // Errors are only logged; values already delivered stay in effect.
                    FunLog.d("sm deviceToken 获取失败：" + errorCode);
                }
            });

            SmAntiFraud.create(FunSdk.getActivity(), option);

            initOaid();
        } catch (Exception e) {
            // Any exception ends setup after logging. The callback added above stays registered.
            FunLog.d("initDeviceFingerConf error:" + e.toString());
        }
    }

    /**
     * Reads the OAID on a worker thread and hands it to FunDevice. A null supplier or any
     * throwable just leaves it unset.
     */
    public void initOaid() {
        ThreadUtil.exec(() -> {
            try {
                MdidSdkHelper.InitSdk(FunSdk.getAppContext(), true, (isSupport, idSupplier) -> {
                    if (idSupplier == null) {
                        return;
                    }
                    try {
                        String oaid = idSupplier.getOAID();
                        FunLog.d("FPDeviceFinger--> oaid = " + oaid);
                        FunDevice.setOaid(oaid);
                    } catch (Throwable e1) {
                        FunLog.e("Get OAID fail!", e1);
                    }
                });
            } catch (Throwable e) {
                FunLog.e("Get OAID fail!", e);
            }
        });
    }

    /**
     * Registers for future values and replays the current ones at once, id first and then token.
     */
    public void registerCallback(DeviceFingerCallback callback) {
        deviceFingerCallbackList.add(callback);
        if (!TextUtils.isEmpty(mDeviceId)) {
            callback.onDeviceId(mDeviceId);
        }
        if (!TextUtils.isEmpty(mDeviceToken)) {
            callback.onDeviceToken(mDeviceToken);
        }
    }

    public String getFpDeviceId() {
        return mDeviceId;
    }

    /**
     * Sends the token as a JSON POST to fpHost + "/decdevicetoken". The response is handled on the
     * UI thread.
     */
    private void decDeviceToken(String deviceToken) {
        JSONObject jsonObject = new JSONObject();
        FunJson.put(jsonObject, "app_id", smAppId);
        FunJson.put(jsonObject, "device_token_type", "sm");
        FunJson.put(jsonObject, "fp_device_token", deviceToken);

        FunRequestBody body = FunRequestBody.createJsonBody(jsonObject.toString());

        FunHttpHelper.send(new FunRequest.Builder().post(body).url(fpHost + "/decdevicetoken").toUIThread().build(), new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                JSONObject json = response.bodyJson();
                FunLog.d("getDeviceId response: " + json);
                try {
                    // A missing code defaults to -1 and counts as failure. Only code 0 with a
                    // non-empty fp_device_id stores and announces a new id.
                    int code = json.optInt("code", -1);
                    if (code == 0) {
                        JSONObject data = json.optJSONObject("data");
                        String deviceId = FunJson.optString(data, "fp_device_id", "");
                        if (!TextUtils.isEmpty(deviceId)) {
                            // 设备id，本地缓存下来
                            FunSPref.putStr(FunSdk.getAppContext(), "fp_device_id_sp", deviceId);
                            callbackDeviceId(deviceId);
                        }
                    } else {
                        FunLog.d("decDeviceToken fail:" + code);
                    }
                } catch (Exception e) {
                    FunLog.d("decDeviceToken exception:", e);
                }
            }

            @Override
            public void onFailure(FunHttpException ex) {
                FunLog.d("decDeviceToken onFailure :" + ex.toString());
            }
        });
    }

    /**
     * Stores the token (and caches it for the next start), notifies every callback, then publishes
     * the token to FunDevice.
     */
    private void callbackDeviceToken(String deviceToken) {
        mDeviceToken = deviceToken;
        FunSPref.putStr(FunSdk.getAppContext(), "fp_device_token_sp", deviceToken);
        for (DeviceFingerCallback fingerCallback : deviceFingerCallbackList) {
            fingerCallback.onDeviceToken(deviceToken);
        }
        FunDevice.setFpDeviceToken(mDeviceToken);
    }

    private void callbackDeviceId(String deviceId) {
        // Set before notifying, so getFpDeviceId already returns the new id inside the callbacks.
        mDeviceId = deviceId;
        for (DeviceFingerCallback fingerCallback : deviceFingerCallbackList) {
            fingerCallback.onDeviceId(deviceId);
        }
        FunDevice.setFpDeviceId(mDeviceId);
    }
}
