// Stand-in for the host program's player view (Unity's com.unity3d.player.UnityPlayer): only the
// members the SDK's Unity bridges use. UnitySendMessage prints and records what it is sent; the
// soft-input dialog shows while a text field is edited.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in of the Unity player: holds the current activity and receives the messages sent to the game.
 */
public class UnityPlayer extends FrameLayout {

    /** The game's activity; set by whoever plays the game. */
    public static Activity currentActivity;

    /** Every message sent to the game, in order, as {gameObject, method, message}. */
    public static final List<String[]> sentMessages = Collections.synchronizedList(new ArrayList<String[]>());

    /** Read by reflection (com.torletia.inputfieldhelper.Helper). */
    private i mSoftInputDialog;

    public UnityPlayer(Context context) {
        super(context);
    }

    /** Shows the soft-input dialog with the field's text, as Unity does when a text field is edited. */
    public void showSoftInput(String text) {
        mSoftInputDialog = new i(getContext(), text);
        mSoftInputDialog.show();
    }

    /** Closes the soft-input dialog, as Unity does when editing ends. */
    public void hideSoftInput() {
        if (mSoftInputDialog != null) {
            mSoftInputDialog.dismiss();
            mSoftInputDialog = null;
        }
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + ": " + message);
        sentMessages.add(new String[]{gameObject, method, message});
    }
}
