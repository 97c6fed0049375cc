// Stand-in for ExoPlayer 2.11 (not served here): the DRM session manager; it keeps what it is given.
package com.google.android.exoplayer2.drm;

import java.util.UUID;

public final class DefaultDrmSessionManager<T extends ExoMediaCrypto> {

    private final UUID uuid;
    private final FrameworkMediaDrm mediaDrmProvider;
    private final boolean multiSession;
    private final HttpMediaDrmCallback callback;

    private DefaultDrmSessionManager(UUID uuid, FrameworkMediaDrm mediaDrmProvider, boolean multiSession,
            HttpMediaDrmCallback callback) {
        this.uuid = uuid;
        this.mediaDrmProvider = mediaDrmProvider;
        this.multiSession = multiSession;
        this.callback = callback;
    }

    public static final class Builder {
        /**
         * uuid and provider stay null unless set, whereas ExoPlayer's builder starts with Widevine
         * and the framework provider.
         */
        private UUID uuid;
        private FrameworkMediaDrm mediaDrmProvider;
        private boolean multiSession;

        public Builder setUuidAndExoMediaDrmProvider(UUID uuid, FrameworkMediaDrm mediaDrmProvider) {
            this.uuid = uuid;
            this.mediaDrmProvider = mediaDrmProvider;
            return this;
        }

        public Builder setMultiSession(boolean multiSession) {
            this.multiSession = multiSession;
            return this;
        }

        public <T extends ExoMediaCrypto> DefaultDrmSessionManager<T> build(HttpMediaDrmCallback callback) {
            return new DefaultDrmSessionManager<>(uuid, mediaDrmProvider, multiSession, callback);
        }
    }
}
