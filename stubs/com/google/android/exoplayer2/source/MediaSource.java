// Stand-in for ExoPlayer 2.11 (not served here): a source of media that the player prepares.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
