// Stand-in for ExoPlayer 2.11's IMA extension (not served here). An ad service is not rebuilt:
// this loader serves no ads; it keeps its ad tag, its player and the callbacks it is given.
package com.google.android.exoplayer2.ext.ima;

import android.content.Context;
import android.net.Uri;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.android.exoplayer2.Player;

import java.util.ArrayList;
import java.util.List;

public final class ImaAdsLoader {

    private final Uri adTagUri;
    private final List<VideoAdPlayer.VideoAdPlayerCallback> callbacks = new ArrayList<>();
    private Player player;

    public ImaAdsLoader(Context context, Uri adTagUri) {
        this.adTagUri = adTagUri;
    }

    public void addCallback(VideoAdPlayer.VideoAdPlayerCallback callback) {
        callbacks.add(callback);
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public void release() {
        callbacks.clear();
        player = null;
    }
}
