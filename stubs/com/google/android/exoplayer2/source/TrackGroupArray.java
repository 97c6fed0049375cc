// Stand-in for ExoPlayer 2.11 (not served here): the tracks of a source; none are read here.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
