/*
 * Drives a video player from named actions: doAction turns each action name and its string
 * arguments into calls on one shared IPlayer, and it returns results as strings. The bridge keeps
 * shared state that persists across calls: the activity, the player, the current VideoContentItem
 * and an optional IVideoTracking. A video is normally described first, through setVideoData, or
 * through setVideoMetadata followed by setVideoUrl and setVideoEncoding, before videoPlay or
 * playVideo starts it. Most player calls are posted to the UI thread with runOnUiThread, and each
 * one is guarded by isPlayerValid. Failures are logged, and some are also reported to the activity
 * or to the page's JavaScript player.
 */
package com.quatano.common.android.bridge;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;

import com.google.gson.Gson;
import com.quatano.common.android.MekBaseActivity;
import com.quatano.common.android.businessobjects.media.VideoContentItem;
import com.quatano.common.android.managers.ClientManager;
import com.quatano.common.android.managers.UtilityManager;
import com.quatano.common.android.media.IPlayer;
import com.quatano.common.android.media.IVideoTracking;
import com.quatano.common.android.media.VideoPlayer;

import java.util.Arrays;
import java.util.List;

public class VideoBridge implements IBridge {

    private static final String TAG = VideoBridge.class.getSimpleName();
    /**
     * Declared volatile so that the double-checked locking in getInstance publishes only a fully
     * constructed bridge to other threads.
     */
    private static volatile VideoBridge instance;
    private MekBaseActivity activity;
    private List<String> actionNames;
    private IVideoTracking videoTracking;
    /**
     * Stays null until setVideoData, setVideoEncoding or setPlayer assigns it. While it is null,
     * isPlayerValid returns false and every guarded action does nothing.
     */
    private IPlayer player;
    /**
     * Replaced as a whole by setVideoData and setVideoMetadata. setVideoUrl, setVideoEncoding,
     * videoPlay and the isLiveStream branch change it in place, and those branches need it to be
     * non-null.
     */
    private VideoContentItem videoContentItem;

    private VideoBridge() {
        actionNames = Arrays.asList(
                "setVideoMetadata",
                "setVideoData",
                "setVideoUrl",
                "setVideoEncoding",
                "videoPlay",
                "getVideoPosition",
                "getVideoDuration",
                "videoSeekTo",
                "videoStop",
                "videoPause",
                "videoResume",
                "videoShow",
                "videoHide",
                "setSizedWindow",
                "setFullscreen",
                "setStartBitrate",
                "isAudioMuted",
                "setStreamLog",
                "playVideo",
                "isAdPlaying"
        );
    }

    /**
     * Creates the bridge on the first call only. The inner null check, taken under the class lock,
     * stops two racing threads from each creating an instance.
     */
    public static VideoBridge getInstance() {
        if (instance == null) {
            synchronized (VideoBridge.class) {
                if (instance == null) {
                    instance = new VideoBridge();
                }
            }
        }
        return instance;
    }

    public VideoContentItem getVideoContentItem() {
        return videoContentItem;
    }

    public void setVideoContentItem(VideoContentItem videoContentItem) {
        this.videoContentItem = videoContentItem;
    }

    public IVideoTracking getVideoTracking() {
        return videoTracking;
    }

    public void setVideoTracking(IVideoTracking videoTracking) {
        this.videoTracking = videoTracking;
    }

    public IPlayer getPlayer() {
        return player;
    }

    public void setPlayer(IPlayer player) {
        this.player = player;
    }

