/*
 * Shows one full-screen video player at a time in a dialog that cannot be cancelled, and tells the
 * listener set by initSDKListener how playback ended. openVideo builds the player view and the
 * dialog, keeps both in static fields and starts playback. When the player finishes, its callback
 * removes the view and, if a listener is set, passes it a JSON string with type, reason,
 * videoName, code and message. closeVideo and the finish callback both go through removeVideoView,
 * which clears the stored view so the next openVideo is accepted.
 */
package com.obterex.sdk.stream_media;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.obterex.sdk.stream_media.bean.OpenVideoMethod;
import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.stream_media.widget.FullScreenDialog;
import com.obterex.sdk.stream_media.widget.SinglePlayerWithJumpView;

import org.json.JSONException;
import org.json.JSONObject;

public class FPStreamMedia {

    private static final String TAG = "FPStreamMedia";
    private static final String GSS_SDK_LISTENER_TYPE_VIDEO_CLOSE_REASON = "videoPlayOnClose";


    /**
     * Non-null while a video is open; openVideo turns away new requests until removeVideoView sets
     * it back to null.
     */
    private static SinglePlayerWithJumpView singlePlayerWithJumpView;
    /**
     * May be null, in which case end-of-playback results are only logged.
     */
    private static GSSLiveListener sGssListener;

    /**
     * The dialog that holds the current player, or null once it has been dismissed.
     */
    private static Dialog sDialog;

    public static void initSDKListener(GSSLiveListener listener) {
        FunLog.i(TAG, "GSSDK::initSDKListener");
        sGssListener = listener;
    }

    public static void openVideo(final Activity activity, final String url, String videoName, boolean isAutoClose, boolean closeEnable) {
        // The booleans become 1/0 flags, matching the int flags of the JSON constructor.
        final OpenVideoMethod method = new OpenVideoMethod(url, isAutoClose ? 1 : 0, closeEnable ? 1 : 0, videoName);
        FunLog.d(TAG, "method_open_video: " + method.toString());
        if (activity == null) {
            FunLog.e("EVENT_GAME_VIDEO_STREAMING", "ERROR: reason - activity is null");
            return;
        }
        // A null or empty url stops here, before any view or dialog exists.
        if (TextUtils.isEmpty(method.getUrl())) {
            FunLog.e("EVENT_GAME_VIDEO_STREAMING", "ERROR: reason - date is null");
            return;
        }
        // A second request while a video is open is logged and dropped; it does not replace the
        // current one.
        if (singlePlayerWithJumpView != null) {
            FunLog.e("EVENT_GAME_VIDEO_STREAMING", "warning: reason - play view not is null");
            return;
        }

        singlePlayerWithJumpView = new SinglePlayerWithJumpView(activity);

        FullScreenDialog dialog = new FullScreenDialog(activity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setContentView(singlePlayerWithJumpView, layoutParams);
        // Clearing sDialog on dismiss stops removeVideoView from dismissing a dialog that is
        // already gone. The dismiss is reported later, so it clears sDialog only while it still
        // holds this dialog, not the next one opened straight away.
        dialog.setOnDismissListener(dialogInterface -> {
            if (sDialog == dialogInterface) {
                sDialog = null;
            }
        });
        // With outside touches and back both disabled, the dialog closes only through the player's
        // finish callback or closeVideo.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        sDialog = dialog;

        // The 1/0 flags become booleans again here by comparing with 1; the lambda runs once the
        // player finishes and gets reason, code and message.
        singlePlayerWithJumpView.showAndPlay(method.getUrl(), method.getCloseEnable() == 1, method.getAutoClose() == 1, (reason, code, message) -> {
            // The view is removed before the listener is told, so a listener that calls openVideo
            // straight away is accepted.
            removeVideoView();

            FunLog.d("EVENT_GAME_VIDEO_STREAMING", "player over:reason_" + reason);
            if (sGssListener != null) {
                JSONObject object = new JSONObject();
                try {
                    object.put("type", GSS_SDK_LISTENER_TYPE_VIDEO_CLOSE_REASON);
                    object.put("reason", reason);
                    object.put("videoName", method.getVideoName());
                    // reason 2: playback error
                    if (reason == 2) {
                        object.put("code", code);
                        object.put("message", message);
                        FunLog.d(TAG, "video play error: " + code + " & " + message);
                    } else {
                        // Any reason other than 2 reports code 0 and message "ok", so reason 1
                        // gives {type, reason:1, videoName, code:0, message:"ok"}.
                        object.put("code", 0);
                        object.put("message", "ok");
                    }
                    sGssListener.sendVideoMessage(object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    FunLog.e("EVENT_GAME_VIDEO_STREAMING", "warning:json_exception_reason_" + e.getMessage());
                }
            }

        });
    }

    public static void closeVideo(final Activity activity) {
        FunLog.w("method_close_video:");
        if (activity == null) {
            FunLog.e("EVENT_GAME_VIDEO_STREAMING", "ERROR:close_video_reason - activity is null");
            return;
        }

        // With no stored view there is nothing to remove, so the dialog is left as it is.
        if (singlePlayerWithJumpView == null) {
            FunLog.e("EVENT_GAME_VIDEO_STREAMING", "warning:close_video_reason - play view is null");
            return;
        }

        removeVideoView();
    }

    /**
     * Detaches the view from its parent, clears the stored view and dismisses the dialog; the
     * dismiss listener then clears sDialog.
     */
    private static void removeVideoView() {
        ViewParent parent = singlePlayerWithJumpView.getParent();
        // The type check also covers a view that has no parent.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(singlePlayerWithJumpView);
        }
        singlePlayerWithJumpView = null;
        if (sDialog != null) {
            sDialog.dismiss();
        }

    }

}
