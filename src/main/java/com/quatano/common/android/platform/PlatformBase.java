/*
 * Holds the state the platform classes share across lifecycle callbacks: the saved video position,
 * the paused and stopped flags, and the media session. It deactivates that session on destroy and
 * fills it with the current video's title and art.
 */
package com.quatano.common.android.platform;

import android.media.MediaMetadata;
import android.media.session.MediaSession;

import com.quatano.common.android.bridge.VideoBridge;
import com.quatano.common.android.businessobjects.media.VideoContentItem;
import com.quatano.common.android.managers.UtilityManager;

public class PlatformBase {

    /**
     * Null means nothing was playing at the last pause, so nothing is restarted on resume.
     */
    private Integer videoPosition;
    private boolean applicationStopped;
    private boolean applicationPaused;

    MediaSession mediaSession;

    Integer getVideoPosition(){
        return videoPosition;
    }

    void setVideoPosition(Integer position){
        this.videoPosition = position;
    }

    boolean hasApplicationStopped(){
        return applicationStopped;
    }

    void  setApplicationStopped(boolean stopped){
        this.applicationStopped = stopped;
    }

    boolean isApplicationPaused() {
        return applicationPaused;
    }

    void setApplicationPaused(boolean applicationPaused) {
        this.applicationPaused = applicationPaused;
    }

    PlatformBase(MediaSession mediaSession) {
        this.mediaSession = mediaSession;
    }

    void onStart() {}

    void onDestroy() {
        if (mediaSession != null) {
            mediaSession.setActive(false);
        }
    }

    void onRestart() {}

    /**
     * Gives the media session the current video's title, and its thumbnail as the art, which is
     * fetched off the UI thread.
     */
    void updateMediaMetadata() {
        // The session is copied first, so the background thread keeps using this session even if
        // setMediaSession swaps the field meanwhile; a missing session or item skips the update.
        MediaSession session = mediaSession;
        VideoContentItem item = VideoBridge.getInstance().getVideoContentItem();
        if (session == null || item == null) {
            return;
        }
        new Thread(() -> session.setMetadata(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, item.getTitle())
                .putBitmap(MediaMetadata.METADATA_KEY_ART, UtilityManager.getBitmapFromURL(item.getThumbnailUrl()))
                .build())).start();
    }

    void onWindowFocusChanged(boolean hasFocus) {}
}
