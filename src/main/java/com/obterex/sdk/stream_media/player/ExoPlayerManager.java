/*
 * Adapts an ExoMediaPlayer to the BasePlayerManager interface and adds HLS pre-caching.
 * initVideoPlayer must run first: it creates the player once, loads the PlayerModel's URL, headers
 * and looping flag, and reports through initSuccess. The other playback calls forward to the
 * player and do nothing, or return zero, while it is null. preLoad and stopPreLoad work on a
 * per-URL HlsDownloader kept in CacheUtil, which downloads on a ThreadPoolUtils worker until about
 * 300 KB are cached.
 */
package com.obterex.sdk.stream_media.player;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Message;
import android.view.Surface;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.stream_media.utils.ThreadPoolUtils;
import com.obterex.sdk.stream_media.videoplay.engine.PlayerModel;
import com.obterex.sdk.stream_media.videoplay.engine.manager.BasePlayerManager;
import com.obterex.sdk.stream_media.videoplay.engine.player.IMediaPlayer;
import com.google.android.exoplayer2.offline.Downloader;
import com.google.android.exoplayer2.offline.StreamKey;
import com.google.android.exoplayer2.source.hls.offline.HlsDownloader;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.util.Util;

import java.util.Collections;

public class ExoPlayerManager extends BasePlayerManager {
    private ExoMediaPlayer mediaPlayer;
    private ThreadPoolUtils threadPoolUtils;
    private Context context;
    /**
     * Reflects only the last start, pause or stop call made on this manager, not the player's own
     * state. showDisplay reads this field, while isPlaying() asks the player.
     */
    private boolean isPlaying = false;
    private Surface surface;
    /**
     * Set by release and cleared by initVideoPlayer. It stops surface and mute changes from
     * reaching a released player.
     */
    private boolean release;

    @Override
    public IMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    @Override
    public void initVideoPlayer(Context context, Message msg) {
        this.context = context.getApplicationContext();
        // An existing player is reused, so repeated init calls only reload the source.
        if (mediaPlayer == null) {
            mediaPlayer = new ExoMediaPlayer(this.context);
        }

        if (threadPoolUtils == null) {
            threadPoolUtils = new ThreadPoolUtils(1, 3);
        }

        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        this.release = false;
        // msg.obj must be a PlayerModel. This cast is outside the try, so any other type throws to
        // the caller.
        PlayerModel videoModel = (PlayerModel) msg.obj;
        try {
            mediaPlayer.setDataSource(context, Uri.parse(videoModel.getUrl()), videoModel.getMapHeadData());
            mediaPlayer.setLooping(videoModel.isLooping());
        } catch (Exception e) {
            FunLog.e("VideoManager", "ExoPlayerManager initVideoPlayer error " + e.getMessage());
            e.printStackTrace();
        }

        // Reached even when setting the source failed, because that error is only logged.
        this.initSuccess(videoModel);
    }

    @Override
    public void setSpeed(float speed, boolean isSonic){
    }

    @Override
    public void setSpeedPlaying(float speed, boolean isSonic){
    }

    @Override
    public void showDisplay(Message msg) {
        // A null message object detaches the current surface from a live player.
        if (msg.obj == null && mediaPlayer != null && !this.release) {
            mediaPlayer.setSurface(null);
        }

        if (msg.obj != null) {
            Surface newSurface = (Surface) msg.obj;
            this.surface = newSurface;
            // The new surface is stored even when it is invalid or the player is released, but it
            // is attached only when both checks pass.
            if (mediaPlayer != null && newSurface.isValid() && !this.release) {
                mediaPlayer.setSurface(newSurface);
            }

            // When playback was not running, pause is called after the surface change so the
            // player stays paused.
            if (!this.isPlaying) {
                this.pause();
            }
        }

    }

