package com.obterex.device.fingerprint;

/**
 * Receives the device token and the device id that it is exchanged for.
 */
public interface DeviceFingerCallback {

    void onDeviceId(String fpDeviceId);

    void onDeviceToken(String deviceToken);

    void onError(String errorMsg);
}
