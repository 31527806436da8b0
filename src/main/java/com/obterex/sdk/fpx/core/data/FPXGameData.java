package com.obterex.sdk.fpx.core.data;

/**
 * The game's role and server as last reported by enterGame.
 */
public class FPXGameData {
    public String roleId;
    public String roleName;
    public String roleLevel;
    public String serverId;
    public String vipLevel;
    public String serverName;
    public String createTimeTs;
    public String sessionId;
    public String aid;
    public String fpId;
}
