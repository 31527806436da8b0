package com.obterex.device.fingerprint;

/**
 * Public facade. Every call goes to the single FPDeviceFingerInternal instance, so all callers
 * share one state.
 */
public class FPDeviceFinger {
    public static void initDeviceFinger(String configJson, DeviceFingerCallback callback) {
        FPDeviceFingerInternal.INSTANCE.initDeviceFinger(configJson, callback);
    }

    public static void registerCallback(DeviceFingerCallback callback) {
        FPDeviceFingerInternal.INSTANCE.registerCallback(callback);
    }

    public static String getFpDeviceId() {
        return FPDeviceFingerInternal.INSTANCE.getFpDeviceId();
    }
}
