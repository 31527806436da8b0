package com.obterex.sdk.fpx.core.data;

/**
 * In-memory store of the current user and game data. The getters never return null: before a
 * login or enterGame, and after clear, they return empty objects.
 */
public class FPXData {

    private static class InstanceImpl {
        private static final FPXData mInstance = new FPXData();
    }

    public static FPXData getInstance() {
        return InstanceImpl.mInstance;
    }

    private volatile FPXUserData mUserData = new FPXUserData();
    private volatile FPXGameData mGameData = new FPXGameData();

    private FPXData() {
    }

    public FPXUserData getUserData() {
        return mUserData;
    }

    public FPXGameData getGameData() {
        return mGameData;
    }

    public void updateUserData(FPXUserData userData) {
        if (userData != null) {
            mUserData = userData;
        }
    }

    public void updateGameData(FPXGameData gameData) {
        if (gameData != null) {
            mGameData = gameData;
        }
    }

    public void clear() {
        mUserData = new FPXUserData();
        mGameData = new FPXGameData();
    }
}
