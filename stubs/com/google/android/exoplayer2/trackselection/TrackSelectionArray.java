// Stand-in for ExoPlayer 2.11 (not served here): the selected tracks; none are read here.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
