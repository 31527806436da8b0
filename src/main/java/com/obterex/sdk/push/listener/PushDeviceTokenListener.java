package com.obterex.sdk.push.listener;

/**
 * Receives the FCM device token once it is known.
 */
public interface PushDeviceTokenListener {
    void onReceiveDeviceToken(String deviceToken);
}
