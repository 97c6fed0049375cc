package com.quatano.common.android.platform;

import android.media.session.MediaSession;

public class PlatformBase {

    /**
     * Null when no position was saved on the last pause.
     */
    private Integer videoPosition;
    private boolean applicationStopped;
    private boolean applicationPaused;

    /**
     * Package-visible so subclasses can replace the session through setMediaSession.
     */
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
        // The session may be absent, so deactivation is skipped when it is null.
        if (mediaSession != null) {
            mediaSession.setActive(false);
        }
    }

    void onRestart() {}

    void updateMediaMetadata() {}

    void onWindowFocusChanged(boolean hasFocus) {}
}
