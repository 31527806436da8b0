package com.obterex.sdk.risk;

/**
 * Receives the outcome of a risk check shown by {@link FPRiskSDK#showRiskWithLever(int, OnRiskCallback)}.
 */
public interface OnRiskCallback {

    /**
     * @param code 0 when the captcha was passed, -1 when the check failed or was cancelled
     * @param msg  the captcha's rid when passed, otherwise the reason
     */
    void callback(int code, String msg);
}
