/*
 * Exposes the privacy feature to the wrapper framework through a singleton that passes its
 * lifecycle calls to a WrapperInternal helper. attachBaseContext and appOnCreate first run the
 * base class and then the helper, while init goes only to the helper. callFunction routes a named
 * call to the helper's template implementation through ClassUtils.invoke, under the "privacy"
 * group.
 */
package com.obterex.sdk.fpx.privacy;

import android.app.Application;
import android.content.Context;

import com.obterex.sdk.fpx.core.utils.ClassUtils;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;
import com.obterex.sdk.fpx.core.wrapper.privacy.OnPrivacyWrapperListener;
import com.obterex.sdk.fpx.core.wrapper.privacy.PrivacyBaseWrapper;

import java.util.Map;

public class PrivacyWrapper extends PrivacyBaseWrapper {
    /**
     * The private constructor makes this eager instance the only one, so every caller shares the
     * same mInternal.
     */
    private final static PrivacyWrapper sInstance = new PrivacyWrapper();
    private final WrapperInternal mInternal = new WrapperInternal();

    public static PrivacyWrapper getInstance() {
        return sInstance;
    }


    private PrivacyWrapper() {
    }

    @Override
    public void attachBaseContext(Application application, Context context, String configJson) {
        super.attachBaseContext(application, context, configJson);
        mInternal.attachBaseContext(application, context, configJson);
    }

    @Override
    public void appOnCreate(Context context) {
        super.appOnCreate(context);
        this.mInternal.appOnCreate(context);

    }


    @Override
    public void init(Map<String, String> config, OnPrivacyWrapperListener listener) {
        this.mInternal.init(config, listener);

    }

    @Override
    public String getWrapperName() {
        // The wrapper name is the runtime fully qualified class name.
        return this.getClass().getName();
    }

    @Override
    public WrapperLifecycleTemplate getWrapperLifecycleTemplate() {
        return this.mInternal.getTemplateImp();
    }

    @Override
    public Object callFunction(String funcName, Map<String, Object> params) {
        // The function name and params go to ClassUtils.invoke together with the template
        // implementation and the "privacy" group. The result of that call is returned unchanged.
        return ClassUtils.invoke(mInternal.getTemplateImp(), "privacy", funcName, params);
    }

    @Override
    public String getWrapperVersion() {
        return "0.0.1";
    }
}
