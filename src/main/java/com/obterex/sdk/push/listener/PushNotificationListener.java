package com.obterex.sdk.push.listener;

/**
 * Receives the data of a tapped notification or of a received FCM message.
 */
public interface PushNotificationListener {
    void onNotificationClicked(String data);
}
