package com.obterex.sdk.privacy.listener;

/**
 * Told whether the user agreed to the privacy terms.
 */
public interface FPCallback {
    void onResult(boolean agreed);
}
