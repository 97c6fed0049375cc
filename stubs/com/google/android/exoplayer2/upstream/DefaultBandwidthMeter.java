// Stand-in for ExoPlayer 2.11 (not served here): estimates the bandwidth, starting from the initial estimate it is given.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultBandwidthMeter {

    private final long initialBitrateEstimate;

    private DefaultBandwidthMeter(long initialBitrateEstimate) {
        this.initialBitrateEstimate = initialBitrateEstimate;
    }

    public static final class Builder {
        private long initialBitrateEstimate;

        /**
         * Context ignored; unset estimate is 0, unlike ExoPlayer.
         */
        public Builder(Context context) {
        }

        public Builder setInitialBitrateEstimate(long initialBitrateEstimate) {
            this.initialBitrateEstimate = initialBitrateEstimate;
            return this;
        }

        public DefaultBandwidthMeter build() {
            return new DefaultBandwidthMeter(initialBitrateEstimate);
        }
    }
}
