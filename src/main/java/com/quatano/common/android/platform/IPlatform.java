package com.quatano.common.android.platform;

import android.media.session.MediaSession;

/**
 * The device platform that MekBaseActivity forwards its lifecycle and media session to.
 */
public interface IPlatform {

    /**
     * Each method matches the Activity callback of the same name.
     */
    void onPause();

    void onResume();

    void onStop();

    void onStart();

    void onDestroy();

    void onRestart();

    void onWindowFocusChanged(boolean hasFocus);

    void onVisibleBehindCanceled();

    void updateMediaMetadata();

    /**
     * The session is handed over by MekBaseActivity.
     */
    void setMediaSession(MediaSession mediaSession);
}
