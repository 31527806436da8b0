package com.obterex.sdk.stream_media.videoplay.engine;

import android.content.Context;

import com.obterex.sdk.stream_media.player.ExoPlayerManager;
import com.obterex.sdk.stream_media.videoplay.engine.manager.BasePlayerManager;

/**
 * Chooses the player engine that video views create their manager from.
 */
public class PlayerFactory {

    private static Class<? extends BasePlayerManager> sPlayManager;

    /**
     * Makes ExoPlayerManager (ExoPlayer) the engine. The context is not kept: the manager takes the
     * application context when it starts a video.
     */
    public static void setDefaultExoPlayerManager(Context context) {
        sPlayManager = ExoPlayerManager.class;
    }

    /**
     * A new manager of the chosen engine, ExoPlayerManager when none was chosen.
     */
    public static BasePlayerManager getPlayManager() {
        if (sPlayManager == null) {
            sPlayManager = ExoPlayerManager.class;
        }
        try {
            return sPlayManager.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + sPlayManager, e);
        }
    }
}
