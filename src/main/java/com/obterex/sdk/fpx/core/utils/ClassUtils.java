package com.obterex.sdk.fpx.core.utils;

import com.milavia.sdk.base.log.FunLog;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * Reflection behind the config-driven wiring: wrappers and templates are created from class names,
 * and module functions are found by name.
 */
public class ClassUtils {

    /**
     * True when the class loads and is a subtype of base.
     */
    public static boolean checkClass(String className, Class<?> base) {
        try {
            return base.isAssignableFrom(Class.forName(className));
        } catch (Throwable e) {
            FunLog.w("[ClassUtils|checkClass] class {0} not found", className);
            return false;
        }
    }

    /**
     * The class's instance from its static getInstance(), else from its no-arg constructor; null
     * when the class is absent, is not a base, or cannot be created.
     */
    public static <T> T getInstance(String className, Class<T> base) {
        try {
            Class<?> clazz = Class.forName(className);
            if (!base.isAssignableFrom(clazz)) {
                return null;
            }
            try {
                Method method = clazz.getMethod("getInstance");
                if (Modifier.isStatic(method.getModifiers())) {
                    return base.cast(method.invoke(null));
                }
            } catch (NoSuchMethodException ignored) {
            }
            return base.cast(clazz.newInstance());
        } catch (Throwable e) {
            FunLog.w("[ClassUtils|getInstance] create {0} failed", className, e);
            return null;
        }
    }

    /**
     * Calls the public method funcName(Map) of target, inherited ones included, and returns its
     * result. A null target, a name no such method has, or a failing call gives null.
     */
    public static Object invoke(Object target, String moduleTag, String funcName, Map<String, Object> params) {
        if (target == null || funcName == null) {
            FunLog.w("[ClassUtils|invoke] {0}: no target for {1}", moduleTag, funcName);
            return null;
        }
        try {
            Method method = target.getClass().getMethod(funcName, Map.class);
            return method.invoke(target, params);
        } catch (NoSuchMethodException e) {
            FunLog.w("[ClassUtils|invoke] {0}: no function {1}", moduleTag, funcName);
        } catch (Throwable e) {
            FunLog.e("[ClassUtils|invoke] {0}: {1} failed", moduleTag, funcName, e);
        }
        return null;
    }
}
