/*
 * Sends push results back through BaseWrapperManager.wrapperCallback under module "push". Each
 * method fixes the function name the caller sees, such as registerDeviceToken, onMessageReceived,
 * subscribeRemoteTopics, unsubscribeRemoteTopics or isNotificationEnabled, and passes the code,
 * message and optional JSON data.
 */
package com.obterex.sdk.fpx.push;

import com.obterex.sdk.fpx.core.utils.JsonUtils;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;

import org.json.JSONObject;

public class PushCallback {

    private PushCallback() {
    }

    public final static PushCallback getInstance() {
        return InstanceImpl.mInstance;
    }

    /**
     * Holder class: the JVM creates mInstance only when getInstance first loads InstanceImpl.
     */
    private static class InstanceImpl {
        private final static PushCallback mInstance = new PushCallback();
    }

    public void getTokenCallback(int code, String msg, JSONObject data) {
        BaseWrapperManager.getInstance().wrapperCallback("push", "registerDeviceToken", code, msg, data);
    }

    public void onMessageCallback(int code, String msg, JSONObject data) {
        BaseWrapperManager.getInstance().wrapperCallback("push", "onMessageReceived", code, msg, data);
    }

    public void subscribeTopicsCallback(int code, String msg) {
        // Topic results carry no data object, only code and message.
        BaseWrapperManager.getInstance().wrapperCallback("push", "subscribeRemoteTopics", code, msg, null);
    }

    public void unSubscribeTopicsCallback(int code, String msg) {
        BaseWrapperManager.getInstance().wrapperCallback("push", "unsubscribeRemoteTopics", code, msg, null);
    }

    public void isNotificationEnabledCallback(int code, String msg, boolean isEnable) {
        JSONObject jsonObject = new JSONObject();
        // The flag is sent as the number 1 or 0, not as a JSON boolean.
        JsonUtils.put(jsonObject, "isEnable", isEnable ? 1 : 0);
        BaseWrapperManager.getInstance().wrapperCallback("push", "isNotificationEnabled", code, msg, jsonObject);
    }
}
