package com.obterex.sdk.account.delegate;

import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.impl.ConstantInternal;

import java.util.Map;

/**
 * The FPX platform's side of the account SDK: the platform implements it and the login and user
 * center pages call it.
 */
public interface FPXDelegate {

    /**
     * Answer of {@link #checkAccountState}: true when the account already has an FPX account (the
     * switch confirm opens), false otherwise (bind role); the map carries "role_nickname" and
     * "role_avatar".
     */
    interface FPXDelegateCallback {
        void onResult(boolean bound, Map<String, String> extra);
    }

    void checkAccountState(FPUser fpUser, FPXDelegateCallback callback);

    /** GUEST signs in as an FPX guest; any other type binds that social account. */
    void login(ConstantInternal.LoginType loginType);

    void logout();

    void accountUpgrade(FPUser fpUser, boolean isSwitchAccount);
}
