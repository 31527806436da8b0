package com.obterex.sdk.fpx.core.wrapper.privacy;

/**
 * Told the user's answer to the privacy prompt; init goes on only after an agreement.
 */
public interface OnPrivacyWrapperListener {
    void onNext(boolean isAgree);
}
