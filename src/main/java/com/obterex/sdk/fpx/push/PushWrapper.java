/*
 * Singleton entry point for the push module in the core wrapper framework. Each lifecycle step
 * first calls BaseCoreWrapper and then the matching method on the shared WrapperInternal.
 * WrapperInternal loads the configured push plugins, receives the activity lifecycle callbacks and
 * routes function calls to them.
 */
package com.obterex.sdk.fpx.push;

import android.app.Application;
import android.content.Context;

import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;

import java.util.Map;

public class PushWrapper extends BaseCoreWrapper {
    private static final PushWrapper sInstance = new PushWrapper();
    /**
     * Holds the loaded plugins; every call made through this wrapper goes through this one object.
     */
    private final WrapperInternal mInternal = new WrapperInternal();

    public static PushWrapper getInstance() {
        return sInstance;
    }

    private PushWrapper() {
    }

    @Override
    public void attachBaseContext(Application application, Context context, String configJson) {
        super.attachBaseContext(application, context, configJson);
        // Plugins are loaded from configJson here, so this must run before init or callFunction
        // can reach any plugin.
        mInternal.attachBaseContext(application, context, configJson);
    }

    @Override
    public void appOnCreate(Context context) {
        // Not passed to mInternal; plugins get no appOnCreate call.
        super.appOnCreate(context);
    }

    @Override
    public void init(Map<String, String> extra, OnWrapperListener listener) {
        super.init(extra, listener);
        mInternal.init(extra, listener);
    }

    @Override
    public String getWrapperName() {
        // Uses the runtime class's full name, so a subclass would report its own name.
        return this.getClass().getName();
    }

    @Override
    public WrapperLifecycleTemplate getWrapperLifecycleTemplate() {
        return mInternal;
    }

    @Override
    public Object callFunction(String functionName, Map<String, Object> param) {
        // WrapperInternal.callFunction returns null, so callers get null here.
        return mInternal.callFunction(functionName, param);
    }

    @Override
    public String getWrapperVersion() {
        return "0.0.1-beta";
    }
}
