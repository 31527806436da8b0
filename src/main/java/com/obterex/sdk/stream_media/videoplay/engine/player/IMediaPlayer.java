/*
 * Declares the player contract that the engine managers drive: a MediaPlayer-like lifecycle of
 * data source, asynchronous prepare, start, pause, seek, stop and release, plus surface and volume
 * setters. Events flow back through the single Listener set on the player. BasePlayerManager hands
 * the view's listener to the player just before prepareAsync, and AbstractMediaPlayer forwards its
 * notify calls to it only while one is set.
 */
package com.obterex.sdk.stream_media.videoplay.engine.player;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

/**
 * A media player in the style of android.media.MediaPlayer, whose events go to one {@link Listener}.
 */
public interface IMediaPlayer {

    /**
     * Player events; each is called on the thread the player reports on (the main thread).
     */
    interface Listener {
        void onPrepared(IMediaPlayer mp);

        void onCompletion(IMediaPlayer mp);

        void onError(IMediaPlayer mp, int what, String message);

        /**
         * The simple video view sizes its texture from width and height alone; the two last values
         * are passed along but not used there.
         */
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen);
    }

    /**
     * One listener per player: in AbstractMediaPlayer a later call replaces the earlier one, and
     * null turns every notify call into a no-op.
     */
    void setListener(Listener listener);

    void setDisplay(SurfaceHolder sh);

    void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    void setDataSource(FileDescriptor fd) throws IOException, IllegalArgumentException, IllegalStateException;

    String getDataSource();

    void prepareAsync() throws IllegalStateException;

    void start() throws IllegalStateException;

    void stop() throws IllegalStateException;

    void pause() throws IllegalStateException;

    int getVideoWidth();

    int getVideoHeight();

    boolean isPlaying();

    void seekTo(long msec) throws IllegalStateException;

    long getCurrentPosition();

    long getBufferedPercentage();

    long getDuration();

    void release();

    void reset();

    void setLooping(boolean looping);

    boolean isLooping();

    void setVolume(float leftVolume, float rightVolume);

    int getAudioSessionId();

    void setAudioStreamType(int streamType);

    void setScreenOnWhilePlaying(boolean screenOn);

    void setSurface(Surface surface);
}
