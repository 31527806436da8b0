package com.obterex.sdk.account.callback;

/**
 * Called when the player asks to delete the account from the user center.
 */
public interface FPAccountDeleteCallback {
    void onDeleteAccount();
}
