package com.obterex.sdk.account.callback;

/**
 * Result of an FPX platform action started through the delegate: code 1 with the FPX user data on
 * success, another code with the server message otherwise.
 */
public interface FPXCallback {
    Object callback(int code, Object data);
}
