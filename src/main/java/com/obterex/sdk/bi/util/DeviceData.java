package com.obterex.sdk.bi.util;

import com.milavia.sdk.base.utils.DeviceUtils;

/**
 * Device facts that BI reads at the moment an event is built.
 */
public class DeviceData {

    /**
     * The current network type, e.g. "wifi" or "mobile", or "none" without a connection.
     */
    public static String getNetworkType() {
        return DeviceUtils.getDeviceInfo().networkInfo;
    }
}
