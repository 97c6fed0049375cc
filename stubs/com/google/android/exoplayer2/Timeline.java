// Stand-in for ExoPlayer 2.11 (not served here): the structure of what is prepared; the stand-in tells no more than that it changed.
package com.google.android.exoplayer2;

public class Timeline {
}
