/*
 * A single eagerly created wrapper that passes host lifecycle calls to a WrapperInternal and
 * routes named crash calls to that helper's template.
 */
package com.obterex.sdk.fpx.crash;

import android.app.Application;
import android.content.Context;

import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.utils.ClassUtils;
import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;

import java.util.Map;

public class CrashWrapper extends BaseCoreWrapper {
    private static final CrashWrapper sInstance = new CrashWrapper();
    public static CrashWrapper getInstance() {
        return sInstance;
    }

    private final WrapperInternal mInternal;
    private CrashWrapper() {
        mInternal = new WrapperInternal();
    }

    @Override
    public void attachBaseContext(Application app, Context baseContext, String extrConfig) {
        // The base class sees the context before the internal helper does.
        super.attachBaseContext(app, baseContext, extrConfig);
        mInternal.attachBaseContext(app, baseContext, extrConfig);
    }

    @Override
    public void init(Map<String, String> map, OnWrapperListener onWrapperListener) {
        // Unlike attachBaseContext, init skips the superclass and goes only to the internal
        // helper.
        mInternal.init(map, onWrapperListener);
    }

    @Override
    public WrapperLifecycleTemplate getWrapperLifecycleTemplate() {
        return null;
    }

    @Override
    public String getWrapperName() {
        // The fully qualified name, e.g. "com.obterex.sdk.fpx.crash.CrashWrapper".
        return getClass().getName();
    }

    @Override
    public String getWrapperVersion() {
        return "0.0.1";
    }

    @Override
    public Object callFunction(String method, Map<String, Object> body) {
        // The template, the "crash" tag, the method name and the body go to ClassUtils.invoke,
        // whose result is returned as is.
        return ClassUtils.invoke(mInternal.getTemplate(), "crash", method, body);
    }
}
