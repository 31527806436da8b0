package com.milavia.sdk.base.utils;

/**
 * Device facts returned by {@link DeviceUtils#getDeviceInfo()}. A field is null when the value
 * cannot be read without a permission or library the SDK does not have.
 */
public class DeviceInfo {
    public String androidId;
    /** Needs READ_PHONE_STATE, which the SDK does not ask for: always null. */
    public String imei;
    /** Needs the Google advertising-id library, which the SDK does not carry: always null. */
    public String gaid;
    /** The device's own IPv4 address on its current network. */
    public volatile String clientIP;
    /** The public address is only known to a server: always null. */
    public String outClientIP;
    /** OS name and version, e.g. "Android 14". */
    public String os;
    public String deviceType;
    public String deviceLang;
    public String deviceModelCode;
    public String deviceId;
    public String cpuMaxFreqKHz;
    public String cpuType;
    /** Needs a live GL context to read: always null. */
    public String gpuType;
    /** The media performance class the device declares (Android 12+), null when none. */
    public String deviceLevel;
    /** Highest OpenGL ES version the device supports, e.g. "OpenGL ES 3.2". */
    public String graphicsAPI;
    /** Total internal storage in whole GiB. */
    public String romGB;
    /** "wifi", "mobile", "other", or "none" when offline. */
    public volatile String networkInfo;
    public boolean isRoot;
}
