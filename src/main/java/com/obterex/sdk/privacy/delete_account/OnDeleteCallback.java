package com.obterex.sdk.privacy.delete_account;

/**
 * Told the result of an account deletion; 1 means the account was deleted.
 */
public interface OnDeleteCallback {
    void onResult(int code);
}
