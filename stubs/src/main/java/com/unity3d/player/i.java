// Stand-in for the host program's soft-input dialog type (Unity's com.unity3d.player.i), the type of
// UnityPlayer.mSoftInputDialog that com.torletia.inputfieldhelper.Helper reads by reflection.
package com.unity3d.player;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.EditText;

/**
 * Stand-in of the Unity soft-input dialog: a text field at the bottom of the screen.
 */
public class i extends Dialog {

    public i(Context context, String text) {
        super(context);
        EditText field = new EditText(context);
        field.setText(text);
        setContentView(field);
        getWindow().setGravity(Gravity.BOTTOM);
    }
}
