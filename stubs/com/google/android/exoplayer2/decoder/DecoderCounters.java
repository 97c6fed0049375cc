// Stand-in for ExoPlayer 2.11 (not served here): a decoder's buffer counts. Nothing is decoded, so no counters are ever made.
package com.google.android.exoplayer2.decoder;

public final class DecoderCounters {

    public int renderedOutputBufferCount;
    public int skippedOutputBufferCount;
    public int droppedBufferCount;
    public int maxConsecutiveDroppedBufferCount;

    public synchronized void ensureUpdated() {
    }
}
