// Stand-in for ExoPlayer 2.11 (not served here): the platform's MediaDrm; only its default provider is used.
package com.google.android.exoplayer2.drm;

public final class FrameworkMediaDrm {

    public static final FrameworkMediaDrm DEFAULT_PROVIDER = new FrameworkMediaDrm();

    private FrameworkMediaDrm() {
    }
}
