package com.obterex.sdk.fpx.privacy;

import android.content.Context;

import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;
import com.obterex.sdk.fpx.core.wrapper.privacy.OnPrivacyWrapperListener;

/**
 * Base of a privacy implementation named in the privacy module's sdk_list. Its public
 * name(Map) methods are the module's functions.
 */
public abstract class PrivacyTemplate extends WrapperLifecycleTemplate {

    /**
     * config is the template's own sdk_list entry as JSON.
     */
    public abstract void attachBaseContext(Context context, String config);

    public void init(OnPrivacyWrapperListener listener) {
    }

    public abstract String getName();

    public abstract String getVersion();
}