    @Override
    public void setActivity(MekBaseActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public MekBaseActivity getActivity() {
        return activity;
    }

    @Override
    public List<String> getActionNames() {
        return actionNames;
    }

    @Override
    @JavascriptInterface
    public String doAction(String actionName, String[] arguments) {
        // Position is polled frequently, so it is not logged
        if (!"getVideoPosition".equals(actionName)) {
            activity.writeLog(Log.DEBUG, TAG, String.format("DoAction: Action name: %s", actionName));
        }
        if (TextUtils.isEmpty(actionName)) {
            activity.writeLog(Log.WARN, TAG, "DoAction: Can't do action. Action name is empty.");
            return "";
        }

        // Only getVideoPosition, getVideoDuration, isAudioMuted and isAdPlaying return a value.
        // Every other branch queues or performs its work and falls through to return "".
        switch (actionName) {
            case "videoPlay":
                if (arguments != null && arguments.length > 0) {
                    videoPlay(arguments[0]);
                } else {
                    // Passing null makes videoPlay start from position 0.
                    videoPlay(null);
                }
                break;
            case "isLiveStream":
                if (arguments != null && arguments.length > 0) {
                    // Writes into the current item directly, so an item must already exist from
                    // setVideoData or setVideoMetadata. A missing argument stores false.
                    videoContentItem.setLiveStream(UtilityManager.convertStringArgument(arguments[0]));
                } else {
                    videoContentItem.setLiveStream(false);
                    activity.writeLog(Log.WARN, TAG, "DoAction: Can't check if video is a live stream, arguments are not valid.");
                }
                break;
            case "playVideo":
                playVideo();
                break;
            case "setVideoData":
                if (arguments != null && arguments.length > 0) {
                    setVideoData(arguments[0]);
                } else {
                    activity.writeLog(Log.WARN, TAG, "DoAction: Can't set video data, arguments are not valid.");
                }
                break;
            case "setVideoUrl":
                if (arguments != null && arguments.length > 0) {
                    setVideoUrl(arguments[0]);
                } else {
                    activity.writeLog(Log.WARN, TAG, "DoAction: Can't set video url, arguments are not valid.");
                }
                break;
            case "setVideoEncoding":
                if (arguments != null && arguments.length > 0) {
                    setVideoEncoding(arguments[0]);
                } else {
                    activity.writeLog(Log.WARN, TAG, "DoAction: Can't set video encoding, arguments are not valid.");
                }
                break;
            case "videoHide":
                videoHide();
                break;
            case "videoShow":
                videoShow();
                break;
            case "getVideoPosition":
                return getVideoPosition();
            case "getVideoDuration":
                return getVideoDuration();
            case "videoPause":
                videoPause();
                break;
            case "videoStop":
                videoStop();
                break;
            case "videoResume":
                videoResume();
                break;
            case "videoSeekTo":
                if (arguments != null && arguments.length > 0) {
                    videoSeekTo(arguments[0]);
                } else {
                    activity.writeLog(Log.WARN, TAG, "DoAction: Can't seek to video position, arguments are not valid.");
                }
                break;
            case "setVideoMetadata":
                if (arguments != null && arguments.length > 1) {
                    setVideoMetadata(arguments[0], arguments[1]);
                } else {
                    activity.writeLog(Log.WARN, TAG, "DoAction: Can't set video metadata, arguments are not valid.");
                }
                break;
            case "setSizedWindow":
                // Needs seven arguments in this order: insets, x1, y1, x2, y2, width, height. Any
                // arguments past the seventh are ignored.
                if (arguments != null && arguments.length > 6) {
                    convertPlayerSize(arguments[0], arguments[1], arguments[2], arguments[3], arguments[4], arguments[5], arguments[6]);
                } else {
                    activity.writeLog(Log.WARN, TAG, "DoAction: Parameters for setSizedWindow are not valid.");
                }
                break;
            case "setFullscreen":
                setFullscreen();
                break;
            case "setStartBitrate":
                if (arguments != null && arguments.length > 0) {
                    setStartBitrate(arguments[0]);
                } else {
                    activity.writeLog(Log.WARN, TAG, "DoAction: Parameters for setStartBitrate are not valid.");
                }
                break;
            case "isAudioMuted":
                return isAudioMuted();
            case "setStreamLog":
                if (arguments != null && arguments.length > 0) {
                    setStreamLog(arguments[0]);
                }
                break;
            case "isAdPlaying":
                // The && short-circuits, so player.isAdPlaying is called only on a non-null
                // player. With no player the answer is "false".
                return Boolean.toString(isPlayerValid() && player.isAdPlaying());
            default:
                activity.writeLog(Log.WARN, TAG, String.format("DoAction: Action name %s is not implemented.", actionName));
                break;
        }
        return "";
    }

    /**
     * First resets the start time to 0, so an empty or unparsable position starts from the
     * beginning instead of reusing a previous value. For example, "30" stores 30, while "abc" logs
     * a parse error and keeps 0. The player setup and play call then run on the UI thread.
     */
    public void videoPlay(String startingPosition) {
        activity.writeLog(Log.DEBUG, TAG, String.format("Start playing video at position %s", startingPosition));
        if (videoContentItem != null) {
            videoContentItem.setStartTime(0);
        }
        try {
            if (!TextUtils.isEmpty(startingPosition)) {
                if (videoContentItem != null) {
                    videoContentItem.setStartTime(Integer.parseInt(startingPosition));
                }
            }
        } catch (NumberFormatException e) {
            activity.writeLog(Log.ERROR, TAG, String.format("Can't parse starting position for video play: %s", Log.getStackTraceString(e)));
        }

        activity.runOnUiThread(() -> {
            try {
                if (isPlayerValid()) {
                    getPlayer().setVideoTracking(getVideoTracking());

                    // In compatibility mode the player gets the activity and only the media URL
                    // and start time. Otherwise it receives the whole content item.
                    if (activity.isVideoCompatibilityModeEnabled()) {
                        getPlayer().setPlayerActivity(activity);
                        getPlayer().setupVideo(videoContentItem.getMediaUrl(), videoContentItem.getStartTime());
                    } else {
                        getPlayer().setupVideo(videoContentItem);
                    }

                    getPlayer().play();
                    activity.writeLog(Log.INFO, TAG, String.format("Start playing video with url %s at position %s", videoContentItem.getMediaUrl(), videoContentItem.getStartTime()));
                }
            } catch (Exception ex) {
                activity.writeLog(Log.ERROR, TAG, String.format("Can't start playing video: %s", Log.getStackTraceString(ex)));
                // Signals the failure to the page by calling onVideoError on the JavaScript object
                // whose name getUsedJavaScriptPlayer returns.
                activity.getWebView().loadUrl(String.format("javascript:%s.onVideoError()", activity.getUsedJavaScriptPlayer()));
            }
        });
    }

    private void setVideoData(String data) {
        // Besides null and empty input, the literal strings "undefined" and "null" are rejected
        // too. Each rejection reports STATE_ERROR to the activity, and the current item and player
        // are left as they are.
        if (UtilityManager.isNullOrEmptyString(data) || data.equals("undefined") || data.equals("null")) {
            activity.writeLog(Log.ERROR, TAG, "VideoContentItem is not valid");
            activity.videoEventReciever("STATE_ERROR");
            return;
        }

        // The stop is posted before parsing, so any current video stops even when the new data
        // later fails to parse.
        activity.runOnUiThread(() -> {
            if (isPlayerValid()) {
                getPlayer().stop();
            }
        });

        try {
            // This local variable shadows the field. The lambda further down captures this local,
            // so the setup uses this parsed item even if the field is replaced before the lambda
            // runs. Malformed JSON throws and ends in the catch below.
            VideoContentItem videoContentItem = new Gson().fromJson(data, VideoContentItem.class);

            // Local files are played from the bundled assets when a matching file exists
            if (videoContentItem.getLocalFile()) {
                // Takes the file name from the URL, for example "clip.mp4" from a URL ending in
                // "/clip.mp4". When no asset under "videos" has exactly that name, the media URL
                // is left unchanged.
                String fileName = URLUtil.guessFileName(videoContentItem.getMediaUrl(), null, null);

                if (!TextUtils.isEmpty(fileName)) {
                    // AssetManager.list can throw IOException; that exception ends in the outer
                    // catch and is reported as STATE_ERROR.
                    String[] names = activity.getAssets().list("videos");

                    if (names != null) {
                        for (String name : names) {
                            if (name.equals(fileName)) {
                                videoContentItem.setMediaUrl(String.format("asset:///videos/%s", fileName));
                                break;
                            }
                        }
                    }
                }
            }

            setVideoContentItem(videoContentItem);

            // Tracking is set up only when a tracker has been injected and the item carries a
            // tracking section. Otherwise the item plays without tracking initialisation.
            if (videoTracking != null && videoContentItem.getTracking() != null) {
                videoTracking.initialize(videoContentItem.getTracking().getConfigurationAsJson());
                videoTracking.setMetaData(videoContentItem.getTracking().getMetadataAsJson());
            }

            // An existing player is reused across items, so this branch creates one only the first
            // time.
            if (player == null) {
                player = new VideoPlayer();
            }

            // Set up on the UI thread, after the stop posted above, so that the stop and the
            // player's state stay on one thread in the order given
            activity.runOnUiThread(() -> {
                player.setPlayerActivity(activity);
                player.setupVideo(videoContentItem);
            });

            activity.writeLog(Log.INFO, TAG, "Player instance created.");
            activity.updateMediaMetadata();
        } catch (Exception e) {
            // Any failure here, including JSON and asset errors, reports STATE_ERROR. The stop
            // posted earlier still runs.
            activity.writeLog(Log.ERROR, TAG, String.format("Error by setting video content item to player: %s", Log.getStackTraceString(e)));
            activity.videoEventReciever("STATE_ERROR");
        }
    }

    /**
     * Unlike videoPlay, this leaves the start time unchanged and does not call setupVideo, so it
     * relies on an earlier setup, such as the one setVideoData posts.
     */
    private void playVideo() {
        activity.runOnUiThread(() -> {
            try {
                if (isPlayerValid()) {
                    getPlayer().setVideoTracking(getVideoTracking());
                    getPlayer().play();
                    activity.writeLog(Log.INFO, TAG, String.format("Start playing video with url %s at position %s", videoContentItem.getMediaUrl(), videoContentItem.getStartTime()));
                }
            } catch (Exception ex) {
                activity.writeLog(Log.ERROR, TAG, String.format("Can't start playing video: %s", Log.getStackTraceString(ex)));
                activity.getWebView().loadUrl(String.format("javascript:%s.onVideoError()", activity.getUsedJavaScriptPlayer()));
            }
        });
    }

    private void setVideoMetadata(String newTitle, String newThumbnail) {
        activity.writeLog(Log.INFO, TAG, String.format("Set video metadata with title %s and thumbnail %s", newTitle, newThumbnail));
        // Replaces the current item with a new one that holds only the title and thumbnail, which
        // drops any URL, tracking or start time from the previous item. setVideoUrl and
        // setVideoEncoding then fill in the new item.
        videoContentItem = new VideoContentItem();
        videoContentItem.setTitle(newTitle);
        videoContentItem.setThumbnailUrl(newThumbnail);
    }

    private void setVideoUrl(String newVideoUrl) {
        activity.writeLog(Log.DEBUG, TAG, String.format("Set video url %s", newVideoUrl));
        // Needs a non-null item, and then refreshes the activity's media metadata from it.
        videoContentItem.setMediaUrl(newVideoUrl);
        activity.updateMediaMetadata();
    }

    private void setVideoEncoding(String videoEncodingType) {
        activity.writeLog(Log.DEBUG, TAG, String.format("Set video encoding for url %s.", videoEncodingType));
        // The encoding is stored on the item before the empty check, so an empty value is still
        // recorded there.
        videoContentItem.setEncodingType(videoEncodingType);

        activity.runOnUiThread(() -> {
            try {
                if (isPlayerValid()) {
                    getPlayer().stop();
                }

                if (TextUtils.isEmpty(videoEncodingType)) {
                    activity.writeLog(Log.WARN, TAG, "Encoding is not valid. Can't initialize new player.");
                } else {
                    // In compatibility mode every call replaces the player with a new VideoPlayer
                    // that carries the encoding. Otherwise a player is created only if none exists
                    // yet, and the encoding is not passed to it.
                    if (activity.isVideoCompatibilityModeEnabled()) {
                        player = new VideoPlayer();
                        ((VideoPlayer) player).setEncodingType(videoEncodingType);
                    } else if (player == null) {
                        player = new VideoPlayer();
                    }

                    activity.writeLog(Log.INFO, TAG, "Player instance created.");
                }
            } catch (Exception ex) {
                activity.writeLog(Log.ERROR, TAG, String.format("Can't set new encoding %s for player: %s", videoEncodingType, Log.getStackTraceString(ex)));
            }
        });
    }

    public void videoHide() {
        Log.d(TAG, "Video hide.");
        // The null check runs on the calling thread. The posted lambda reads the player field
        // again when it runs on the UI thread.
        if (isPlayerValid()) {
            activity.runOnUiThread(() -> {
                getPlayer().hideVideo();
                activity.writeLog(Log.INFO, TAG, "Video hidden");
            });
        }
    }

    public void videoShow() {
        activity.writeLog(Log.DEBUG, TAG, "Show video.");
        if (isPlayerValid()) {
            activity.runOnUiThread(() -> {
                getPlayer().showVideo();
                activity.writeLog(Log.INFO, TAG, "Video shown");
            });
        }
    }

    public String getVideoPosition() {
        activity.writeLog(Log.DEBUG, TAG, "Get video position.");
        try {
            if (isPlayerValid()) {
                // Integer division by 1000 truncates, so 12345 from the player becomes "12". With
                // no player, or on an exception, the method returns "0".
                return Integer.toString(getPlayer().getPosition() / 1000);
            }
        } catch (Exception ex) {
            activity.writeLog(Log.ERROR, TAG, String.format("Error by getting video position: %s", Log.getStackTraceString(ex)));
        }
        return "0";
    }

    private String getVideoDuration() {
        try {
            if (isPlayerValid()) {
                // Uses the same truncating division as the position, so 59999 becomes "59". With
                // no player, or on an exception, the method returns "0".
                return Integer.toString(getPlayer().getDuration() / 1000);
            }
        } catch (Exception ex) {
            activity.writeLog(Log.ERROR, TAG, String.format("Error by getting video duration: %s", Log.getStackTraceString(ex)));
        }
        return "0";
    }

    public void videoPause() {
        activity.writeLog(Log.DEBUG, TAG, "Pause video.");
        if (isPlayerValid()) {
            activity.runOnUiThread(() -> {
                try {
                    getPlayer().pause();
                    activity.writeLog(Log.INFO, TAG, "Video paused.");
                } catch (Exception ex) {
                    activity.writeLog(Log.ERROR, TAG, String.format("Error in video pause: %s", Log.getStackTraceString(ex)));
                }
            });
        }
    }

    public void videoStop() {
        activity.writeLog(Log.DEBUG, TAG, "Stop video.");
        if (isPlayerValid()) {
            activity.runOnUiThread(() -> {
                try {
                    getPlayer().stop();
                    activity.writeLog(Log.INFO, TAG, "Video stopped.");
                } catch (Exception ex) {
                    activity.writeLog(Log.ERROR, TAG, String.format("Error in video stop: %s", Log.getStackTraceString(ex)));
                }
            });
        }
    }

    public void videoResume() {
        activity.writeLog(Log.DEBUG, TAG, "Resume video.");
        if (isPlayerValid()) {
            activity.runOnUiThread(() -> {
                try {
                    getPlayer().resume();
                    activity.writeLog(Log.INFO, TAG, "Video resumed");
                } catch (Exception ex) {
                    activity.writeLog(Log.ERROR, TAG, String.format("Error in video resume: %s", Log.getStackTraceString(ex)));
                }
            });
        }
    }

    private void videoSeekTo(String newPosition) {
        activity.writeLog(Log.DEBUG, TAG, String.format("Seek to video position %s", newPosition));
        if (isPlayerValid()) {
            activity.runOnUiThread(() -> {
                try {
                    // Parsing happens inside the lambda, so a non-numeric position is logged as a
                    // seek error on the UI thread. The parsed value goes to seekTo unchanged.
                    int position = Integer.parseInt(newPosition);
                    getPlayer().seekTo(position);
                    activity.writeLog(Log.INFO, TAG, String.format("Seeked to video position %s", position));
                } catch (Exception ex) {
                    activity.writeLog(Log.ERROR, TAG, String.format("Error in seek to video position: %s", Log.getStackTraceString(ex)));
                }
            });
        }
    }

    /**
     * All six numbers must parse, or the whole call is dropped before it reaches the player. For
     * example, ("", "10", "20", "330", "200", "320", "180") passes 10, 20, 330, 200, 320 and 180
     * on.
     */
    private void convertPlayerSize(String insets, String x1, String y1, String x2, String y2, String width, String height) {
        try {
            setSizedWindow(insets, Integer.parseInt(x1), Integer.parseInt(y1), Integer.parseInt(x2), Integer.parseInt(y2), Integer.parseInt(width), Integer.parseInt(height));
        } catch (NumberFormatException e) {
            activity.writeLog(Log.ERROR, TAG, String.format("Error by converting set sized window information: %s", Log.getStackTraceString(e)));
        }
    }

    private void setSizedWindow(String insets, int x1, int y1, int x2, int y2, int width, int height) {
        activity.writeLog(Log.DEBUG, TAG, "Set sized window called.");
        if (isPlayerValid()) {
            activity.runOnUiThread(() -> {
                try {
                    getPlayer().setBoxView(insets, x1, y1, x2, y2, width, height);
                    activity.writeLog(Log.INFO, TAG, "Player window size changed.");
                } catch (Exception ex) {
                    activity.writeLog(Log.ERROR, TAG, String.format("Error in function call set sized window: %s", Log.getStackTraceString(ex)));
                }
            });
        }
    }

    private void setFullscreen() {
        activity.writeLog(Log.DEBUG, TAG, "Set fullscreen.");
        if (isPlayerValid()) {
            activity.runOnUiThread(() -> {
                try {
                    getPlayer().setFullView();
                    activity.writeLog(Log.INFO, TAG, "Fulscreen setted.");
                } catch (Exception ex) {
                    activity.writeLog(Log.ERROR, TAG, String.format("Error in function call set fullscreen: %s", Log.getStackTraceString(ex)));
                }
            });
        }
    }

    private void setStartBitrate(String bitrate) {
        activity.writeLog(Log.DEBUG, TAG, String.format("Set start bitrate %s.", bitrate));
        try {
            if (isPlayerValid()) {
                if (TextUtils.isEmpty(bitrate)) {
                    activity.writeLog(Log.WARN, TAG, "Start bitrate is null or empty.");
                } else {
                    // The bitrate is stored through ClientManager rather than on the player, and
                    // only while a player exists. A non-numeric value throws, and the broad catch
                    // logs it.
                    ClientManager.setStartBitrate(Integer.parseInt(bitrate));
                    activity.writeLog(Log.INFO, TAG, String.format("Startbitrate %s for videos setted.", bitrate));
                }
            }
        } catch (Exception ex) {
            activity.writeLog(Log.ERROR, TAG, String.format("Error by setting start bitrate for video: %s", Log.getStackTraceString(ex)));
        }
    }

    private void setStreamLog(String enabled) {
        if (isPlayerValid()) {
            // Unlike most player calls here, this one is made directly on the calling thread and
            // is not posted to the UI thread.
            getPlayer().setStreamLog(UtilityManager.convertStringArgument(enabled));
        }
    }

    private String isAudioMuted() {
        // Returns "true" or "false", and answers "false" when there is no player.
        if (isPlayerValid()) {
            return Boolean.toString(getPlayer().isMuted());
        }
        return Boolean.toString(false);
    }

    /**
     * Gives a boolean to callers inside the program. Like the other getters, it answers false when
     * there is no player.
     */
    public boolean isPlaying() {
        if (isPlayerValid()) {
            return getPlayer().isPlaying();
        }
        return false;
    }

    /**
     * Checks only that a player object exists, not its state. It logs a warning each time it
     * returns false, so repeated polling without a player logs repeatedly.
     */
    public boolean isPlayerValid() {
        if (player == null) {
            activity.writeLog(Log.WARN, TAG, "Player is not initialized.");
            return false;
        } else {
            return true;
        }
    }

    @Override
    public String getBridgeName() {
        return "AndroidVideoPlayer";
    }
}
