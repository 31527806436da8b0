package com.obterex.sdk.stream_media.videoplay.engine.player;

/**
 * Base of the players: holds the listener and gives subclasses the notify methods that pass their
 * events on to it.
 */
public abstract class AbstractMediaPlayer implements IMediaPlayer {

    private Listener listener;

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    protected final void notifyOnPrepared() {
        if (listener != null) {
            listener.onPrepared(this);
        }
    }

    protected final void notifyOnCompletion() {
        if (listener != null) {
            listener.onCompletion(this);
        }
    }

    protected final void notifyOnError(int what, String message) {
        if (listener != null) {
            listener.onError(this, what, message);
        }
    }

    protected final void notifyOnVideoSizeChanged(int width, int height, int sarNum, int sarDen) {
        if (listener != null) {
            listener.onVideoSizeChanged(this, width, height, sarNum, sarDen);
        }
    }
}