    @Override
    public void setNeedMute(boolean needMute) {
        try {
            if (mediaPlayer != null && !this.release) {
                if (needMute) {
                    mediaPlayer.setVolume(0.0F, 0.0F);
                } else {
                    mediaPlayer.setVolume(1.0F, 1.0F);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void setVolume(float leftChannel, float rightChannel) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(leftChannel, rightChannel);
        }
    }

    @Override
    public void releaseSurface() {
        // Drops only the stored reference; the player keeps whatever surface it last received.
        if (surface != null) {
            surface = null;
        }
    }

    @Override
    public void release() {
        if (mediaPlayer != null) {
            // The flag is set before the player is released and nulled, and from then on
            // isReleased reports true.
            this.release = true;
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public int getBufferedPercentage() {
        if (mediaPlayer == null) {
            return 0;
        }
        return (int) mediaPlayer.getBufferedPercentage();
    }

    @Override
    public long getNetSpeed() {
        // ExoMediaPlayer reports no network speed.
        return 0;
    }

    @Override
    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            isPlaying = true;
        }
    }

    @Override
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            isPlaying = false;
        }
    }

    @Override
    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            isPlaying = false;
        }
    }

    @Override
    public int getVideoWidth() {
        return mediaPlayer != null ? mediaPlayer.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return mediaPlayer != null ? mediaPlayer.getVideoHeight() : 0;
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public void seekTo(long time) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(time);
        }

    }

    @Override
    public long getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0L;
    }

    @Override
    public long getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0L;
    }


    /**
     * Builds an HTTP source with an ExoPlayer user agent, wraps it in a default data source and
     * pairs it with the shared cache from CacheUtil. doCache then runs on a worker, so the
     * caller's thread does not block on the download.
     */
    @Override
    public void preLoad(Context context, final String url) {
        String userAgent = Util.getUserAgent(context, "ExoMediaPlayer");
        DefaultHttpDataSourceFactory httpDataSourceFactory = new DefaultHttpDataSourceFactory(userAgent);
        final DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, httpDataSourceFactory);
        final Cache cache = CacheUtil.getSimpleCacheInstance(context);
        // The pool is also created here, so preLoad works before initVideoPlayer has run.
        if (threadPoolUtils == null) {
            threadPoolUtils = new ThreadPoolUtils(1, 3);
        }

        threadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                doCache(url, cache, dataSourceFactory);
            }
        });
    }

    @Override
    public void stopPreLoad(String url) {
        // Cancels an active pre-cache for this URL and removes it from CacheUtil, so a later
        // preLoad builds a new downloader.
        HlsDownloader exoPlayerDownloader = CacheUtil.getHlsDownloader(url);
        if (exoPlayerDownloader != null) {
            exoPlayerDownloader.cancel();
            CacheUtil.removeHlsDownloader(url);
        }
    }

    @Override
    public boolean isReleased() {
        return mediaPlayer == null;
    }

    /**
     * Hls only; stops once about 300 KB are cached.
     */
    private void doCache(final String url, Cache cache, final DefaultDataSourceFactory dataSourceFactory) {
        // Reuses a downloader already registered for this URL; otherwise it creates one that reads
        // through the cache and registers it.
        HlsDownloader exoPlayerDownloader = CacheUtil.getHlsDownloader(url);
        if (exoPlayerDownloader == null) {
            // A single StreamKey(0, 0) limits the download to that one stream.
            StreamKey streamKey = new StreamKey(0, 0);
            exoPlayerDownloader = new HlsDownloader(Uri.parse(url), Collections.singletonList(streamKey), new CacheDataSource.Factory().setCache(cache).setUpstreamDataSourceFactory(dataSourceFactory));
            CacheUtil.addHlsDownloader(url, exoPlayerDownloader);
        }
        final HlsDownloader downloader = exoPlayerDownloader;
        try {
            // download blocks this worker thread until it ends, is cancelled or fails. A failure
            // lands in the catch and is only printed.
            downloader.download(new Downloader.ProgressListener() {
                @Override
                public void onProgress(long contentLength, long bytesDownloaded, float percentDownloaded) {
                    // Progress is compared in whole kilobytes against 307200 / 1024 = 300. For
                    // example, 310000 bytes gives 302 and cancels the download, while 300000 bytes
                    // gives 292 and the download continues.
                    long cacheSize = bytesDownloaded / 1024;
                    if (cacheSize >= (307200L / 1024)) {
                        FunLog.i("videoManager", "preLoad finish " + cacheSize);
                        downloader.cancel();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



}
