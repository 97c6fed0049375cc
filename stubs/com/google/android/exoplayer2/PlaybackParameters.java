// Stand-in for ExoPlayer 2.11 (not served here): the playback speed and pitch, which the stand-in never changes.
package com.google.android.exoplayer2;

/**
 * Holds no speed or pitch, unlike ExoPlayer's.
 */
public final class PlaybackParameters {
}
