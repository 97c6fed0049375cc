/*
 * Records what a video tracking is told: every content and ad callback is appended to calls as a
 * short word, initialize and setMetaData append their JSON after a prefix, and setPosition only
 * overwrites position.
 */
package com.quatano.Audi;

import com.quatano.common.android.media.IVideoTracking;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A video tracking as the library's caller registers one; it keeps what it is told.
 */
public class RecordingTracking implements IVideoTracking {

    /**
     * Callbacks in the order received, such as start, pause, resume, end.
     */
    public final List<String> calls = new ArrayList<>();
    /**
     * Latest setPosition value; it is never listed in calls.
     */
    public int position;

    @Override public void startTracking() { calls.add("start"); }
    @Override public void resumeTracking() { calls.add("resume"); }
    @Override public void pauseTracking() { calls.add("pause"); }
    @Override public void endTracking() { calls.add("end"); }
    @Override public void startAdTracking() { calls.add("startAd"); }
    @Override public void resumeAdTracking() { calls.add("resumeAd"); }
    @Override public void pauseAdTracking() { calls.add("pauseAd"); }
    @Override public void endAdTracking() { calls.add("endAd"); }
    @Override public void setPosition(int value) { position = value; }
    @Override public void initialize(JSONObject data) { calls.add("initialize " + data); }
    @Override public void setMetaData(JSONObject metadata) { calls.add("metadata " + metadata); }
}
