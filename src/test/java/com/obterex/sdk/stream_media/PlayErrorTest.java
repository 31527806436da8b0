package com.obterex.sdk.stream_media;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.obterex.bridge.FPStreamMediaBridge;
import com.obterex.sdk.TestGame;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayErrorTest {

    /**
     * A video the server does not have fails to load (after the player's retries): with a network
     * the view closes with reason 2 and the player's error; without one it stays open and Unity is
     * told nothing.
     */
    @Test
    public void errorClosesOnlyWithNetwork() throws Exception {
        Videos v = new Videos();
        try {
            Dialog dialog = v.open("/media/missing.ts", true, true);
            Videos.play(12);
            assertFalse(dialog.isShowing());
            JSONObject close = Videos.lastClose();
            assertEquals(2, close.getInt("reason"));
            assertEquals(0, close.getInt("code"));
            assertEquals("Source error", close.getString("message"));

            ConnectivityManager cm = (ConnectivityManager) v.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(null);
            dialog = v.open("/media/missing.ts", true, true);
            Videos.play(12);
            assertTrue(dialog.isShowing());
            assertEquals(1, Videos.closes());
            FPStreamMediaBridge.closeVideo();
            TestGame.idle();
            assertFalse(dialog.isShowing());
        } finally {
            v.server.stop();
        }
    }
}
