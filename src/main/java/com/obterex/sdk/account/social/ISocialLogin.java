package com.obterex.sdk.account.social;

import com.obterex.sdk.account.impl.ConstantInternal;

import org.json.JSONObject;

/**
 * A social sign-in (Google, Facebook, ...) that {@link SocialFactory} finds by name and registers
 * for its login type.
 */
public interface ISocialLogin {

    ConstantInternal.LoginType loginType();

    /** Takes the helper's config (e.g. {"clientId": ...}); throws when it cannot be used. */
    void init(JSONObject config) throws Exception;

    /** Signs the player in; the result reaches the listener. */
    void auth(AuthResultListener listener);

    void logout();
}
