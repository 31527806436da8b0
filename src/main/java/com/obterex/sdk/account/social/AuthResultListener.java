package com.obterex.sdk.account.social;

import com.obterex.sdk.account.bean.FPResult;

/**
 * Result of a social sign-in: code 1 with the {@link com.obterex.sdk.account.bean.SocialInfo},
 * 111102 when the player cancelled, 111103 on an error.
 */
public interface AuthResultListener {
    void onResult(FPResult<?> result);
}
