/*
 * Plays a VideoContentItem with ExoPlayer inside the activity's player view, can wrap the stream
 * in IMA ads, and reports playback to the activity and to an IVideoTracking. setupVideo stores the
 * item, play builds a fresh player, media source and position timer in playStream, and stop
 * releases them. This object is the player's event listener and turns state changes and errors
 * into string events sent through the activity, with failures also stored under "LastVideoError"
 * via StorageBridge. A 100 ms timer on the main looper copies position, duration and ad status
 * into fields that the getters return, so those values can trail the player by one tick.
 */
package com.quatano.common.android.media;

import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.ExoMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.quatano.common.android.MekBaseActivity;
import com.quatano.common.android.bridge.StorageBridge;
import com.quatano.common.android.businessobjects.media.VideoContentItem;
import com.quatano.common.android.managers.ClientManager;
import com.quatano.common.android.media.ui.TestModeTextView;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Objects;
import java.util.UUID;

/**
 * This class represents the main player. It's use the android OpenSource ExoPlayer.
 *
 */
@SuppressWarnings("unused")
public class VideoPlayer implements IPlayer, Player.EventListener {

    /** Factory for cookies */
    private static final CookieManager DEFAULT_COOKIE_MANAGER;
    static {
        // Shared by all instances, and playStream installs it as the process-wide default cookie
        // handler. Cookies are accepted from any host.
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
    }

    /** The tag for use in logs. */
    private static final String TAG = VideoPlayer.class.getSimpleName();

    /** Video player view which is placed in video layout. */
    private PlayerView view;

    /** The current debug view helper */
    private TestModeTextView debugViewHelper;

    /** ExoPlayer */
    private SimpleExoPlayer exoPlayer;

    /** Handler for the position timer. */
    private Handler handler;

    /** Current video content item */
    private VideoContentItem videoContentItem;

    /** Current playing status */
    private boolean isPlaying;

    /** Old volume value */
    private float lastVolumeValue;

    /** Current video tracking */
    private IVideoTracking videoTracking;

    /** Current activity */
    private MekBaseActivity activity;

    /** Show debug video log */
    private boolean logStream;

    /** Current video is a live stream */
    private boolean isLiveStream;

    /** Current position of the video */
    private int position = 0;

    /** Current duration of the video */
    private int duration = 0;

    /** Current adplaying status */
    private boolean adPlaying = false;

    /* The SDK Ad Loader and Videoplayer for Google Ads */
    private ImaAdsLoader imaAdsLoader;

    //--- GETTER ---//
    /** Returns the current ImaAdsLoader */
    public ImaAdsLoader getImaAdsLoader() {
        return imaAdsLoader;
    }

    /** Sets the current ImaAdsLoader */
    protected void setImaAdsLoader(ImaAdsLoader imaAdsLoader) {
        // playStream stores the loader here, and stop and STATE_ENDED release it.
        this.imaAdsLoader = imaAdsLoader;
    }

    //--- LISTENER ---//
    /**
     * Returns the VideoTracking
     *
     * @return VideoTracking
     */
    @Override
    public IVideoTracking getVideoTracking() {
        return videoTracking;
    }

    /**
     * Sets the VideoTracking
     *
     * @param videoTracking The VideoTracking Object
     */
    @Override
    public void setVideoTracking(IVideoTracking videoTracking) {
        this.videoTracking = videoTracking;
    }

    /**
     * Creates an empty VideoContentItem when none is set, so the encoding type can be set before
     * setupVideo. A later setupVideo(VideoContentItem) replaces the whole item and drops this
     * value.
     */
    public void setEncodingType(String value) {
        if (this.videoContentItem == null) {
            this.videoContentItem = new VideoContentItem();
        }
        this.videoContentItem.setEncodingType(value);
    }

