/*
 * Adapts an ExoPlayer SimpleExoPlayer to AbstractMediaPlayer so that callers can drive it through
 * MediaPlayer-style methods. The constructor sets up the player's track selection, bandwidth
 * estimate and buffering. setDataSource turns a Uri into an HLS or progressive source that reads
 * through the CacheUtil disk cache, and prepareAsync attaches the listeners and prepares that
 * source, so a data source has to be set first. Player events go out through the notify methods:
 * ready and first frame report prepared, the end of playback reports completion, and errors pass
 * on the ExoPlayer error type and message.
 */
package com.obterex.sdk.stream_media.player;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.stream_media.videoplay.engine.player.AbstractMediaPlayer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

@SuppressWarnings("all")
public class ExoMediaPlayer extends AbstractMediaPlayer {

    private SimpleExoPlayer exoPlayer;
    private PlayerEventListener eventListener;
    private VideoListener videoListener;
    private MediaSource mediaSource;

    /**
     * Set from onVideoSizeChanged, with the width scaled by the pixel aspect ratio; release sets
     * both back to 0.
     */
    private int videoWidth, videoHeight;

    /**
     * Time of the latest prepareAsync call, used to log how long the first frame took.
     */
    private long prepareTime;
    private int prepareState = 0;

    /**
     * The listeners are created only once; later prepareAsync calls add the same instances again.
     */
    private boolean isInitPlayerListener = false;

    private Context context;

