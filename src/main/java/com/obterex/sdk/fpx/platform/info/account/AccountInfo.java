package com.obterex.sdk.fpx.platform.info.account;

/**
 * The ObteRex account that an FPX request speaks for: its user id (fp_uid) and the session key the
 * account server issued to it.
 */
public class AccountInfo {
    public String userId;
    public String token;
}
