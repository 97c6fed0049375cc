/*
 * Shared base for the app's Robolectric tests. It starts MainActivity, calls the page's Android
 * interface, and runs the main looper so that work posted to the UI thread takes effect before
 * assertions. await handles work from background threads by polling with real sleeps.
 */
package com.quatano.Audi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.util.Log;

import com.quatano.common.android.MekBaseJSInterface;
import com.quatano.common.android.bridge.PlatformBridge;
import com.quatano.common.android.bridge.VideoBridge;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Starts MainActivity as the launcher does and drives it as the page and the system do.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    /**
     * Clears the video player, content item and tracking, and turns on-screen logging off, so
     * nothing from one test's activity plays or logs into the next.
     */
    @Before
    public void resetAppState() {
        // The bridges are singletons that outlive one test's activity
        VideoBridge.getInstance().setPlayer(null);
        VideoBridge.getInstance().setVideoContentItem(null);
        VideoBridge.getInstance().setVideoTracking(null);
        PlatformBridge.onScreenLog = false;
        // LOADED is static, so without this, URLs from earlier tests would satisfy
        // loaded().contains checks.
        RecordingWebViewShadow.LOADED.clear();
    }

    protected MainActivity start() {
        // setup runs create, start, resume and makes the activity visible, as a launch does.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        settle();
        return activity;
    }

    /** The "Android" interface that the page calls. */
    protected MekBaseJSInterface page() {
        return (MekBaseJSInterface) shadowOf(activity.getWebView()).getJavascriptInterface("Android");
    }

    protected String doAction(String action, String... arguments) {
        String answer = page().doAction(action, arguments);
        // Settles afterward, so UI-thread work that the action posted has run before the caller
        // asserts.
        settle();
        return answer;
    }

    /** Plays a progressive video until the player is ready. */
    protected void playVideo(String json) {
        doAction("setVideoData", json);
        doAction("playVideo");
        // The ready callback can arrive after other threads post their work, so await polls
        // instead of settling once.
        await("video ready", () -> loaded().contains("javascript:ExoPlayer.onVideoReady()"));
    }

    protected static final String VIDEO = "{\"Title\":\"Demo\",\"MediaUrl\":\"http://localhost/demo.mp4\",\"EncodingType\":\"MP4\"}";

    protected static List<String> loaded() {
        return RecordingWebViewShadow.LOADED;
    }

    protected static void settle() {
        // Runs every task already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void passTime(long millis) {
        // Moves the main looper's clock forward by millis and runs what falls due, so delayed
        // posts run.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Lets other threads post their work to the main looper until the condition holds. */
    protected static void await(String what, BooleanSupplier condition) {
        // Uses wall-clock time, since the awaited work runs on threads the looper clock does not
        // control. It gives up after ten seconds, polling every ten milliseconds.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            settle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("Timed out waiting for " + what);
    }

    protected static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // null when no dialog has been shown.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    protected static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Like the overload above, but the entry must also have the given Log level.
     */
    protected static boolean logged(String tag, int level, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.type == level && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
