/*
 * Rejects taps that come too soon after the last accepted one. Both overloads check against one
 * shared static timestamp, so the 600 ms and custom-threshold calls gate each other.
 */
package com.obterex.sdk.account.utils;

import com.milavia.sdk.base.log.FunLog;

public class FPClickUtils {
    private static long lastClickTime;

    public static synchronized boolean isFastClick() {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastClickTime < 600) {
            FunLog.d("FPClickUtils  fast click");
            return true;
        }
        // Only accepted taps move the timestamp. With an accept at 1000, a tap at 1400 is rejected
        // and one at 1700 is accepted, both measured from 1000.
        lastClickTime = currentTimeMillis;
        return false;
    }

    public static synchronized boolean isFastClick(long time) {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastClickTime < time) {
            FunLog.d("FPClickUtils  fast click");
            return true;
        }
        lastClickTime = currentTimeMillis;
        return false;
    }
}
