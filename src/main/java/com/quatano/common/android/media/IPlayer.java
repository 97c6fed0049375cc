package com.quatano.common.android.media;

import com.quatano.common.android.MekBaseActivity;
import com.quatano.common.android.businessobjects.media.VideoContentItem;

/**
 * Interface for all different players.
 */
@SuppressWarnings("unused")
public interface IPlayer {

    /**
     * Returns the VideoTracking
     *
     * @return VideoTracking
     */
    IVideoTracking getVideoTracking();

    /**
     * Sets the VideoTracking
     *
     * @param videoTracking IVideoTracking
     */
    void setVideoTracking(IVideoTracking videoTracking);

    /**
     * Sets the player activity
     *
     * @param activity Activity
     */
    void setPlayerActivity(MekBaseActivity activity);

    /**
     * Sets a bool if the stream is a live stream or not
     *
     * @param value bool
     */
    void setLiveStream(boolean value);

    /**
     * @param videoUrl The URL of the new video.
     * @param playTime Starting position of video or zero if start at beginning.
     */
    @Deprecated()
    void setupVideo(String videoUrl, Integer playTime);

    /**
     * @param videoContentItem VideoContentItem
     */
    void setupVideo(VideoContentItem videoContentItem);

    /**
     * Play the video.
     */
    void play();

    /**
     * Stop the video.
     */
    void stop();

    /**
     * Get the current time of the video.
     *
     * @return The time in milliseconds.
     */
    @SuppressWarnings("unused")
    int getPosition();

    /**
     * Get the duration of the video.
     *
     * @return The duration in milliseconds.
     */
    @SuppressWarnings("unused")
    int getDuration();

    /**
     * Returns true if an ad is currently playing otherwise false
     *
     * @return boolean
     */
    @SuppressWarnings("unused")
    boolean isAdPlaying();

    /**
     * Go to a specific point in the movie.
     *
     * @param milliseconds The nearest position to move to, in milliseconds.
     */
    @SuppressWarnings("unused")
    void seekTo(int milliseconds);

    /**
     * Pause the video.
     */
    void pause();

    /**
     * Resume the video
     */
    void resume();

    /**
     * Hide the video.
     */
    void hideVideo();

    /**
     * Show the video
     */
    void showVideo();

    /**
     * Check if the video is playing.
     *
     * @return true if the video is playing, false otherwise.
     */
    boolean isPlaying();

    /**
     * Set the full screen view.
     */
    void setFullView();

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
    @SuppressWarnings("SameParameterValue")
    void setBoxView(String currentResolution, int left, int top, int right, int bottom, int width, int height);

    /**
     * Shows the debug log for video stream.
     *
     * @param enabled Boolean
     */
    void setStreamLog(Boolean enabled);

    /**
     * Returns the name of the player.
     *
     * @return String
     */
    @SuppressWarnings("unused")
    String getName();

    /**
     * Mute player
     */
    @SuppressWarnings("unused")
    void mute();

    /**
     * unmute player
     */
    @SuppressWarnings("unused")
    void unMute();

    /**
     * Check is player muted
     *
     * @return boolean
     */
    @SuppressWarnings("unused")
    boolean isMuted();
}
