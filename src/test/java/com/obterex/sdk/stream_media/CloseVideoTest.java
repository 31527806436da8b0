package com.obterex.sdk.stream_media;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;

import com.obterex.bridge.FPStreamMediaBridge;
import com.obterex.sdk.TestGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CloseVideoTest {

    /**
     * Without auto-close the video stays open after its end; skip and Back close it with reason 1.
     * A video opened straight after a close closes as well. Without skip, Back does nothing and only
     * Unity's closeVideo closes it, telling Unity nothing.
     */
    @Test
    public void skipBackAndCloseVideo() throws Exception {
        Videos v = new Videos();
        try {
            Dialog dialog = v.open("/media/intro.ts", false, true);
            Videos.play(3);
            assertTrue(dialog.isShowing());
            assertEquals(0, Videos.closes());
            dialog.findViewById(R.id.btn_jump).performClick();
            assertFalse(dialog.isShowing());
            assertEquals(1, Videos.lastClose().getInt("reason"));

            dialog = v.open("/media/intro.ts", false, true);
            TestGame.idle();
            back(dialog);
            assertFalse(dialog.isShowing());
            assertEquals(2, Videos.closes());
            assertEquals(1, Videos.lastClose().getInt("reason"));

            dialog = v.open("/media/intro.ts", false, false);
            assertEquals(View.GONE, dialog.findViewById(R.id.btn_jump).getVisibility());
            TestGame.idle();
            back(dialog);
            assertTrue(dialog.isShowing());
            FPStreamMediaBridge.closeVideo();
            TestGame.idle();
            assertFalse(dialog.isShowing());
            assertEquals(2, Videos.closes());
        } finally {
            v.server.stop();
        }
    }

    /** Back as the user presses it: down and up, to the focused view of the laid-out dialog. */
    private static void back(Dialog dialog) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
