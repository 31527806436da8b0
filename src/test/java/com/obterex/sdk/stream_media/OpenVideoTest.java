package com.obterex.sdk.stream_media;

import android.app.Dialog;
import android.view.View;

import com.obterex.sdk.stream_media.player.CacheUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OpenVideoTest {

    /**
     * Unity opens the server's video: the dialog shows it with the skip button, the player plays it
     * through the cache to the end, and the auto-close sends reason 0.
     */
    @Test
    public void openPlaysThroughCacheAndClosesOnCompletion() throws Exception {
        Videos v = new Videos();
        try {
            Dialog dialog = v.open("/media/intro.ts", true, true);
            assertTrue(dialog.isShowing());
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_jump).getVisibility());
            // Three rounds must be enough to reach the end, since the close message is read right
            // after.
            Videos.play(3);
            JSONObject close = Videos.lastClose();
            assertEquals("videoPlayOnClose", close.getString("type"));
            assertEquals(0, close.getInt("reason"));
            assertEquals("intro", close.getString("videoName"));
            assertEquals(0, close.getInt("code"));
            assertFalse(dialog.isShowing());
            String url = v.server.baseUrl() + "/media/intro.ts";
            // Counts every cached byte of the video URL from offset 0; PreloadTest expects the
            // same 1316 bytes for this file.
            assertEquals(1316, CacheUtil.getSimpleCacheInstance(v.activity).getCachedBytes(url, 0, Long.MAX_VALUE));
        } finally {
            v.server.stop();
        }
    }
}
