package com.obterex.bridge;

import com.obterex.sdk.stream_media.FPStreamMedia;
import com.obterex.sdk.stream_media.GSSLiveListener;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.unity3d.player.UnityPlayer;

public final class FPStreamMediaBridge {

    private static String sGameObjectName;
    private static final String TAG = "[sdk-log-stream-media]";

    /**
     * One shared listener. It forwards each video message unchanged to FPSDKStreamMediaCallback on
     * the game object set last.
     */
    private static final GSSLiveListener sGssLiveListener = new GSSLiveListener() {
        @Override
        public void sendVideoMessage(String msg) {
            FunLog.i(TAG, "[initSDKListener|sendVideoMessage|to-unity] msg: ", msg);
            UnityPlayer.UnitySendMessage(sGameObjectName, "FPSDKStreamMediaCallback", msg);
        }
    };

    /**
     * The listener is only handed to FPStreamMedia here, so no video messages reach Unity until a
     * name is set. Calling again passes the same listener again.
     */
    public static void setGameObject(String name) {
        FunLog.i(TAG, "[setGameObjectName|from-unity]==> ", name);
        sGameObjectName = name;
        FPStreamMedia.initSDKListener(sGssLiveListener);
    }

    /**
     * Runs on the UI thread with Unity's current activity.
     */
    public static void openVideo(String url, String videoName, boolean autoClose, boolean closeEnable) {
        ThreadUtil.runOnUI(() -> FPStreamMedia.openVideo(UnityPlayer.currentActivity, url, videoName, autoClose, closeEnable));
    }

    public static void closeVideo() {
        ThreadUtil.runOnUI(() -> FPStreamMedia.closeVideo(UnityPlayer.currentActivity));
    }
}
