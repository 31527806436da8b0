package com.obterex.sdk.stream_media.player;

import android.app.Application;

import com.obterex.sdk.stream_media.Videos;
import com.obterex.stubs.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PreloadTest {

    /**
     * Preloading an HLS playlist caches its segment in the player's cache in the background, and
     * stopPreLoad forgets the preload.
     */
    @Test
    public void preloadCachesSegment() throws Exception {
        StandInServer server = Videos.startServer();
        try {
            Application app = RuntimeEnvironment.getApplication();
            String playlist = server.baseUrl() + "/media/intro.m3u8";
            ExoPlayerManager manager = new ExoPlayerManager();
            manager.preLoad(app, playlist);
            String segment = server.baseUrl() + "/media/intro.ts";
            // Polls at most 50 times for 100 ms, about 5 s; the cache is keyed by the segment URL,
            // not the playlist's.
            for (int i = 0; i < 50 && CacheUtil.getSimpleCacheInstance(app).getCachedBytes(segment, 0, Long.MAX_VALUE) < 1316; i++) {
                Thread.sleep(100);
            }
            assertEquals(1316, CacheUtil.getSimpleCacheInstance(app).getCachedBytes(segment, 0, Long.MAX_VALUE));
            // The downloader is looked up by the playlist URL passed to preLoad, and it must be
            // gone after stopPreLoad.
            assertNotNull(CacheUtil.getHlsDownloader(playlist));
            manager.stopPreLoad(playlist);
            assertNull(CacheUtil.getHlsDownloader(playlist));
        } finally {
            server.stop();
        }
    }
}
