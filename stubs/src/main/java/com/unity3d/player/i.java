// Stand-in for the host program's soft-input dialog type (Unity's com.unity3d.player.i), the type of
// UnityPlayer.mSoftInputDialog that com.torletia.inputfieldhelper.Helper reads by reflection.
package com.unity3d.player;

import android.app.Dialog;
import android.content.Context;

/**
 * Stand-in of the Unity soft-input dialog.
 */
public class i extends Dialog {

    public i(Context context) {
        super(context);
    }
}
