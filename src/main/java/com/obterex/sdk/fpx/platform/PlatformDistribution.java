package com.obterex.sdk.fpx.platform;

import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.fpx.core.wrapper.WrapperConstant;

/**
 * Hands each platform call the two roles a template can take, as the sdk_type of its sdk_list entry
 * says: preferTemplate logs in (any entry but ChannelUseTypeOnlyPay), allImplTemplate pays (any entry
 * but ChannelUseTypeOnlyLogin). The first loaded entry fitting a role takes it; either may be null,
 * and one template may hold both.
 */
public class PlatformDistribution {

    public interface OnDistributeListener {
        void onDistribute(PlatformTemplate preferTemplate, PlatformTemplate allImplTemplate);
    }

    public interface OnErrorListener {
        void onError(Throwable e);
    }

    private static class InstanceImpl {
        private static final PlatformDistribution mInstance = new PlatformDistribution();
    }

    public static PlatformDistribution getInstance() {
        return InstanceImpl.mInstance;
    }

    private PlatformDistribution() {
    }

    /**
     * Calls the listener with both roles, on the UI thread when runOnUI is set, else at once.
     */
    public void distribute(OnDistributeListener listener, boolean runOnUI) {
        Runnable call = () -> listener.onDistribute(getPreferTemplate(), getAllImplTemplate());
        if (runOnUI) {
            ThreadUtil.runOnUI(call);
        } else {
            call.run();
        }
    }

    /**
     * Calls the listener with both roles at once; what it throws goes to onError.
     */
    public void distribute(OnDistributeListener listener, OnErrorListener onError) {
        try {
            listener.onDistribute(getPreferTemplate(), getAllImplTemplate());
        } catch (Throwable e) {
            onError.onError(e);
        }
    }

    public PlatformTemplate getPreferTemplate() {
        return PlatformWrapperInternal.getInstance().findTemplate(WrapperConstant.SDK_TYPE_ONLY_PAY);
    }

    public PlatformTemplate getAllImplTemplate() {
        return PlatformWrapperInternal.getInstance().findTemplate(WrapperConstant.SDK_TYPE_ONLY_LOGIN);
    }
}
