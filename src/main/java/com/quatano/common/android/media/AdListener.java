/*
 * Forwards IMA ad player callbacks to an IVideoTracking, so play, pause, resume and end each
 * trigger the matching ad tracking call and a log line. The tracking object is optional: it can be
 * given at construction or later through the setter, and every forward is skipped while it is
 * null. Load and error callbacks are only logged, and buffering and volume changes are ignored, so
 * none of them reach tracking.
 */
package com.quatano.common.android.media;

import android.util.Log;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

public class AdListener implements VideoAdPlayer.VideoAdPlayerCallback {

    private static final String TAG = AdListener.class.getSimpleName();

    private IVideoTracking videoTracking;

    /**
     * Without a tracking object, callbacks are only logged until setVideoTracking supplies one.
     */
    public AdListener() { }

    /**
     * AdListener Constructor with the videoTracking handling.
     * @param videoTracking VideoTracking
     */
    public AdListener(IVideoTracking videoTracking) {
        this.videoTracking = videoTracking;
    }

    /**
     * Setter for the videoTracking
     *
     * @param videoTracking VideoTracking
     */
    public void setVideoTracking(IVideoTracking videoTracking) {
        this.videoTracking = videoTracking;
    }

    @Override
    public void onPlay() {
        Log.i(TAG, "Ad starts playing.");
        if (videoTracking != null) {
            videoTracking.startAdTracking();
        }
    }

    @Override
    public void onPause() {
        Log.i(TAG, "Ad paused.");
        if (videoTracking != null) {
            videoTracking.pauseAdTracking();
        }
    }

    @Override
    public void onLoaded() {
        Log.i(TAG, "Ad loaded.");
    }

    @Override
    public void onResume() {
        Log.i(TAG, "Ad resumes playing.");
        if (videoTracking != null) {
            videoTracking.resumeAdTracking();
        }
    }

    @Override
    public void onEnded() {
        Log.i(TAG, "Ad ended.");
        if (videoTracking != null) {
            videoTracking.endAdTracking();
        }
    }

    @Override
    public void onError() {
        // Errors are only logged, and endAdTracking is not called for a failed ad.
        Log.e(TAG, "Ad error.");
    }

    @Override
    public void onBuffering() { }

    @Override
    public void onVolumeChanged(int percentage) { }

}
