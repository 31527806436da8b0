/*
 * Wraps a player manager in a FrameLayout that shows its video on a centred TextureView. Playback
 * begins in startButtonLogic, which builds a manager from PlayerFactory, registers this view as
 * its listener and initialises it with a PlayerModel for the setUp url. The view's Surface is
 * attached by whichever of the surface and the manager appears second. Player events come back
 * through the Listener methods: a size change re-runs measuring, and completion or errors reach
 * the OnSimpleCallback.
 */
package com.obterex.sdk.stream_media.videoplay.engine.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.stream_media.videoplay.engine.PlayerFactory;
import com.obterex.sdk.stream_media.videoplay.engine.PlayerModel;
import com.obterex.sdk.stream_media.videoplay.engine.manager.BasePlayerManager;
import com.obterex.sdk.stream_media.videoplay.engine.player.IMediaPlayer;

import java.util.HashMap;

/**
 * A simple video view: plays one url with the engine chosen by PlayerFactory and shows it on a
 * TextureView, letterboxed to the video's aspect ratio. Completion and errors go to its
 * {@link OnSimpleCallback}.
 */
public class IGSSimpleVideoView extends FrameLayout implements IMediaPlayer.Listener, TextureView.SurfaceTextureListener {

    /**
     * How playback ended.
     */
    public interface OnSimpleCallback {
        void onError(int errorCode, String error);

        void onComplete();
    }

    private final TextureView textureView;
    private OnSimpleCallback simpleCallback;
    private BasePlayerManager playerManager;
    /**
     * Built from the TextureView's SurfaceTexture; null until that is available and again after it
     * is destroyed.
     */
    private Surface surface;
    private String url;
    /**
     * False while the host activity is paused: a player that gets ready then stays paused.
     */
    private boolean onResume = true;
    private int videoWidth, videoHeight;

    public IGSSimpleVideoView(Context context) {
        this(context, null);
    }

    public IGSSimpleVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        // The texture fills the view until the video size is known; Gravity.CENTER keeps the
        // smaller letterboxed texture centred after that.
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setSimpleCallback(OnSimpleCallback simpleCallback) {
        this.simpleCallback = simpleCallback;
    }

    /**
     * Sets the url that startButtonLogic plays. The engine always plays through its cache, so
     * cacheWithPlay and title change nothing.
     */
    public void setUp(String url, boolean cacheWithPlay, String title) {
        this.url = url;
    }

    /**
     * Starts playing the url from setUp with a new player, unless one is already playing it.
     */
    public void startButtonLogic() {
        // A manager already exists, playing or paused, so a repeated call does not start a second
        // player; release clears the field.
        if (playerManager != null) {
            return;
        }
        FunLog.d("[IGSSimpleVideoView|startButtonLogic] url: {0}", url);
        playerManager = PlayerFactory.getPlayManager();
        // Must come before initVideoPlayer, because the manager passes this listener to its player
        // in initSuccess, just before preparing.
        playerManager.setListener(this);
        Message msg = Message.obtain();
        msg.obj = new PlayerModel(url, new HashMap<String, String>(), false);
        playerManager.initVideoPlayer(getContext(), msg);
        // The surface exists already if the TextureView became available before playback began;
        // otherwise onSurfaceTextureAvailable attaches it later.
        if (surface != null) {
            showDisplay(surface);
        }
        playerManager.start();
    }

    /**
     * Resumes a paused player, or starts one when there is none.
     */
    public void clickStartIcon() {
        if (playerManager == null) {
            startButtonLogic();
        } else {
            playerManager.start();
        }
    }

    public void onVideoPause() {
        if (playerManager != null) {
            playerManager.pause();
        }
    }

    public void release() {
        if (playerManager != null) {
            playerManager.releaseSurface();
            // The surface is let go before the player itself; nulling the field lets
            // clickStartIcon or startButtonLogic build a new manager.
            playerManager.release();
            playerManager = null;
        }
    }

    public void setOnResume(boolean onResume) {
        this.onResume = onResume;
    }

    private void showDisplay(Surface surface) {
        Message msg = Message.obtain();
        msg.obj = surface;
        playerManager.showDisplay(msg);
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // Keeps a player that became ready while the host was paused from playing on; the host
        // clears onResume through setOnResume.
        if (!onResume && playerManager != null) {
            playerManager.pause();
        }
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        if (simpleCallback != null) {
            simpleCallback.onComplete();
        }
    }

    @Override
    public void onError(IMediaPlayer mp, int what, String message) {
        FunLog.e("[IGSSimpleVideoView|onError] {0}: {1}", what, message);
        if (simpleCallback != null) {
            simpleCallback.onError(what, message);
        }
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
        videoWidth = width;
        videoHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Until both sizes are positive, the texture keeps the size super.onMeasure gave it; the
        // check also prevents division by zero below.
        if (videoWidth > 0 && videoHeight > 0 && width > 0 && height > 0) {
            // Fits the video inside the view, keeping its aspect ratio.
            if ((long) videoWidth * height > (long) width * videoHeight) {
                // The video is wider than the view: full width, reduced height. For a 1080×1920
                // view and a 1920×1080 video, 1920·1920 > 1080·1080, so height = 1080·1080/1920 =
                // 607. Long products avoid int overflow.
                height = (int) ((long) width * videoHeight / videoWidth);
            } else {
                // Taller or equal ratio: full height with reduced width; equal ratios keep both
                // sizes unchanged.
                width = (int) ((long) height * videoWidth / videoHeight);
            }
            textureView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (playerManager != null) {
            showDisplay(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (playerManager != null) {
            // Detaches the player before the surface goes; returning true lets the TextureView
            // release its SurfaceTexture.
            showDisplay(null);
        }
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
