package com.obterex.sdk.fpx.core.base;

import android.app.Activity;

import com.milavia.sdk.base.FunSdk;

/**
 * Knows the game's activity, registered when the game inits the SDK, and the activity on top,
 * which the base layer tracks through the activity lifecycle. Either may be null before init.
 */
public class ActivityStackManager {

    private static class InstanceImpl {
        private static final ActivityStackManager mInstance = new ActivityStackManager();
    }

    public static ActivityStackManager getInstance() {
        return InstanceImpl.mInstance;
    }

    private Activity mGameActivity;

    private ActivityStackManager() {
    }

    public void setGameActivity(Activity activity) {
        mGameActivity = activity;
    }

    public Activity getGameActivity() {
        return mGameActivity;
    }

    public Activity getTopActivity() {
        return FunSdk.getActivity();
    }
}
