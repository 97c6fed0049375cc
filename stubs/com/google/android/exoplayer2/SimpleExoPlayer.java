// Stand-in for ExoPlayer 2.11 (not served here). A renderer is not rebuilt: this player decodes and shows nothing, but keeps the player's
// state (buffering, then ready on the main looper; a position that runs while it plays) and tells
// its listeners, as ExoPlayer does.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {

    /** ExoPlayer's C.TIME_UNSET: the length of the media is not known. */
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;
    private static final int TIMELINE_CHANGE_REASON_PREPARED = 0;

    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final DefaultBandwidthMeter bandwidthMeter;
    private MediaSource mediaSource;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private int repeatMode = REPEAT_MODE_OFF;
    private float volume = 1;
    private long position;
    private long positionTime;

    private SimpleExoPlayer(DefaultBandwidthMeter bandwidthMeter) {
        this.bandwidthMeter = bandwidthMeter;
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void prepare(MediaSource mediaSource) {
        prepare(mediaSource, true, true);
    }

    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        this.mediaSource = mediaSource;
        if (resetPosition) {
            seekTo(0);
        }
        setPlaybackState(STATE_BUFFERING);
        for (EventListener listener : listeners) {
            listener.onTimelineChanged(new Timeline(), TIMELINE_CHANGE_REASON_PREPARED);
        }
        // Goes to ready on the next main-looper turn without loading anything, while real
        // ExoPlayer reaches ready only once media has buffered.
        handler.post(() -> {
            if (playbackState == STATE_BUFFERING) {
                setPlaybackState(STATE_READY);
            }
        });
    }

    public void release() {
        takePosition();
        playbackState = STATE_IDLE;
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            takePosition();
            this.playWhenReady = playWhenReady;
            for (EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, playbackState);
            }
        }
    }

    public void seekTo(long positionMs) {
        position = positionMs;
        positionTime = SystemClock.uptimeMillis();
    }

    public long getCurrentPosition() {
        if (playbackState == STATE_READY && playWhenReady) {
            return position + SystemClock.uptimeMillis() - positionTime;
        }
        return position;
    }

    /**
     * Always unknown here, while ExoPlayer gives the media's length once it is known.
     */
    public long getDuration() {
        return TIME_UNSET;
    }

    /**
     * Always false, while ExoPlayer answers true during an ad.
     */
    public boolean isPlayingAd() {
        return false;
    }

    public int getCurrentWindowIndex() {
        return 0;
    }

    /**
     * Only stored: no listener hears onRepeatModeChanged and playback never repeats, unlike
     * ExoPlayer.
     */
    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    /**
     * Always null, while ExoPlayer gives the selected track's format during playback.
     */
    public Format getVideoFormat() {
        return null;
    }

    public Format getAudioFormat() {
        return null;
    }

    public DecoderCounters getVideoDecoderCounters() {
        return null;
    }

    public DecoderCounters getAudioDecoderCounters() {
        return null;
    }

    private void takePosition() {
        seekTo(getCurrentPosition());
    }

    private void setPlaybackState(int playbackState) {
        takePosition();
        this.playbackState = playbackState;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    public static final class Builder {
        private DefaultBandwidthMeter bandwidthMeter;

        public Builder(Context context) {
        }

        public Builder setBandwidthMeter(DefaultBandwidthMeter bandwidthMeter) {
            this.bandwidthMeter = bandwidthMeter;
            return this;
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer(bandwidthMeter);
        }
    }
}
