/*
 * Reports the vertical screen position of the window that belongs to the object Unity keeps in its
 * private mSoftInputDialog field. SetPlayer must run first: it stores the player weakly and opens
 * that field by reflection. GetInputFieldHeight then reads the object from the field and returns
 * the top y of its window, or -1 whenever any piece is missing.
 */
package com.torletia.inputfieldhelper;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public final class Helper {
    /**
     * A weak reference does not keep the player from being collected; once it is cleared,
     * GetInputFieldHeight returns -1.
     */
    private static WeakReference<com.unity3d.player.UnityPlayer> mPlayer = null;
    private static Field unityNativeInputField = null;
    /**
     * A reused x,y buffer for getLocationOnScreen; only index 1 is returned.
     */
    private static final int[] keyBoardPos = new int[2];

    public static void SetPlayer(com.unity3d.player.UnityPlayer player) {
        mPlayer = null;
        unityNativeInputField = null;
        // Both fields are cleared first, so a null player or a failed lookup leaves the helper
        // returning -1.
        if (player == null) return;
        mPlayer = new WeakReference<>(player);
        try {
            unityNativeInputField = player.getClass().getDeclaredField("mSoftInputDialog");
            unityNativeInputField.setAccessible(true);
        } catch (Exception ex) {
            unityNativeInputField = null;
        }
    }

    public static int GetInputFieldHeight() {
        try
        {
            if (mPlayer != null) {
                Activity act;
                com.unity3d.player.UnityPlayer player = mPlayer.get();
                if (player != null && (act = com.unity3d.player.UnityPlayer.currentActivity) != null) {
                    // Multi-window and picture-in-picture return -1; these checks need API N.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                            && (act.isInMultiWindowMode()
                            || act.isInPictureInPictureMode())) return -1;
                    // If the reflective lookup failed, the null field throws here, and the catch
                    // turns that into -1.
                    final com.unity3d.player.i inputField = (com.unity3d.player.i) unityNativeInputField.get(player);
                    if (inputField != null && inputField.isShowing()) {
                        Window window = inputField.getWindow();
                        if (window != null) {
                            View rootView = window.getDecorView();
                            if (rootView != null) {
                                rootView.getLocationOnScreen(keyBoardPos);
                                return keyBoardPos[1];
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) { }
        return -1;
    }
}
