/*
 * Serves the page's mute and unMute actions by muting or unmuting the player that VideoBridge
 * holds. doAction logs the request, rejects an empty name and picks the action by its exact name.
 * The change itself runs later on the activity's UI thread, and only while VideoBridge reports a
 * valid player. setActivity must be called before doAction, since every path logs through the
 * activity.
 */
package com.quatano.common.android.bridge;

import android.text.TextUtils;
import android.util.Log;

import com.quatano.common.android.MekBaseActivity;

import java.util.Arrays;
import java.util.List;

public class AudioBridge implements IBridge {

    private static final String TAG = AudioBridge.class.getSimpleName();
    private static volatile AudioBridge instance;
    private MekBaseActivity activity;
    private List<String> actionNames;

    private AudioBridge() {
        // A fixed-size list made once per process, and getActionNames hands out this same list, so
        // callers cannot add or remove names.
        actionNames = Arrays.asList("mute", "unMute");
    }

    public static AudioBridge getInstance() {
        if (instance == null) {
            synchronized (AudioBridge.class) {
                if (instance == null) {
                    instance = new AudioBridge();
                }
            }
        }
        return instance;
    }

    @Override
    public void setActivity(MekBaseActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public MekBaseActivity getActivity() {
        return activity;
    }

    @Override
    public List<String> getActionNames() {
        return actionNames;
    }

    @Override
    public String doAction(String actionName, String[] arguments) {
        activity.writeLog(Log.DEBUG, TAG, String.format("DoAction: Action name: %s", actionName));
        if (TextUtils.isEmpty(actionName)) {
            activity.writeLog(Log.WARN, TAG, "DoAction: Can't do action. Action name is empty.");
            return "";
        }

        switch (actionName) {
            case "mute":
                setMuted(true);
                break;
            case "unMute":
                setMuted(false);
                break;
            default:
                activity.writeLog(Log.WARN, TAG, String.format("DoAction: Action name %s is not implemented.", actionName));
                break;
        }

        // Every path answers an empty string, so the page gets no sign of whether the mute took
        // place.
        return "";
    }

    private void setMuted(boolean muted) {
        activity.writeLog(Log.DEBUG, TAG, String.format("Set audio muted %s.", muted));
        VideoBridge videoBridge = VideoBridge.getInstance();
        // With no valid player the request is dropped after the debug line, with no warning
        // logged.
        if (videoBridge.isPlayerValid()) {
            activity.runOnUiThread(() -> {
                // Player errors are caught here because they surface on the UI thread, after
                // doAction has already returned.
                try {
                    if (muted) {
                        videoBridge.getPlayer().mute();
                    } else {
                        videoBridge.getPlayer().unMute();
                    }
                    activity.writeLog(Log.INFO, TAG, String.format("Audio muted %s.", muted));
                } catch (Exception ex) {
                    activity.writeLog(Log.ERROR, TAG, String.format("Error in set audio muted %s: %s", muted, Log.getStackTraceString(ex)));
                }
            });
        }
    }

    @Override
    public String getBridgeName() {
        return "AndroidAudio";
    }
}
