/*
 * Static entry point for the push features. Each method resolves the current context from FunSdk
 * and passes the work on: notification work goes to FPPushInternal, token and click listeners to
 * the FPPushLifecycle singleton, and server calls to PushServerAPI. The string overloads take a
 * JSON form, convert it and call the typed overload. Uploading the device token may have to wait
 * for an FCM token fetch: when no token is cached yet, the upload runs only after the listener
 * receives one.
 */
package com.obterex.sdk.push;

import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunJson;
import com.obterex.sdk.push.fcm.FCMPushService;
import com.obterex.sdk.push.fcm.PushResult;
import com.obterex.sdk.push.listener.NotificationPermissionListener;
import com.obterex.sdk.push.listener.PushDeviceTokenListener;
import com.obterex.sdk.push.listener.PushNotificationListener;
import com.obterex.sdk.push.listener.ResultCallback;
import com.obterex.sdk.push.utils.PushServerAPI;

import java.util.List;

import org.json.JSONObject;

/**
 * 推送模块
 */
public final class FPPush {

    /**
     * 设备注册 token 监听器
     *
     * @param listener
     */
    public static void setPushDeviceTokenListener(PushDeviceTokenListener listener) {
        // The call also starts the FCM token fetch when no token is cached. The listener is called
        // once with the token and is not kept for later tokens.
        FPPushLifecycle.getInstance().setPushDeviceTokenListener(listener);
    }

    /**
     * 接收通知监听器
     *
     * @param listener
     */
    public static void setNotificationListener(PushNotificationListener listener) {
        // A click payload that arrived before any listener was set is delivered to this listener
        // at once and then dropped.
        FPPushLifecycle.getInstance().setNotificationListener(listener);
    }

    /**
     * 判断是否开启通知权限
     *
     * @return
     */
    public static boolean isNotificationEnabled() {
        return FPPushInternal.isNotificationEnabled(FunSdk.getAppContext());
    }

    /**
     * 启动系统通知设置
     *
     * @param listener
     */
    public static void openNotificationSetting(NotificationPermissionListener listener) {
        // The listener is kept until the settings screen returns, when FPPushLifecycle reports
        // whether notifications are now enabled.
        FPPushInternal.openNotificationSetting(FunSdk.getActivity(), listener);
    }

    /**
     * 清空所有通知
     */
    public static void clearAllNotifications() {
        // Removes notifications already shown; scheduled alarms and server tasks stay, unlike with
        // cancelAllNotifications.
        FPPushInternal.clearAllNotifications(FunSdk.getActivity());
    }

    public static void init() {

    }

    /**
     * 发送本地通知
     *
     * @param value
     */
    public static void sendLocalNotification(String value) {
        // The JSON keys differ from the field names: body fills message, userInfo fills data,
        // delayInterval fills delaySeconds and repeatInterval fills intervalSeconds. For example,
        // notificationID 7, body Hi and delayInterval 60 schedule id 7 with message Hi one minute
        // from now.
        JSONObject jsonObject = FunJson.toJObject(value);
        FPNotification notification = new FPNotification();
        notification.id = FunJson.optInt(jsonObject, "notificationID");
        notification.title = FunJson.optString(jsonObject, "title");
        notification.subTitle = FunJson.optString(jsonObject, "subtitle");
        notification.message = FunJson.optString(jsonObject, "body");
        notification.data = FunJson.optString(jsonObject, "userInfo");
        notification.soundName = FunJson.optString(jsonObject, "soundName");
        notification.delaySeconds = FunJson.optInt(jsonObject, "delayInterval");
        notification.repeat = FunJson.optBool(jsonObject, "repeats");
        notification.intervalSeconds = FunJson.optInt(jsonObject, "repeatInterval");
        notification.imageUrl = FunJson.optString(jsonObject, "imageUrl");
        sendLocalNotification(notification);
    }

    /**
     * 发送本地通知
     *
     * @param notification
     */
    public static void sendLocalNotification(FPNotification notification) {
        FPPushInternal.sendLocalNotification(FunSdk.getActivity(), notification);
    }

    /**
     * 取消本地通知
     *
     * @param notificationId
     */
    public static void cancelLocalNotification(int notificationId) {
        // Cancels both the one-time alarm and the server-side repeating task for this id; a
        // notification already on screen stays.
        FPPushInternal.cancelNotification(FunSdk.getActivity(), notificationId);
    }

    /**
     * 取消所有本地通知
     */
    public static void cancelAllNotifications() {
        FPPushInternal.cancelAllNotifications(FunSdk.getActivity());
    }

    /**
     * 上传deviceToken到推送服务器上
     *
     * @param callback
     */
    public static void registerDeviceTokenToPushServer(ResultCallback<PushResult<String>> callback) {
        // With no cached FCM token the upload waits until the token fetch completes. If Google
        // Play services are missing or the fetch fails, no upload happens and the callback is not
        // called from here.
        if (TextUtils.isEmpty(FCMPushService.deviceToken)) {
            setPushDeviceTokenListener(deviceToken -> {
                registerDeviceTokenToPushServer(deviceToken, callback);
            });
        } else {
            registerDeviceTokenToPushServer(FCMPushService.deviceToken, callback);
        }
    }

    /**
     * 上传deviceToken到推送服务器上
     *
     * @param deviceToken
     * @param callback
     */
    public static void registerDeviceTokenToPushServer(String deviceToken, ResultCallback<PushResult<String>> callback) {
        PushServerAPI.registerDeviceToken(deviceToken, callback);
    }

    /**
     * 服务器订阅推送消息Tag标签
     *
     * @param topics
     * @param callback
     */
    public static void subscribeRemoteTopics(String topics, ResultCallback<PushResult<Void>> callback) {
        // The topics string is turned into a list by FunJson.toArrayList and handed to the list
        // overload; the unsubscribe pair below works the same way.
        subscribeRemoteTopics(FunJson.toArrayList(topics), callback);
    }

    /**
     * 服务器订阅推送消息Tag标签
     *
     * @param topics
     * @param callback
     */
    public static void subscribeRemoteTopics(List<String> topics, ResultCallback<PushResult<Void>> callback) {
        PushServerAPI.subscribeTopics(topics, callback);
    }

    /**
     * 服务器解除订阅推送消息Tag标签
     *
     * @param topics
     * @param callback
     */
    public static void unsubscribeRemoteTopics(String topics, ResultCallback<PushResult<Void>> callback) {
        unsubscribeRemoteTopics(FunJson.toArrayList(topics), callback);
    }

    /**
     * 服务器解除订阅推送消息Tag标签
     *
     * @param topics
     * @param callback
     */
    public static void unsubscribeRemoteTopics(List<String> topics, ResultCallback<PushResult<Void>> callback) {
        PushServerAPI.unsubscribeTopics(topics, callback);
    }

    /**
     * 获取SDK的版本
     *
     * @return
     */
    public static String sdkVersion() {
        return FPPushInternal.sdkVersion();
    }
}
