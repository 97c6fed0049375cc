// Stand-in for ExoPlayer 2.11 (not served here): a track's format. The stand-in decodes nothing, so no format is ever made.
package com.google.android.exoplayer2;

public final class Format {

    public static final int NO_VALUE = -1;

    public String id;
    public String sampleMimeType;
    public int width = NO_VALUE;
    public int height = NO_VALUE;
    public float pixelWidthHeightRatio = NO_VALUE;
    public int channelCount = NO_VALUE;
    public int sampleRate = NO_VALUE;
}
