// Stand-in for ExoPlayer 2.11 (not served here): a DASH stream with its DRM session manager; it keeps what it is given.
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;

import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class DashMediaSource implements MediaSource {

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;
    private final DefaultDrmSessionManager<?> drmSessionManager;

    private DashMediaSource(Uri uri, DataSource.Factory dataSourceFactory, DefaultDrmSessionManager<?> drmSessionManager) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.drmSessionManager = drmSessionManager;
    }

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;
        /**
         * Stays null unless set, whereas ExoPlayer's factory starts with a dummy manager that
         * serves no DRM.
         */
        private DefaultDrmSessionManager<?> drmSessionManager;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public Factory setDrmSessionManager(DefaultDrmSessionManager<?> drmSessionManager) {
            this.drmSessionManager = drmSessionManager;
            return this;
        }

        public DashMediaSource createMediaSource(Uri uri) {
            return new DashMediaSource(uri, dataSourceFactory, drmSessionManager);
        }
    }
}
