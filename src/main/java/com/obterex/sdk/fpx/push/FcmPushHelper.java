/*
 * Connects the FCM push library FPPush to the wrapper layer. attachBaseContext looks up the "push"
 * server URL, and init copies it into the static FcmPushConfig with language, app id, secret and
 * API key/IV. init also subscribes to the "platform_login" event to register the device token.
 * registerDeviceToken and the topic methods call FPPush asynchronously and report results through
 * PushCallback. attachBaseContext must run before init, because init reads the config object that
 * attach creates.
 */
package com.obterex.sdk.fpx.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.obterex.sdk.FcmPushConfig;
import com.obterex.sdk.fpx.core.base.ActivityStackManager;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.http.helper.FunRequestHelper;
import com.obterex.sdk.fpx.core.msg_notify.FPXEventHandler;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;
import com.obterex.sdk.push.FPPush;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class FcmPushHelper extends PushTemplate {
    /**
     * Eagerly created single instance returned by getInstance.
     */
    private static final FcmPushHelper sInstance = new FcmPushHelper();

    /**
     * Created in attachBaseContext; init reads it, so calling init before attach would dereference
     * null.
     */
    private Config config;

    public static FcmPushHelper getInstance() {
        return sInstance;
    }

    @Override
    public void attachBaseContext(Context context, String configJson) {
        FunLog.d("[FcmPushHelper|attachBaseContext] {0}", configJson);

        config = new Config();

        // If the domain lookup throws, the error is only printed and serverUrl stays null, which
        // init then copies into FcmPushConfig.
        try {
            config.serverUrl = BaseWrapperManager.getInstance().getHttpDomainUrl("push");
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void init() {
        super.init();

        FunLog.d("[FcmPushHelper|init]");
        // FcmPushConfig is static state that FPPush reads, so every field must be set here before
        // any token or topic call.
        FcmPushConfig.serverUrl = config.serverUrl;
        FcmPushConfig.lang = FunLanguageUtils.getLocaleLang();

        FcmPushConfig.appId = BaseWrapperManager.getInstance().getFpxConfig("app_id").toString();

        FcmPushConfig.mApiIV = FunRequestHelper.getInstance().getApiIv();
        FcmPushConfig.mAppSecret = BaseWrapperManager.getInstance().getFpxConfig("app_secret").toString();
        FcmPushConfig.mApiKey = FunRequestHelper.getInstance().getApiKey();

        // The launch intent's "data" and "gcm_message" extras are only logged here; nothing else
        // reads them.
        Intent intent = ActivityStackManager.getInstance().getGameActivity().getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String notificationData = bundle.getString("data");
                String gcmNotificationData = bundle.getString("gcm_message");
                FunLog.e("mNotificationData:" + notificationData);
                FunLog.e("mGCMNotificationData:" + gcmNotificationData);
            }
        }

        // After each platform login, the user id is refreshed from the account data and the token
        // is registered again; this result is only logged and not sent to PushCallback.
        FPXEventHandler.register(event -> {
            if (event.tag().equals("platform_login")) {
                //登录需要 setUserId

                FcmPushConfig.userId = FPXData.getInstance().getUserData().accountId;

                FPPush.registerDeviceTokenToPushServer(data ->
                        FunLog.d("[FcmPushHelper|registerDeviceToken]:" + data.toString()));
            }
        });
    }

    @Override
    public void registerDeviceToken(Map<String, Object> param) {
        super.registerDeviceToken(param);


        // The user id is set before registering so the server can link the token to the current
        // account.
        FcmPushConfig.userId = FPXData.getInstance().getUserData().accountId;

        FPPush.registerDeviceTokenToPushServer(data -> {
            FunLog.d("[FcmPushHelper|registerDeviceToken]:" + data.toString());

            // Code 1 means success, and data.data is returned to the caller as {"pushToken":
            // data.data}. Any other code is reported as 30100, so a failure with code 0 gives the
            // message "getToken fail : 0".
            if (data.code == 1) {
                JSONObject jsonObject = new JSONObject();
                FunJson.put(jsonObject, "pushToken", data.data);

                PushCallback.getInstance().getTokenCallback(1, "success", jsonObject);
            } else {
                PushCallback.getInstance().getTokenCallback(30100, "getToken fail : " + data.code, null);
            }
        });
    }

    @Override
    public void subscribeRemoteTopics(Map<String, Object> param) {
        super.subscribeRemoteTopics(param);
        Object topics = param.get("topics");
        // Only a List value under "topics" is handled; a missing or other value does nothing and
        // sends no callback.
        if (topics instanceof List) {
            FPPush.subscribeRemoteTopics((ArrayList<String>) topics, data -> {
                if (data.code == 1) {
                    // The reported message is msg and code joined without a separator, so msg "ok"
                    // with code 1 becomes "ok1". Result codes are collapsed to 1 or -1.
                    PushCallback.getInstance().subscribeTopicsCallback(1, data.msg + data.code);
                } else {
                    PushCallback.getInstance().subscribeTopicsCallback(-1, data.msg + data.code);
                }
            });
        }
    }

    @Override
    public void unsubscribeRemoteTopics(Map<String, Object> param) {
        super.unsubscribeRemoteTopics(param);
        Object topics = param.get("topics");
        if (topics instanceof List) {
            FPPush.unsubscribeRemoteTopics((ArrayList<String>) topics, data -> {
                if (data.code == 1) {
                    // Uses the same 1/-1 mapping and msg+code message as subscribe, but reports
                    // under unsubscribeRemoteTopics.
                    PushCallback.getInstance().unSubscribeTopicsCallback(1, data.msg + data.code);
                } else {
                    PushCallback.getInstance().unSubscribeTopicsCallback(-1, data.msg + data.code);
                }
            });
        }
    }

    @Override
    public String getName() {
        return "FCM-Push";
    }

    @Override
    public String getVersion() {
        return "1.0.1";
    }

    @Override
    public String getPushChannel(Map<String, Object> param) {
        // Returns "gcm" no matter what param contains.
        return "gcm";
    }

}
