/*
 * Runs device-side notifications through FPPush: sending and cancelling scheduled local
 * notifications, clearing notifications, checking whether they are enabled and opening the system
 * settings. init installs a listener that forwards each received notification payload as an
 * onMessageReceived callback. It also logs the "data" and "gcm_message" extras of the game
 * activity's launch intent. The token, user-id and topic methods only call the base class, so
 * remote push calls sent to every plugin have no effect here.
 */
package com.obterex.sdk.fpx.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.obterex.sdk.fpx.core.base.ActivityStackManager;
import com.obterex.sdk.push.FPNotification;
import com.obterex.sdk.push.FPPush;

import java.util.Map;

import org.json.JSONObject;

public final class LocalPushHelper extends PushTemplate {
    private static final LocalPushHelper sInstance = new LocalPushHelper();

    public static LocalPushHelper getInstance() {
        return sInstance;
    }

    /**
     * Assigned in attachBaseContext but not read anywhere else in this class.
     */
    private ConfigLocal config;

    @Override
    public void attachBaseContext(Context context, String configJson) {
        FunLog.d("[LocalPushHelper|attachBaseContext] {0}", configJson);
        config = new ConfigLocal();
        try {
            // Any failure while parsing configJson or reading its "extr" object is caught and
            // ignored, so attach always finishes.
            FunJson.optJObject(FunJson.toJObject(configJson), "extr");
        } catch (Throwable e) {
        }
    }

    @Override
    public void init() {
        super.init();

        FunLog.d("[LocalPushHelper|init]");

        // Each payload string is parsed to JSON and forwarded with code 1 and "success"; this
        // listener must be set in init so notifications are not missed after startup.
        FPPush.setNotificationListener(data -> {
            FunLog.e("[LocalPushHelper|setNotificationListener] data:{0}", data);
            JSONObject jsonObject = FunJson.toJObject(data);
            PushCallback.getInstance().onMessageCallback(1, "success", jsonObject);

        });

        // Each early return only skips the logging below; the listener above is already installed.
        Intent intent = ActivityStackManager.getInstance().getGameActivity().getIntent();
        if (intent == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        String notificationData = bundle.getString("data");
        String gcmNotificationData = bundle.getString("gcm_message");
        FunLog.e("mNotificationData:" + notificationData);
        FunLog.e("mGCMNotificationData:" + gcmNotificationData);
    }

    @Override
    public void isNotificationEnabled(Map<String, Object> param) {
        // Always reports code 1; PushCallback converts the boolean to 1 or 0.
        PushCallback.getInstance().isNotificationEnabledCallback(1, "success", FPPush.isNotificationEnabled());
    }

    @Override
    public void openNotificationSetting(Map<String, Object> param) {
        super.openNotificationSetting(param);

        FunLog.d("[LocalPushHelper|openNotificationSetting]");

        // The callback is empty, so the enabled state after the user leaves settings is not
        // reported.
        FPPush.openNotificationSetting(enabled -> {
        });
    }

    @Override
    public void clearAllNotifications(Map<String, Object> param) {
        super.clearAllNotifications(param);

        FPPush.clearAllNotifications();
    }

    @Override
    public void sendLocalNotification(Map<String, Object> param) {
        super.sendLocalNotification(param);

        FunLog.d("[LocalPushHelper|sendLocalNotification]");

        // Each key is optional, and an absent key leaves the FPNotification default. Numeric
        // fields go through toString and parseInt, so a value like 5.0 or "abc" throws
        // NumberFormatException before anything is sent.
        FPNotification notification = new FPNotification();

        Object notificationId = param.get("notificationId");
        if (notificationId != null) {
            notification.id = Integer.parseInt(notificationId.toString());
        }
        Object title = param.get("notificationTitle");
        if (title != null) {
            notification.title = title.toString();
        }
        Object subTitle = param.get("notificationSubTitle");
        if (subTitle != null) {
            notification.subTitle = subTitle.toString();
        }
        Object message = param.get("notificationMessage");
        if (message != null) {
            notification.message = message.toString();
        }
        Object data = param.get("notificationData");
        if (data != null) {
            notification.data = data.toString();
        }
        Object delaySecond = param.get("notificationDelaySecond");
        if (delaySecond != null) {
            notification.delaySeconds = Integer.parseInt(delaySecond.toString());
        }
        Object isRepeat = param.get("notificationIsRepeat");
        if (isRepeat != null) {
            // Only the value 1 turns repeating on, so "0" or "2" both give false.
            notification.repeat = Integer.parseInt(isRepeat.toString()) == 1;
        }
        Object intervalSecond = param.get("notificationIntervalSecond");
        if (intervalSecond != null) {
            notification.intervalSeconds = Integer.parseInt(intervalSecond.toString());
        }

        FPPush.sendLocalNotification(notification);

    }

    @Override
    public void cancelLocalNotification(Map<String, Object> param) {
        super.cancelLocalNotification(param);

        Object notificationId = param.get("notificationId");

        // Without a notificationId, this cancels all notifications instead of a single one.
        if (notificationId != null) {
            FPPush.cancelLocalNotification(Integer.parseInt(notificationId.toString()));
        } else {
            FPPush.cancelAllNotifications();
        }
    }

    @Override
    public void setUserId(Map<String, Object> param) {
        super.setUserId(param);
    }

    @Override
    public void registerDeviceToken(Map<String, Object> param) {
        super.registerDeviceToken(param);
    }

    @Override
    public void subscribeRemoteTopics(Map<String, Object> param) {
        super.subscribeRemoteTopics(param);
    }

    @Override
    public void unsubscribeRemoteTopics(Map<String, Object> param) {
        super.unsubscribeRemoteTopics(param);
    }

    @Override
    public String getName() {
        return "Local-Push";
    }

    @Override
    public String getVersion() {
        return "1.0.0";
    }

}