    @Override
    public void setPlayerActivity(MekBaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Setter is a live stream
     *
     * @param isLive true/false
     */
    @Override
    public void setLiveStream(boolean isLive) {
        // playStream overwrites this with the item's isLivestream flag, so a value set here lasts
        // only until the next play.
        this.isLiveStream = isLive;
    }

    @Override
    @Deprecated()
    public void setupVideo(String videoUrl, Integer playTime) {
        // Writes into the existing item, so setupVideo(VideoContentItem) or setEncodingType must
        // have created one first.
        this.videoContentItem.setMediaUrl(videoUrl);
        this.videoContentItem.setStartTime(playTime);
    }

    @Override
    public void setupVideo(VideoContentItem videoContentItem) {
        // Only stores the item, and nothing is built or played until play is called.
        this.videoContentItem = videoContentItem;
    }

    @Override
    public void play() {
        // Each call builds a new player, media source and timer from the stored item.
        playStream(videoContentItem);
    }

    @Override
    public void stop() {
        // After the release, exoPlayer is set to null, so seekTo, pause, mute and the other
        // null-checking calls do nothing until the next play. Content tracking is ended only when
        // a player existed.
        if (exoPlayer != null) {
            exoPlayer.release();
            if (imaAdsLoader != null) {
                imaAdsLoader.release();
            }
            if (videoTracking != null) {
                videoTracking.endTracking();
            }
            exoPlayer = null;
            isPlaying = false;
        }
        if (handler != null) {
            // Removing the runnable stops the self-rescheduling position timer, which would
            // otherwise keep firing every 100 ms.
            handler.removeCallbacks(timeChanged);
        }
        if (debugViewHelper != null) {
            debugViewHelper.stop();
        }
        if (view != null && view.getVideoSurfaceView() != null) {
            // Only the video surface is hidden, and the PlayerView keeps its own visibility, which
            // hideVideo controls.
            view.getVideoSurfaceView().setVisibility(View.GONE);
        }
    }

    /**
     * Get the current video playing position
     *
     * @return int position
     */
    @Override
    public int getPosition() {
        // Returns the last value the timer copied, in milliseconds, not a live read from the
        // player. It keeps that value after stop.
        return position;
    }

    /**
     * Get the duration of the video
     *
     * @return int duration
     */
    @Override
    public int getDuration() {
        return duration;
    }

    /**
     * returns ad status
     *
     * @return true or false
     */
    @Override
    public boolean isAdPlaying() {
        // The timer refreshes this only when the activity uses the IMA extension, and otherwise it
        // stays false.
        return adPlaying;
    }

    /**
     * Set the position to the new given position
     *
     * @param position The new position.
     */
    @Override
    public void seekTo(int position) {
        if (exoPlayer != null) {
            exoPlayer.seekTo(position);
        }
    }

    /**
     * Pause the video.
     */
    @Override
    public void pause() {
        // Only a playing player is paused and reported, so repeated pause calls send one
        // pauseTracking. isPlaying is cleared in every case.
        if (exoPlayer != null && isPlaying) {
            exoPlayer.setPlayWhenReady(false);
            if (videoTracking != null) {
                this.videoTracking.pauseTracking();
            }
        }
        isPlaying = false;
    }

    /**
     * Resume the video.
     */
    @Override
    public void resume() {
        if (exoPlayer != null) {
            // Unlike pause, there is no isPlaying check, so resumeTracking is sent on every call
            // while a player exists.
            exoPlayer.setPlayWhenReady(true);

            if (videoTracking != null) {
                this.videoTracking.resumeTracking();
            }
        }
        isPlaying = true;
    }

    /**
     * Hide the video.
     */
    @Override
    public void hideVideo() {
        if (view != null) {
            // INVISIBLE keeps the view's layout space, unlike the GONE that stop sets on the
            // surface.
            view.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showVideo() {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Check if the video is playing.
     *
     * @return true if the video is playing.
     */
    @Override
    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * Set the full screen view.
     */
    @Override
    public void setFullView() {
        if (view == null) return;
        ViewGroup.LayoutParams layout = view.getLayoutParams();
        // Both variables hold the same LayoutParams object, so margins set on mlp are applied by
        // setLayoutParams(layout). The cast requires the parent to supply MarginLayoutParams.
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Uses a fixed 1920x1080 size with zero margins, whatever the display's real size.
        layout.width = 1920;
        layout.height = 1080;
        mlp.setMargins(0, 0 ,0 ,0);
        view.setLayoutParams(layout);
    }

    /**
     * Sets the boxView
     *
     * @param currentResolution Current set quality
     * @param left              left width of video player box
     * @param top               top height of video player box
     * @param right             right width of video player box
     * @param bottom            bottom height of video player box
     * @param width             actual width of video player box
     * @param height            actual height of video player box
     */
    @Override
    public void setBoxView(String currentResolution, int left, int top, int right, int bottom, int width, int height) {
        if (view == null) return;
        ViewGroup.LayoutParams layout = view.getLayoutParams();
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        Point realSize = new Point();
        // Needs the activity to be set, and reads the display size in pixels for the scaling
        // checks below.
        activity.getWindowManager().getDefaultDisplay().getSize(realSize);
        // Box values given for 720p are scaled by 1.5 on a 1080-high display. For example, left
        // 100 and width 640 become 150 and 960.
        if (currentResolution.equals("720p") && realSize.y == 1080) {
            left = (int) (left * 1.5);
            top = (int) (top * 1.5);
            width = (int) (width * 1.5);
            height = (int) (height * 1.5);
            right = (int) (right * 1.5);
            bottom = (int) (bottom * 1.5);
        }
        // In the reverse case, 1080p values shrink by 1.5 on a 720-high display, so width 1920
        // becomes 1280, and each cast truncates, so 101 becomes 67. Other resolution and display
        // pairs pass through unscaled.
        if (currentResolution.equals("1080p") && realSize.y == 720) {
            left = (int) (left / 1.5);
            top = (int) (top / 1.5);
            width = (int) (width / 1.5);
            height = (int) (height / 1.5);
            right = (int) (right / 1.5);
            bottom = (int) (bottom / 1.5);
        }

        layout.width = width;
        layout.height = height;
        mlp.setMargins(left, top, right, bottom);
        view.setLayoutParams(layout);
    }

    /**
     * Set a bool if a log should used
     *
     * @param value if log should used or not
     */
    @Override
    public void setStreamLog(Boolean value) {
        // Unboxing a null Boolean here throws NullPointerException. The flag is read only in
        // showTestModeView, so it takes effect at the next play.
        logStream = value;
    }

    /**
     * Mute ExoPlayer for managed mode
     */
    @Override
    public void mute() {
        if (exoPlayer != null) {
            float volume = exoPlayer.getVolume();

            // Saves only a volume above zero, so a second mute at volume 0 keeps the earlier
            // level. For example, 0.8 stays saved.
            if (volume > 0) {
                lastVolumeValue = volume;
            }
            exoPlayer.setVolume(0);
        }
    }

    /**
     * UnMute
     */
    @Override
    public void unMute() {
        // Restores only from a volume of exactly 0, so a volume changed after muting is left as it
        // is.
        if (exoPlayer != null && exoPlayer.getVolume() == 0) {
            exoPlayer.setVolume(lastVolumeValue);
        }
    }

    /**
     * Is muted
     *
     * @return true or false
     */
    @Override
    public boolean isMuted() {
        if (exoPlayer == null) {
            return false;
        }
        float volume = exoPlayer.getVolume();
        // Logs every query, so the activity must be set whenever a player exists.
        activity.writeLog(Log.INFO, TAG, String.format("Is muted, volume %s", volume));
        return volume == 0;
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        // Content tracking starts only while no ad is playing
        if (videoTracking != null) {
            // Exceptions from the tracking implementation are caught and logged here rather than
            // thrown back into the player's listener call.
            try {
                if (exoPlayer != null && !exoPlayer.isPlayingAd()) {
                    videoTracking.startTracking();
                }
            } catch (Exception e) {
                activity.writeLog(Log.ERROR, TAG, String.format("onTimelineChanged ERROR %s", e.getMessage()));
            }
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Each handled state sets isPlaying and sends a matching string event to the activity, and
        // unknown states are ignored.
        switch (playbackState) {
            case Player.STATE_READY:
                // STATE_READY while playWhenReady is false changes nothing and sends no event, so
                // isPlaying keeps its previous value.
                if(playWhenReady) {
                    this.isPlaying = true;
                    this.sendVideoEvent("STATE_READY");
                }
                break;
            case Player.STATE_BUFFERING:
                isPlaying = false;
                sendVideoEvent("STATE_BUFFERING");
                break;
            case Player.STATE_ENDED:
                isPlaying = false;
                if (exoPlayer != null) {
                    // The player and ads loader are released before STATE_ENDED is sent, so the
                    // activity gets the event after release. Items that loop with REPEAT_MODE_ALL
                    // do not normally reach this state.
                    exoPlayer.release();
                    if (imaAdsLoader != null) {
                        imaAdsLoader.release();
                    }
                }
                sendVideoEvent("STATE_ENDED");
                break;
            case Player.STATE_IDLE:
                isPlaying = false;
                sendVideoEvent("STATE_IDLE");
                break;
            default:
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        String data;
        // The full stack trace is logged before the type is mapped.
        activity.writeLog(Log.ERROR, TAG, String.format("Error in ExoPlayer: %s", Log.getStackTraceString(error)));
        // Maps the error type to a stored label. OUT_OF_MEMORY and REMOTE share TYPE_UNEXPECTED,
        // and any other type stores an empty string.
        switch (error.type) {
            case ExoPlaybackException.TYPE_RENDERER:
                data = "TYPE_RENDERER";
                break;
            case ExoPlaybackException.TYPE_SOURCE:
                data = "TYPE_SOURCE";
                break;
            case ExoPlaybackException.TYPE_UNEXPECTED:
            case ExoPlaybackException.TYPE_OUT_OF_MEMORY:
            case ExoPlaybackException.TYPE_REMOTE:
                data = "TYPE_UNEXPECTED";
                break;
            default:
                data = "";
        }

        // The label is saved under "LastVideoError" through the bridge's "saveData" action, then
        // STATE_ERROR goes to the activity. playStream reports its own failures with the same pair
        // and the label TYPE_SOURCE.
        String[] parameters = {"LastVideoError", data};
        StorageBridge.getInstance().doAction("saveData", parameters);
        sendVideoEvent("STATE_ERROR");
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
    }

    @Override
    public void onSeekProcessed() {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
    }

    /**
     * A runnable that handles timer events.
     */
    private Runnable timeChanged = new Runnable() {
        @Override
        public void run() {
            if (exoPlayer != null) {
                // The player's long millisecond values are cast to int, which wraps above
                // Integer.MAX_VALUE, about 24.8 days.
                VideoPlayer.this.position = (int) exoPlayer.getCurrentPosition();
                VideoPlayer.this.duration = (int) exoPlayer.getDuration();
                // adPlaying is refreshed only with the IMA extension on, which is the only case
                // where playStream inserts ads.
                if (activity.getUseIMAExtension()) {
                    VideoPlayer.this.adPlaying = exoPlayer.isPlayingAd();
                }

                // Zero positions are not forwarded, so tracking keeps its last position while a
                // stream sits at 0.
                if (videoTracking != null && VideoPlayer.this.position > 0) {
                    videoTracking.setPosition(VideoPlayer.this.position);
                }
            }
            // Reschedules itself on every run, until stop or the next play removes it.
            handler.postDelayed(this, 100);
        }
    };

    /**
     * Returns the name of the player.
     *
     * @return String
     */
    @Override
    public String getName() {
        // Returns a fixed string and does not read anything from the library at runtime.
        return "ExoPlayer V 2.5.1";
    }

    //--- PRIVATE METHODS ---//
    /**
     * Creates the bandwidth meter with the current start bitrate.
     */
    private DefaultBandwidthMeter createBandwidthMeter() {
        DefaultBandwidthMeter meter;
        // The start bitrate comes first from the client-wide value, then from the item, and last
        // from Integer.MAX_VALUE, with zero meaning unset at each level. For example, client 0 and
        // item 2000000 give an initial estimate of 2000000 bits per second.
        if (ClientManager.getStartBitrate() != 0) {
            activity.writeLog(Log.INFO, TAG, String.format("Startbitrate for video is %s", ClientManager.getStartBitrate()));
            meter = new DefaultBandwidthMeter.Builder(activity).setInitialBitrateEstimate(ClientManager.getStartBitrate()).build();
        } else if (videoContentItem.getStartBitrate() != 0) {
            activity.writeLog(Log.INFO, TAG, String.format("Startbitrate for video is %s", videoContentItem.getStartBitrate()));
            meter = new DefaultBandwidthMeter.Builder(activity).setInitialBitrateEstimate(videoContentItem.getStartBitrate()).build();
        } else {
            activity.writeLog(Log.INFO, TAG, "No Startbitrate was setted. Start automatically with max start bitrate");
            // An estimate of Integer.MAX_VALUE makes adaptive selection start from the top bitrate
            // until real measurements arrive.
            meter = new DefaultBandwidthMeter.Builder(activity).setInitialBitrateEstimate(Integer.MAX_VALUE).build();
        }
        return meter;
    }

    /**
     * play video with the given data
     *
     * @param videoContentItem VideoContentItem
     */
    private void playStream(VideoContentItem videoContentItem) {
        // A missing item is reported like a source error: TYPE_SOURCE is stored, STATE_ERROR is
        // sent, and nothing is built.
        if (videoContentItem == null) {
            String[] parameters = {"LastVideoError", "TYPE_SOURCE"};
            StorageBridge.getInstance().doAction("saveData", parameters);
            sendVideoEvent("STATE_ERROR");
            activity.writeLog(Log.ERROR, TAG, "VideoContentItem is null.");
            return;
        }
        CookieHandler currentHandler = CookieHandler.getDefault();
        // The shared cookie manager replaces a different default handler before any HTTP data
        // source is created.
        if (currentHandler != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }
        try {
            // The item's live flag overrides any earlier setLiveStream call and decides both the
            // prepare path and the IMA parameter below.
            this.setLiveStream(videoContentItem.isLivestream());

            // This must run before setPlayer because it finds the view, and a missing view throws
            // into the catch below.
            initializeView();

            DefaultBandwidthMeter defaultBandwidthMeter = createBandwidthMeter();

            // createBandwidthMeter reads the videoContentItem field, which equals this parameter
            // when play is the caller.
            exoPlayer = new SimpleExoPlayer.Builder(activity).setBandwidthMeter(defaultBandwidthMeter).build();

            //Handler for the position timer. The previous play's timer ends here.
            if (handler != null) {
                handler.removeCallbacks(this.timeChanged);
            }
            // The timer runs on the main looper, where the player and view are used.
            handler = new Handler(Looper.getMainLooper());
            // From here on, this object receives all player events.
            exoPlayer.addListener(this);

            view.setPlayer(exoPlayer);
            // Playback starts as soon as the source prepared below is ready.
            exoPlayer.setPlayWhenReady(true);

            // This factory with the fixed "Android Common" user agent loads media for every source
            // type, including the DASH segments on the Widevine path.
            DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(activity,
                    Util.getUserAgent(activity, "Android Common"));
            MediaSource videoSource;

            // A null or empty URL is reported as TYPE_SOURCE, and this check runs after the player
            // is already built and attached to the view.
            if (TextUtils.isEmpty(videoContentItem.getMediaUrl())) {
                String[] parameters = {"LastVideoError", "TYPE_SOURCE"};
                StorageBridge.getInstance().doAction("saveData", parameters);
                sendVideoEvent("STATE_ERROR");
                activity.writeLog(Log.ERROR, TAG, "Video url is null or empty");
                return;
            }
            Uri uri = Uri.parse(videoContentItem.getMediaUrl());
            activity.writeLog(Log.INFO, TAG, String.format("Streaming Type: %s",  videoContentItem.getEncodingType()));
            // Matching ignores case, so "hlsStreaming" becomes HLSSTREAMING and selects HLS, and
            // LIVEMPEGDASHWIDEVINE selects DASH with Widevine. Anything else, such as "MP4", falls
            // to a progressive source.
            switch (videoContentItem.getEncodingType().toUpperCase()) {
                case("LIVEHLS"):
                case("HLSSTREAMING"):
                    videoSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
                    break;
                case("LIVEMPEGDASHWIDEVINE"):
                    videoSource = createDrmWidevineVideoSource(videoContentItem, dataSourceFactory, uri);
                    break;
                default:
                    videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            }

            // Only the Widevine path returns null, when no Widevine UUID is resolved, and the
            // throw sends that case into the catch below.
            if (videoSource == null) {
                throw new PlayerException("Error by initializing video source.");
            }

            activity.writeLog(Log.INFO, TAG, String.format("Video is a live stream: %s", this.isLiveStream));
            // With the IMA extension, the content source is wrapped in AdsMediaSource so ads play
            // in the same view. The ad tag URI comes from the activity, built from the live flag
            // and the item.
            if (activity.getUseIMAExtension()) {
                String[] params = {Boolean.toString(isLiveStream)};

                setImaAdsLoader(new ImaAdsLoader(activity, Uri.parse(activity.getAdditionalParameter(params, videoContentItem))));
                // AdListener gets the tracking object as it is now, so a later setVideoTracking
                // does not reach this listener.
                imaAdsLoader.addCallback(new AdListener(videoTracking));
                videoSource = new AdsMediaSource(videoSource, dataSourceFactory, imaAdsLoader, view);
                // setPlayer links the loader to this player before prepare runs below.
                imaAdsLoader.setPlayer(exoPlayer);
            }

            // Live streams prepare at their default position.
            if (isLiveStream) {
                exoPlayer.prepare(videoSource);
            } else {
                // prepare(source, false, true) keeps the position and resets state, then the seek
                // starts at the item's start time in milliseconds. For example, 30000 starts
                // playback 30 s in.
                exoPlayer.prepare(videoSource, false, true);
                exoPlayer.seekTo(videoContentItem.getStartTime());
            }

            // Looping items repeat the whole timeline, and other items play once.
            if (videoContentItem.getPlayingInLoop()) {
                exoPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
            } else {
                exoPlayer.setRepeatMode(Player.REPEAT_MODE_OFF);
            }

            // Attaches the debug overlay only when it is enabled, after the player is prepared.
            showTestModeView();

            // isPlaying is set before STATE_READY arrives, and onPlayerStateChanged lowers it on
            // buffering, idle or end.
            isPlaying = true;
            view.setVisibility(View.VISIBLE);
            // The first timer tick comes 100 ms after setup, and the runnable then reschedules
            // itself.
            handler.postDelayed(this.timeChanged, 100);
        } catch (Exception e) {
            // Any exception in the block ends in the same TYPE_SOURCE report as a missing item,
            // including the PlayerException above and a missing view or DRM data.
            activity.writeLog(Log.ERROR, TAG, String.format("Error by playing video: %s", Log.getStackTraceString(e)));
            String[] parameters = {"LastVideoError", "TYPE_SOURCE"};
            StorageBridge.getInstance().doAction("saveData", parameters);
            sendVideoEvent("STATE_ERROR");
        }
    }

    /**
     * Settings for using DRM Widevine and create the mediaSource
     *
     * @param videoContentItem VideoContentItem
     * @param dataSourceFactory Factory
     * @param uri Uri
     * @return MediaSource
     */
    private MediaSource createDrmWidevineVideoSource(VideoContentItem videoContentItem, DataSource.Factory dataSourceFactory, Uri uri) {
        MediaSource videoSource;

        // Licence requests use a user agent built from the client's application name, separate
        // from the agent used for media.
        String userAgent = Util.getUserAgent(activity, ClientManager.getApplicationName());
        DefaultHttpDataSourceFactory httpDataSourceFactory = new DefaultHttpDataSourceFactory(userAgent);
        // requireNonNull throws when the item has no DRM data, and playStream's catch then reports
        // TYPE_SOURCE.
        HttpMediaDrmCallback drmCallback =
                new
                        HttpMediaDrmCallback(Objects.requireNonNull(videoContentItem.getDrm()).getLicenceUrl(), httpDataSourceFactory);
        UUID drmSchemeUuid = Util.getDrmUuid("widevine");
        if (drmSchemeUuid != null) {
            // The session manager uses the framework MediaDrm for the Widevine scheme and may hold
            // several sessions at once. It fetches licences through drmCallback.
            DefaultDrmSessionManager<ExoMediaCrypto> drmSessionManager =
                    new DefaultDrmSessionManager.Builder()
                            .setUuidAndExoMediaDrmProvider(drmSchemeUuid, FrameworkMediaDrm.DEFAULT_PROVIDER)
                            .setMultiSession(true)
                            .build(drmCallback);
            // The DASH manifest and segments load through the generic data source factory, and
            // only licence traffic goes through drmCallback.
            videoSource =
                    new DashMediaSource.Factory(dataSourceFactory)
                            .setDrmSessionManager(drmSessionManager)
                            .createMediaSource(uri);
        } else {
            videoSource = null;
        }
        return videoSource;
    }


    /**
     * All properties for the player view initializing.
     */
    private void initializeView() {
        // The view is found by resource name in the activity's package at runtime. If
        // "player_view" is missing, getIdentifier returns 0, the lookup yields null, and the next
        // call throws.
        int id = this.activity.getResources().getIdentifier("@id/player_view", null, this.activity.getPackageName());
        this.view = this.activity.findViewById(id);

        // Keeps the player controller hidden.
        this.view.setControllerVisibilityListener(visibility -> {
            // Every time the controller becomes visible it is hidden again, and other visibility
            // values are ignored.
            switch (visibility) {
                case View.VISIBLE:
                    view.hideController();
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Helper method for v2 exoplayer debug view.
     */
    private void showTestModeView() {
        // Either flag enables the overlay, and logStream is also passed on to the helper. The
        // "debug_text_view" view must exist then, or setVisibility throws inside playStream's try
        // block.
        if (logStream || this.activity.isVideoLogEnabled()) {
            int id = this.activity.getResources().getIdentifier("@id/debug_text_view", null, this.activity.getPackageName());
            TextView textView = this.activity.findViewById(id);
            textView.setVisibility(View.VISIBLE);
            debugViewHelper = new TestModeTextView(exoPlayer, textView, this.activity, logStream);
            // The helper reads from the current player, and stop halts it.
            debugViewHelper.start();
        }
    }

    /**
     * Send video events to the application.
     *
     * @param data String
     */
    private void sendVideoEvent(String data) {
        // Events reach the activity's videoEventReciever as plain strings such as "STATE_READY",
        // so the activity must be set.
        this.activity.videoEventReciever(data);
    }
}
