package com.obterex.sdk.fpx.core.wrapper.privacy;

import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;

import java.util.Map;

/**
 * Base of the privacy wrapper, which the core inits first and waits for.
 */
public abstract class PrivacyBaseWrapper extends BaseCoreWrapper {

    public abstract void init(Map<String, String> params, OnPrivacyWrapperListener listener);
}
