/*
 * Shows a running readout of an ExoPlayer instance: the play flag and state, the current window,
 * and the video and audio formats with their decoder buffer counts. start registers this object as
 * a player listener and begins a loop that reschedules itself. Each time, updateAndPost builds the
 * text, writes it to the text view or to the activity log, and posts itself on the text view again
 * one second later, so it runs on that view's thread. State changes trigger an extra refresh at
 * once. stop unregisters the listener and removes the pending callback, which ends the loop.
 */
package com.quatano.common.android.media.ui;

import android.util.Log;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.quatano.common.android.MekBaseActivity;
import com.quatano.common.android.managers.UtilityManager;
import com.quatano.common.android.media.VideoPlayer;

import java.util.Locale;

/**
 * A helper class that periodically writes the player state, video and audio information
 * either to a text view or to the activity log.
 */
public final class TestModeTextView implements Runnable, Player.EventListener {

  private static final String TAG = VideoPlayer.class.getSimpleName();
  private static final int REFRESH_INTERVAL_MS = 1000;

  private final SimpleExoPlayer player;
  private final TextView textView;
  private final MekBaseActivity activity;
  /**
   * Fixed at construction: true sends every refresh to the activity log, and false updates the
   * text view.
   */
  private final Boolean printToLog;


  private boolean started;
  /**
   * Starts empty, so the first non-empty readout is always shown.
   */
  private String oldText = "";

  /**
   * @param player The player to get statistics from.
   * @param textView The text view to update.
   */
  public TestModeTextView(SimpleExoPlayer player, TextView textView, MekBaseActivity activity, Boolean printToLog) {
    this.player = player;
    this.textView = textView;
    this.activity = activity;
    this.printToLog = printToLog;
  }

  /** Starts updates. */
  public void start() {
    // Repeated calls are ignored, so the listener is added once and only one refresh chain starts.
    if (started) {
      return;
    }
    started = true;
    player.addListener(this);
    updateAndPost();
  }

  /** Stops updates. */
  public void stop() {
    if (!started) {
      return;
    }
    started = false;
    player.removeListener(this);
    // Removing the queued callback is what halts the one-second loop; without it run would keep
    // firing and reposting itself.
    textView.removeCallbacks(this);
  }

  @Override
  public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    updateAndPost();
  }

  @Override
  public void run() {
    updateAndPost();
  }

  // Internal methods.

  private void updateAndPost() {
    // Text is built only while ready or buffering; in the idle or ended state nothing is written,
    // but the loop keeps rescheduling.
    if (player.getPlaybackState() == Player.STATE_READY
            || player.getPlaybackState() == Player.STATE_BUFFERING) {
      // For example "playWhenReady:true playbackState:ready window:0", followed by a video line
      // and an audio line when those formats exist.
      String text = getPlayerStateString() + getPlayerWindowIndexString()
              + getVideoString() + getAudioString();

      // When printToLog is true the text goes to the activity log rather than the text view.
      if (this.printToLog) {
        activity.writeLog(Log.INFO, TAG, text);
      } else {
        // Unchanged text is skipped to avoid redundant setText calls; the log path has no such
        // check and repeats every second.
        if (!UtilityManager.isNullOrEmptyString(text) && !this.oldText.equals(text)) {
          textView.setText(text);
          oldText = text;
        }
      }

    }

    // Removing first keeps a single pending callback, since both the timer and state-change events
    // call this method.
    textView.removeCallbacks(this);
    textView.postDelayed(this, REFRESH_INTERVAL_MS);
  }

  private String getPlayerStateString() {
    String text = "playWhenReady:" + player.getPlayWhenReady() + " playbackState:";
    switch (player.getPlaybackState()) {
      case Player.STATE_BUFFERING:
        text += "buffering";
        break;
      case Player.STATE_ENDED:
        text += "ended";
        break;
      case Player.STATE_IDLE:
        text += "idle";
        break;
      case Player.STATE_READY:
        text += "ready";
        break;
      default:
        text += "unknown";
        break;
    }
    return text;
  }

  private String getPlayerWindowIndexString() {
    return " window:" + player.getCurrentWindowIndex();
  }

  private String getVideoString() {
    Format format = player.getVideoFormat();
    // With no video format, the whole video line is left out.
    if (format == null) {
      return "";
    }
    return "\n" + format.sampleMimeType + "(id:" + format.id + " r:" + format.width + "x"
        + format.height + getPixelAspectRatioString(format.pixelWidthHeightRatio)
        + getDecoderCountersBufferCountString(player.getVideoDecoderCounters()) + ")";
  }

  private String getAudioString() {
    Format format = player.getAudioFormat();
    if (format == null) {
      return "";
    }
    return "\n" + format.sampleMimeType + "(id:" + format.id + " hz:" + format.sampleRate + " ch:"
        + format.channelCount + getDecoderCountersBufferCountString(player.getAudioDecoderCounters())
        + ")";
  }

  @Override
  public void onLoadingChanged(boolean isLoading) {
    // Do nothing.
  }

  @Override
  public void onRepeatModeChanged(int repeatMode) {
    // Do nothing.
  }

  @Override
  public void onPlayerError(ExoPlaybackException error) {
    // Do nothing.
  }

  @Override
  public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    // Do nothing.
  }

  @Override
  public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    // Do nothing.
  }

  // Static utility methods.

  private static String getDecoderCountersBufferCountString(DecoderCounters counters) {
    if (counters == null) {
      return "";
    }
    // ensureUpdated makes counts written on the playback thread visible here before they are read.
    counters.ensureUpdated();
    return " rb:" + counters.renderedOutputBufferCount
        + " sb:" + counters.skippedOutputBufferCount
        + " db:" + counters.droppedBufferCount
        + " mcdb:" + counters.maxConsecutiveDroppedBufferCount;
  }

  private static String getPixelAspectRatioString(float pixelAspectRatio) {
    // A ratio of 1 or an unset ratio adds nothing; 1.3333 prints " par:1.33" with two decimals and
    // a dot, because of Locale.US.
    return pixelAspectRatio == Format.NO_VALUE || pixelAspectRatio == 1 ? ""
        : (" par:" + String.format(Locale.US, "%.02f", pixelAspectRatio));
  }

}
