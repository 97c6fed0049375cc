// Stand-in for ExoPlayer 2.11 (not served here): reads over HTTP with the given user agent; it keeps what it is given.
package com.google.android.exoplayer2.upstream;

public final class DefaultHttpDataSourceFactory implements DataSource.Factory {

    private final String userAgent;

    public DefaultHttpDataSourceFactory(String userAgent) {
        this.userAgent = userAgent;
    }
}
