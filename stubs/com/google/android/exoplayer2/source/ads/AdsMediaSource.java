// Stand-in for ExoPlayer 2.11 (not served here): a content source wrapped with the ads that its loader inserts; it keeps what it is given.
package com.google.android.exoplayer2.source.ads;

import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;

public final class AdsMediaSource implements MediaSource {

    private final MediaSource contentMediaSource;
    private final DataSource.Factory dataSourceFactory;
    private final ImaAdsLoader adsLoader;
    private final PlayerView adViewProvider;

    public AdsMediaSource(MediaSource contentMediaSource, DataSource.Factory dataSourceFactory, ImaAdsLoader adsLoader,
            PlayerView adViewProvider) {
        this.contentMediaSource = contentMediaSource;
        this.dataSourceFactory = dataSourceFactory;
        this.adsLoader = adsLoader;
        this.adViewProvider = adViewProvider;
    }
}
