package com.obterex.sdk.account.callback;

import com.obterex.sdk.account.bean.FPUser;

/**
 * Result of a login, switch or bind: the signed-in user, or a failure code.
 */
public interface FPAccountVerifyCallback {
    void onSuccess(FPUser fpUser);

    void onFail(int code);
}
