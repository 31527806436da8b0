package com.obterex.sdk.fpx.core;

import com.obterex.sdk.fpx.core.base.OnFPXListener;

/**
 * Internal side of the facade: a module can hook every result that is reported to the game, with
 * the same (module, action, {"code","msg","data"}) the game gets.
 */
public class FPXInternal {

    private static class InstanceImpl {
        private static final FPXInternal mInstance = new FPXInternal();
    }

    public static FPXInternal getInstance() {
        return InstanceImpl.mInstance;
    }

    private OnFPXListener mBridgeHookListener;

    private FPXInternal() {
    }

    public void setBridgeHookListener(OnFPXListener listener) {
        mBridgeHookListener = listener;
    }

    public void onBridgeHook(String module, String action, String data) {
        if (mBridgeHookListener != null) {
            mBridgeHookListener.onCallback(module, action, data);
        }
    }
}
