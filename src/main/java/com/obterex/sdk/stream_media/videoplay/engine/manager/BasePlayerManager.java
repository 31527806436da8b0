package com.obterex.sdk.stream_media.videoplay.engine.manager;

import android.content.Context;
import android.os.Message;

import com.obterex.sdk.stream_media.videoplay.engine.PlayerModel;
import com.obterex.sdk.stream_media.videoplay.engine.player.IMediaPlayer;

/**
 * One engine's player behind the calls a video view makes. A view sets its listener, then calls
 * initVideoPlayer with a message whose obj is a {@link PlayerModel}; the manager calls
 * {@link #initSuccess(PlayerModel)} once its player has the source, which starts preparing it.
 */
public abstract class BasePlayerManager {

    private IMediaPlayer.Listener listener;

    /**
     * The listener that the player gets when it starts preparing.
     */
    public void setListener(IMediaPlayer.Listener listener) {
        this.listener = listener;
    }

    /**
     * Hands the listener to the player and prepares it asynchronously.
     */
    protected void initSuccess(PlayerModel model) {
        IMediaPlayer player = getMediaPlayer();
        if (player != null) {
            player.setListener(listener);
            player.prepareAsync();
        }
    }

    public abstract IMediaPlayer getMediaPlayer();

    public abstract void initVideoPlayer(Context context, Message msg);

    public abstract void setSpeed(float speed, boolean isSonic);

    public abstract void setSpeedPlaying(float speed, boolean isSonic);

    /**
     * msg.obj is the Surface to show the video on, or null to detach it.
     */
    public abstract void showDisplay(Message msg);

    public abstract void setNeedMute(boolean needMute);

    public abstract void setVolume(float leftChannel, float rightChannel);

    public abstract void releaseSurface();

    public abstract void release();

    public abstract int getBufferedPercentage();

    public abstract long getNetSpeed();

    public abstract void start();

    public abstract void stop();

    public abstract void pause();

    public abstract int getVideoWidth();

    public abstract int getVideoHeight();

    public abstract boolean isPlaying();

    public abstract void seekTo(long time);

    public abstract long getCurrentPosition();

    public abstract long getDuration();

    /**
     * Starts caching the start of url in the background, before it is played.
     */
    public abstract void preLoad(Context context, String url);

    public abstract void stopPreLoad(String url);

    public abstract boolean isReleased();
}
