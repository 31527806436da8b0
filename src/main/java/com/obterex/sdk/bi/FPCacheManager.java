package com.obterex.sdk.bi;

/**
 * Holds the signed-in user's and the game role's fields that go into the P1 properties of each
 * event. Empty until the platform reports them.
 */
public class FPCacheManager {

    private volatile String fpid = "";
    private volatile long userCreateTimeTs;
    private volatile String gameUid = "";
    private volatile String gameUidCreateTs = "";
    private volatile String level = "";
    private volatile String vipLevel = "";
    private volatile String aid = "";
    private volatile String gameServerId = "";

    public static FPCacheManager getInstance() {
        return InstanceImpl.mInstance;
    }

    public void setUserInfo(String fpid, long userCreateTimeTs) {
        this.fpid = fpid;
        this.userCreateTimeTs = userCreateTimeTs;
    }

    public void setGameInfo(String gameUid, String gameUidCreateTs, String level, String vipLevel,
                            String aid, String gameServerId) {
        this.gameUid = gameUid;
        this.gameUidCreateTs = gameUidCreateTs;
        this.level = level;
        this.vipLevel = vipLevel;
        this.aid = aid;
        this.gameServerId = gameServerId;
    }

    /**
     * Forgets the user and the role, as after a logout or an account switch.
     */
    public void clear() {
        setUserInfo("", 0);
        setGameInfo("", "", "", "", "", "");
    }

    public String getFpid() {
        return fpid;
    }

    public long getUserCreateTimeTs() {
        return userCreateTimeTs;
    }

    public String getGameUid() {
        return gameUid;
    }

    public String getGameUidCreateTs() {
        return gameUidCreateTs;
    }

    public String getLevel() {
        return level;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public String getAid() {
        return aid;
    }

    public String getGameServerId() {
        return gameServerId;
    }

    private static class InstanceImpl {
        private InstanceImpl() {
        }

        static final FPCacheManager mInstance = new FPCacheManager();
    }
}
