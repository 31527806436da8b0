package com.obterex.sdk.fpx.push;

import android.content.Context;

import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;

import java.util.Map;

/**
 * Base of a push template. WrapperInternal creates it from its sdk_list entry, forwards the
 * activity's lifecycle and calls the public (Map) methods below by the game's function name; each
 * one does nothing unless the template overrides it.
 */
public abstract class PushTemplate extends WrapperLifecycleTemplate {

    /**
     * Gets the template's whole sdk_list entry as JSON text.
     */
    public abstract void attachBaseContext(Context context, String configJson);

    public void init() {
    }

    public abstract String getName();

    public abstract String getVersion();

    public void registerDeviceToken(Map<String, Object> param) {
    }

    public void subscribeRemoteTopics(Map<String, Object> param) {
    }

    public void unsubscribeRemoteTopics(Map<String, Object> param) {
    }

    public void isNotificationEnabled(Map<String, Object> param) {
    }

    public void openNotificationSetting(Map<String, Object> param) {
    }

    public void clearAllNotifications(Map<String, Object> param) {
    }

    public void sendLocalNotification(Map<String, Object> param) {
    }

    public void cancelLocalNotification(Map<String, Object> param) {
    }

    public void setUserId(Map<String, Object> param) {
    }

    public String getPushChannel(Map<String, Object> param) {
        return null;
    }
}
