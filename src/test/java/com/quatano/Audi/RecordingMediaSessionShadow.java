package com.quatano.Audi;

import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaSession;

/**
 * Keeps the playback state and metadata that the app gives a media session, which Robolectric's
 * session service drops.
 */
@Implements(MediaSession.class)
public class RecordingMediaSessionShadow extends ShadowMediaSession {

    /**
     * Only the last state given is kept; earlier ones are overwritten and Robolectric's own
     * handling is not run.
     */
    public PlaybackState playbackState;
    /**
     * Volatile so that a test polling for it sees a value set on another thread.
     */
    public volatile MediaMetadata metadata;

    @Implementation
    protected void setPlaybackState(PlaybackState state) {
        playbackState = state;
    }

    @Implementation
    protected void setMetadata(MediaMetadata metadata) {
        this.metadata = metadata;
    }
}
