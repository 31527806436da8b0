package com.obterex.sdk.fpx.core.data;

/**
 * The logged-in FPX account. loginData is the JSON text reported to the game on login.
 */
public class FPXUserData {
    public String accountId;
    public String userId;
    public String ticket;
    public String loginData;
    public long userIdCreateTs;
    public String fpIdList;
    public String currentFpId;
    public boolean isNew;
    public String sessionKey;
    public boolean isFormal;
    public long deleteAccountTimeDown;
}
