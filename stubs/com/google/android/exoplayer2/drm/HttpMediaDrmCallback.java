// Stand-in for ExoPlayer 2.11 (not served here): asks the licence server at the given URL for keys; it keeps what it is given.
package com.google.android.exoplayer2.drm;

import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

public final class HttpMediaDrmCallback {

    private final String defaultLicenseUrl;
    private final DefaultHttpDataSourceFactory dataSourceFactory;

    public HttpMediaDrmCallback(String defaultLicenseUrl, DefaultHttpDataSourceFactory dataSourceFactory) {
        this.defaultLicenseUrl = defaultLicenseUrl;
        this.dataSourceFactory = dataSourceFactory;
    }
}
