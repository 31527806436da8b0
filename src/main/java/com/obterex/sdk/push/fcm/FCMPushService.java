/*
 * Receives Firebase Cloud Messaging messages and token refreshes for the push SDK. Each incoming
 * message that lacks the af-uinstall-tracking key is logged and reported as a receipt through
 * BIManager, and its data payload is passed as JSON text to FPPushLifecycle. Each new token is
 * kept in the static deviceToken field, which PushServerAPI.addPushTask later sends. The token is
 * also handed to AppsFlyer for uninstall tracking when that library is present.
 */
package com.obterex.sdk.push.fcm;

import com.appsflyer.AppsFlyerLib;
import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.push.FPPushLifecycle;
import com.obterex.sdk.push.bi.BIManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONObject;

public class FCMPushService extends FirebaseMessagingService {
    /**
     * Starts empty and is set by onNewToken; PushServerAPI.addPushTask sends this value as
     * device_token.
     */
    public static String deviceToken = "";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        /* AppsFlyer uninstall tracking */
        if (remoteMessage.getData().containsKey("af-uinstall-tracking")) {
            //AppsFlyer push is processed internally, other pushes are processed externally
            return;
        }

        // Logging and receipt reporting have their own try block, so a failure there still lets
        // the payload reach FPPushLifecycle below.
        try {
            String from = remoteMessage.getFrom();
            FunLog.i("Message from=" + from);
            FunLog.i("CollapseKey=" + remoteMessage.getCollapseKey()
                    + ", getMessageId=" + remoteMessage.getMessageId()
                    + ", getMessageType=" + remoteMessage.getMessageType()
                    + ", getSenderId=" + remoteMessage.getSenderId()
                    + ", getTo=" + remoteMessage.getTo()
                    + ", getNotification=" + remoteMessage.getNotification()
                    + ", getOriginalPriority=" + remoteMessage.getOriginalPriority()
                    + ", getPriority=" + remoteMessage.getPriority()
                    + ", getSentTime=" + remoteMessage.getSentTime()
                    + ", getTtl=" + remoteMessage.getTtl()
            );

            // The receipt is reported with an empty account id and an empty title.
            BIManager.getInstance().pushReceiver("", "");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        Map<String, String> data = remoteMessage.getData();
        try {
            JSONObject json = new JSONObject();
            // Every data entry is copied as a string member; for example a payload with id "7" and
            // url "x" is passed on as JSON text holding those two string members.
            for (String key : data.keySet()) {
                json.put(key, data.get(key));
            }
            FPPushLifecycle.getInstance().setData(json.toString());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        FunLog.i("onNewToken deviceToken=" + token);
        deviceToken = token;
        try {
            // Looking the class up by name first lets the service run without AppsFlyer: if the
            // class is absent, the Throwable is caught and a debug line is logged, and the token
            // stored above is kept.
            Class.forName("com.appsflyer.AppsFlyerLib");
            AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), token);
        } catch (Throwable throwable) {
            FunLog.d("AppsFlyerLib 未检测class，无法进行卸载归因检测");
        }
    }

}
