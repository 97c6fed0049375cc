package com.quatano.common.android.media;

import org.json.JSONObject;

/**
 * Interface for all different videotracking.
 */
@SuppressWarnings({"unused"})
public interface IVideoTracking {

    /** * CONTENT ** */

    /**
     * Start the videotracking for video content.
     */
    void startTracking();

    /**
     * Resume videotracking for video content.
     */
    void resumeTracking();

    /**
     * Pause videotracking for video content.
     */
    void pauseTracking();

    /**
     * End this videotracking, for video content.
     */
    void endTracking();

    /** * ADS ** */

    /**
     * Start the videotracking for video ad.
     */
    void startAdTracking();

    /**
     * Resume videotracking for video ad.
     */
    void resumeAdTracking();

    /**
     * Pause videotracking for video ad.
     */
    void pauseAdTracking();

    /**
     * End this videotracking, for video ad
     */
    void endAdTracking();

    /**
     * Set the position of the video which is played
     *
     * @param value Integer
     */
    void setPosition(int value);

    /**
     * Initializes the tracking from the JSONObject data.
     *
     * @param data JSONObject
     */
    void initialize(JSONObject data);

    /**
     * Set the metadata
     *
     * @param metadata JSONObject
     */
    void setMetaData(JSONObject metadata);
}
