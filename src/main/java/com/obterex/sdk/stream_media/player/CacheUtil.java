/*
 * Keeps one shared ExoPlayer disk cache in the app's files directory and a map of HLS downloaders
 * keyed by string. getSimpleCacheInstance creates the cache on its first call, and ExoMediaPlayer
 * asks for it whenever it builds a cached data source. The downloader map is filled and read
 * through the static add, get and remove methods. stopPreLoad cancels the downloader stored for a
 * url and takes it out of the map.
 */
package com.obterex.sdk.stream_media.player;

import android.content.Context;

import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.source.hls.offline.HlsDownloader;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CacheUtil {

    private static SimpleCache sDownloadCache;
    /**
     * Folder name of the cache; it only matters before the first getSimpleCacheInstance call
     * creates the cache.
     */
    public static String VIDEO = "video";
    private static Map<String, HlsDownloader> preLoadMap = new HashMap<>();

    public CacheUtil() {
    }

    public static File getMediaCacheFile(Context context, String folderName) {
        // Makes the folder and its parents when missing, and returns the File in either case.
        String path = context.getFilesDir().getAbsolutePath() + File.separator + folderName;
        File dirFile = new File(path);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        return dirFile;
    }

    public static SimpleCache getSimpleCacheInstance(Context context) {
        if (sDownloadCache == null) {
            // The cap is 1024 * 1024 * 1024 bytes, which is 1 GiB; least recently used entries are
            // evicted above it. The context is used only by the call that creates the cache.
            sDownloadCache = new SimpleCache(getMediaCacheFile(context, VIDEO), new LeastRecentlyUsedCacheEvictor(1024L * 1024L * 1024L), new ExoDatabaseProvider(context));
        }
        return sDownloadCache;
    }

    public static HlsDownloader getHlsDownloader(String key) {
        return preLoadMap.get(key);
    }

    public static void removeHlsDownloader(String key) {
        preLoadMap.remove(key);
    }

    public static void addHlsDownloader(String key, HlsDownloader downloader) {
        preLoadMap.put(key, downloader);
    }

    /**
     * A url with no stored downloader leaves the map unchanged.
     */
    public void stopPreLoad(String url) {
        HlsDownloader hlsDownloader = getHlsDownloader(url);
        if (hlsDownloader != null) {
            hlsDownloader.cancel();
            removeHlsDownloader(url);
        }
    }

}
