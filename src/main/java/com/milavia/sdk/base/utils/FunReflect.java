package com.milavia.sdk.base.utils;

import com.milavia.sdk.base.log.FunLog;

/**
 * Reflection helpers.
 */
public class FunReflect {

    /**
     * Calls a public static no-argument method, e.g. getInstance. Returns null when the class or
     * method cannot be reached or the call fails.
     */
    public static Object callStatic(String className, String methodName) {
        try {
            return Class.forName(className).getMethod(methodName).invoke(null);
        } catch (Throwable t) {
            FunLog.w("[FunReflect|callStatic] {0}", className + "." + methodName, t);
            return null;
        }
    }
}
