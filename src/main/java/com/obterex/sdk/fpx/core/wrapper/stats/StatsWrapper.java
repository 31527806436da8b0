/*
 * Serves the stats module as one eagerly created instance that hands its calls to a single
 * WrapperInternal. init runs the base initialisation first and then WrapperInternal.init;
 * callFunction sends funcName "tracking" to track and passes any other name, together with the
 * internal object and "tracking", to ClassUtils.invoke, returning its result.
 */
package com.obterex.sdk.fpx.core.wrapper.stats;

import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.utils.ClassUtils;
import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;
import com.obterex.sdk.fpx.core.wrapper.WrapperConstant;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;

import java.util.Map;

public class StatsWrapper extends BaseCoreWrapper {

    /**
     * Static Instance
     **/
    private static final StatsWrapper sInstance = new StatsWrapper();

    private final WrapperInternal mInternal = new WrapperInternal();

    public static StatsWrapper getInstance() {
        return sInstance;
    }

    @Override
    public String getWrapperName() {
        // Returns the fully qualified class name, the same string as
        // WrapperConstant.stats.WRAPPER_CLASS rather than the "tracking" WRAPPER_NAME.
        return this.getClass().getName();
    }

    @Override
    public WrapperLifecycleTemplate getWrapperLifecycleTemplate() {
        return null;
    }

    @Override
    public String getWrapperVersion() {
        return "1.0.0";
    }

    @Override
    public void init(Map<String, String> params, OnWrapperListener listener) {
        super.init(params, listener);
        mInternal.init();
    }

    @Override
    public Object callFunction(String funcName, Map<String, Object> params) {
        // A null funcName throws NullPointerException here, since equals is called on it.
        if (funcName.equals(WrapperConstant.stats.WRAPPER_NAME)) {
            mInternal.track(params);
        } else {
            return ClassUtils.invoke(mInternal, WrapperConstant.stats.WRAPPER_NAME, funcName, params);
        }
        return null;

    }
}
