package com.obterex.sdk.account.view.user_center.item;

import com.obterex.sdk.account.impl.ConstantInternal;

/**
 * One row of the account manager: a way to sign in and the name bound to it (empty when none).
 */
public class AccountData {

    public final ConstantInternal.LoginType loginType;
    public final String displayName;

    public AccountData(ConstantInternal.LoginType loginType, String displayName) {
        this.loginType = loginType;
        this.displayName = displayName;
    }
}
