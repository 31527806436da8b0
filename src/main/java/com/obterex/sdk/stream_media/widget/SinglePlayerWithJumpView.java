/*
 * Plays one video across this layout and closes it through a callback when the user skips, when
 * playback completes, or when an error occurs while the network is up. init wires the skip button
 * and the player's callback. When the view is hosted in an Activity, init also registers
 * application-wide lifecycle callbacks that pause the player when an activity pauses and restart
 * it after resume. showAndPlay must run first so that autoClose and the callback are set.
 * closePage and onDetachedFromWindow both pause and release the player, and only detach
 * unregisters the lifecycle callbacks.
 */
package com.obterex.sdk.stream_media.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.lifecycle.LifecycleObserver;

import com.obterex.sdk.stream_media.R;
import com.obterex.sdk.stream_media.utils.NetworkUtils;
import com.obterex.sdk.stream_media.videoplay.engine.PlayerFactory;
import com.obterex.sdk.stream_media.videoplay.engine.view.IGSSimpleVideoView;

public class SinglePlayerWithJumpView extends RelativeLayout implements LifecycleObserver {

    /**
     * Set by onActivityPaused and cleared on resume, so onActivityResumed restarts playback only
     * after a real pause.
     */
    private boolean onPaused = false;

    /**
     * Copied from showAndPlay. When false, completion and errors leave the view open, and only the
     * skip button or back key closes it.
     */
    private boolean autoClose;

    private IGSSimpleVideoView videoView;

    private ImageView btnJump;

    /**
     * Null until showAndPlay runs and nulled again on detach, which is why closePage checks it
     * before calling.
     */
    private OnPlayCallback onPlayCallback;

    /**
     * Created only when the context is an Activity; otherwise it stays null and no pause or resume
     * handling happens.
     */
    private MediaStreamActivityLifecycleCallbacks mediaStreamActivityLifecycleCallbacks;

    public SinglePlayerWithJumpView(Context context) {
        super(context);
        init(context);
    }

    public SinglePlayerWithJumpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SinglePlayerWithJumpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Shared by all three constructors, so every instance gets the same layout, button background
     * and callbacks.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.gss_res_gingle_video_with_jump_ayout, this);
        videoView = findViewById(R.id.video_view);
        btnJump = findViewById(R.id.btn_jump);
        btnJump.setBackground(getBgDrawable());
        PlayerFactory.setDefaultExoPlayerManager(getContext());
        // Registration is on the Application, so these callbacks fire for every activity of the
        // app, not only the one hosting this view.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            mediaStreamActivityLifecycleCallbacks = new MediaStreamActivityLifecycleCallbacks();
            activity.getApplication().registerActivityLifecycleCallbacks(mediaStreamActivityLifecycleCallbacks);
        }
        btnJump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip and completion both report error -1 and an empty message; only TYPE_ERROR
                // carries the player's code and text.
                closePage(OnPlayCallback.TYPE_JUMP, -1, "");
            }
        });

        videoView.setSimpleCallback(new IGSSimpleVideoView.OnSimpleCallback() {

            @Override
            public void onError(int errorCode, String error) {
                // Errors while no network is available are ignored, so the view stays open even
                // with autoClose set.
                if (autoClose
                        && NetworkUtils.isNetworkAvailable(getContext())) {
                    closePage(OnPlayCallback.TYPE_ERROR, errorCode, error);
                }
            }

            @Override
            public void onComplete() {
                if (autoClose) {
                    closePage(OnPlayCallback.TYPE_COMPLETED, -1, "");
                }
            }
        });
    }

    public void showAndPlay(String url, boolean showSkip, boolean autoClose, OnPlayCallback onPlayCallback) {
        setVisibility(View.VISIBLE);
        // Taking focus in touch mode lets the key listener below receive the back key, and
        // clickable stops touches from reaching views underneath.
        setFocusableInTouchMode(true);
        requestFocus();
        setClickable(true);
        this.autoClose = autoClose;
        this.onPlayCallback = onPlayCallback;
        btnJump.setVisibility(showSkip ? View.VISIBLE : View.GONE);
        videoView.setUp(url, true, null);
        videoView.startButtonLogic();
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP closes once per press. When showSkip is false, back
                // returns false and the key passes on to the activity.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                        if (showSkip) {
                            closePage(OnPlayCallback.TYPE_JUMP, -1, "");
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * The player is paused and released before the callback runs. The view's visibility is not
     * changed here, so hiding or removing it is up to the receiver.
     */
    private void closePage(int type, int error, final String msg) {
        videoView.onVideoPause();
        videoView.release();
        if (onPlayCallback != null) {
            onPlayCallback.onClose(type, error, msg);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Mirrors closePage but sends no notification. Clearing the callback keeps a late player
        // event from reporting a close after detach.
        videoView.onVideoPause();
        videoView.release();
        onPlayCallback = null;
        Context context = getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.getApplication().unregisterActivityLifecycleCallbacks(mediaStreamActivityLifecycleCallbacks);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Builds a ripple whose mask and content is a filled black oval. Below Lollipop it returns
     * null, leaving the skip button with no background.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected Drawable getBgDrawable() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ColorStateList colorStateList = ColorStateList.valueOf(Color.parseColor("#30FFFFFF"));
            // 创建一个圆形
            OvalShape shape = new OvalShape();
            // 创建一个可绘制容器
            ShapeDrawable shapeDrawable = new ShapeDrawable();
            shapeDrawable.setShape(shape);
            shapeDrawable.getPaint().setColor(Color.parseColor("#000000"));
            shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
            return new RippleDrawable(colorStateList, null, shapeDrawable);
        } else {
            return null;
        }
    }

    /**
     * type is one of the three constants. error is a player code only for TYPE_ERROR and is -1
     * otherwise.
     */
    public interface OnPlayCallback {

        public static final int TYPE_JUMP = 1;
        public static final int TYPE_COMPLETED = 0;
        public static final int TYPE_ERROR = 2;

        void onClose(int type, int error, String msg);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private class MediaStreamActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Restart happens only if a pause came first, and it is posted 300 ms later on this
            // view's handler rather than run at once.
            if (videoView != null && onPaused) {
                SinglePlayerWithJumpView.this.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        videoView.clickStartIcon();
                    }
                }, 300);
            }
            if(videoView!=null){
                videoView.setOnResume(true);
            }
            onPaused = false;
        }

        @Override
        public void onActivityPaused(Activity activity) {

            // The resume flag is cleared before pausing, and onPaused marks that the next resume
            // should restart playback.
            if(videoView!=null){
                videoView.setOnResume(false);
                videoView.onVideoPause();
            }
            onPaused = true;
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

}