    public ExoMediaPlayer(Context context) {
        this.context = context;
        DefaultRenderersFactory factory = new DefaultRenderersFactory(context);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(context);
        DefaultTrackSelector.Parameters parameters = trackSelector.getParameters();
        DefaultTrackSelector.ParametersBuilder builder = parameters.buildUpon();
        // Video tracks larger than 1080 wide or 1920 high are not chosen by the track selector.
        builder.setMaxVideoSize(1080, 1920);
        DefaultTrackSelector.Parameters newParameters = builder.build();
        trackSelector.setParameters(newParameters);

        // initial bitrate estimate for wifi
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(context).setInitialBitrateEstimate(C.NETWORK_TYPE_WIFI, 5000000L).build();

        // Buffers between 15 s and 50 s of media; playback starts once 1 s is buffered, or 2.5 s
        // after a rebuffer.
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(
                        15000,
                        50000,
                        1000,
                        2500
                )
                .build();

        exoPlayer = new SimpleExoPlayer.Builder(context, factory)
                .setBandwidthMeter(bandwidthMeter)
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl)
                .build();
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        // Uses the surface behind the holder, the same call that setSurface makes.
        exoPlayer.setVideoSurface(sh.getSurface());
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        // The type is inferred from the Uri alone, since the extension passed is null.
        mediaSource = createMediaSource(uri, null);
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        // The headers are not used; the source is built from the Uri just as in the two-argument
        // form.
        mediaSource = createMediaSource(uri, null);
    }

    @Override
    public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        // The path is parsed as a Uri, so a plain file path or an http url goes through the same
        // source building.
        Uri uri = Uri.parse(path);
        mediaSource = createMediaSource(uri, null);
    }

    @Override
    public void setDataSource(FileDescriptor fd) throws IOException, IllegalArgumentException, IllegalStateException {

    }

    @Override
    public String getDataSource() {
        return "";
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        // Adds the listeners on each call: on the first it creates them, and later it adds the
        // ones already made, which release removes.
        if (!isInitPlayerListener) {
            initPlayerListener();
        } else {
            exoPlayer.addListener(eventListener);
            exoPlayer.addVideoListener(videoListener);
        }
        // mediaSource comes from the most recent setDataSource call, so that call has to come
        // first.
        exoPlayer.prepare(mediaSource);
        prepareTime = System.currentTimeMillis();
    }

    @Override
    public void start() throws IllegalStateException {
        // Playback begins as soon as the player is ready; pause clears the same flag rather than
        // stopping.
        exoPlayer.setPlayWhenReady(true);
    }

    @Override
    public void stop() throws IllegalStateException {
        exoPlayer.stop();
    }

    @Override
    public void pause() throws IllegalStateException {
        exoPlayer.setPlayWhenReady(false);
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public boolean isPlaying() {
        return exoPlayer.isPlaying();
    }

    @Override
    public void seekTo(long msec) throws IllegalStateException {
        exoPlayer.seekTo(msec);
    }

    @Override
    public long getCurrentPosition() {
        return exoPlayer.getCurrentPosition();
    }

    @Override
    public long getBufferedPercentage() {
        // ExoPlayer gives this as a whole percentage from 0 to 100.
        return exoPlayer.getBufferedPercentage();
    }

    @Override
    public long getDuration() {
        // ExoPlayer returns C.TIME_UNSET while the duration is not known.
        return exoPlayer.getDuration();
    }

    @Override
    public void release() {
        // The listeners are removed before release so no callbacks arrive from a released player.
        exoPlayer.removeVideoListener(videoListener);
        exoPlayer.removeListener(eventListener);
        exoPlayer.release();

        videoWidth = 0;
        videoHeight = 0;
    }

    @Override
    public void reset() {
        // Passing true also resets the player, which drops the prepared source and its position.
        exoPlayer.stop(true);
    }

    @Override
    public void setLooping(boolean isLoop) {
        // REPEAT_MODE_ONE plays the current item again each time it ends.
        exoPlayer.setRepeatMode(isLoop ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
    }

    @Override
    public boolean isLooping() {
        return false;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public void setAudioStreamType(int streamType) {
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    @Override
    public void setSurface(Surface surface) {
        exoPlayer.setVideoSurface(surface);
    }


    private void initPlayerListener() {
        eventListener = new PlayerEventListener();
        videoListener = new VideoListener() {
            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                // The width is scaled to display width, so 640 with a ratio of 1.5 is reported as
                // 960; the ratio passed on is 1/1 because the scaling is already done.
                videoWidth = (int) (width * pixelWidthHeightRatio);
                videoHeight = height;
                notifyOnVideoSizeChanged((int) (width * pixelWidthHeightRatio), height, 1, 1);
            }

            @Override
            public void onSurfaceSizeChanged(int width, int height) {

            }

            @Override
            public void onRenderedFirstFrame() {
                // STATE_READY also reports prepared, so listeners can hear it more than once for
                // one source. The elapsed time is logged in seconds, so 1500 ms appears as 1.5 s.
                notifyOnPrepared();
                float time = (System.currentTimeMillis() - prepareTime) / 1000f;
                FunLog.d("player", "exoplayer onRenderedFirstFrame time is " + time + " s");

            }
        };
        exoPlayer.addListener(eventListener);
        exoPlayer.addVideoListener(videoListener);
        isInitPlayerListener = true;
    }

    private static final String appName = "ExoMediaPlayer";


    private MediaSource createMediaSource(Uri uri, String extension) {
        // The type comes from the Uri's path, so a .m3u8 path gives HLS and anything unknown gives
        // TYPE_OTHER; DASH or SmoothStreaming urls reach the default case and throw from
        // setDataSource.
        int type = Util.inferContentType(uri, extension);
        // Passing true makes every source built here read through the disk cache.
        DataSource.Factory dataSourceFactory = buildDataSourceFactory(true, uri.toString());
        switch (type) {
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }


    private DataSource.Factory buildDataSourceFactory(boolean useCache, String key) {

        // DefaultDataSourceFactory handles local and content uris itself and sends http urls to
        // the HTTP factory, which sends a user agent built from appName.
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(context, new DefaultHttpDataSourceFactory(Util.getUserAgent(context, appName)));
        if (!useCache) {
            return dataSourceFactory;
        }
        // The cache is fetched once per source, and each data source made from this factory shares
        // it.
        final Cache cache = CacheUtil.getSimpleCacheInstance(context);
        return new DataSource.Factory() {
            @Override
            public DataSource createDataSource() {
                // FLAG_IGNORE_CACHE_ON_ERROR makes a request that hits a cache error read from
                // upstream for the rest of that request.
                return new CacheDataSourceFactory(
                        cache,
                        dataSourceFactory,
                        CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR
                ).createDataSource();
            }
        };
    }

    private class PlayerEventListener implements Player.EventListener {

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
                TrackGroup trackGroup = trackGroups.get(groupIndex);
                for (int index = 0; index < trackGroup.length; index++) {
                    trackGroup.getFormat(index);
                }

            }
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Only READY and ENDED are passed on; IDLE and BUFFERING are ignored.
            switch (playbackState) {
                case Player.STATE_READY:
                    notifyOnPrepared();
                    break;
                case Player.STATE_IDLE:
                    break;
                case Player.STATE_BUFFERING:
                    break;
                case Player.STATE_ENDED:
                    notifyOnCompletion();
                    break;
            }
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // The ExoPlaybackException type is passed as the error code along with its message.
            notifyOnError(error.type, error.getMessage());
        }
    }
}
