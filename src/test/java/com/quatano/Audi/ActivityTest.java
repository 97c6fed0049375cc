/*
 * Drives MainActivity through key presses, popup windows, launch intents and lifecycle changes,
 * and checks what reaches the page through the URLs the shadow web view records. Keys reach the
 * page as Platform.onKeyDown calls, with BACK sent only on key up, and a long BACK press ends the
 * app. Second screen IDs reach the page once it has loaded. Pausing, stopping and resuming pause
 * the video and bring it back on each platform.
 */
package com.quatano.Audi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.session.MediaSession;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.quatano.common.android.bridge.VideoBridge;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

public class ActivityTest extends AppTestBase {

    private static final String DIAL_PARAM = "com.amazon.extra.DIAL_PARAM";

    /**
     * A full press, down then up, because BACK needs the up event to reach the page.
     */
    private void press(int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    public void dpadKeyReachesThePageAndBackReachesItOnKeyUp() {
        start();
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        // 22 is KEYCODE_DPAD_RIGHT, sent on the down event.
        assertTrue(loaded().contains("javascript:Platform.onKeyDown(22)"));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // 4 is KEYCODE_BACK, and the down event alone sends nothing.
        assertFalse(loaded().contains("javascript:Platform.onKeyDown(4)"));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(loaded().contains("javascript:Platform.onKeyDown(4)"));
    }

    @Test
    @SuppressWarnings("removal")
    public void longPressBackEndsTrackingAndTheApp() {
        start();
        RecordingTracking tracking = new RecordingTracking();
        VideoBridge.getInstance().setVideoTracking(tracking);
        doAction("setVideoData", VIDEO);
        // Turns System.exit into a SecurityException carrying the status, so the test outlives the
        // app's exit and can check that the status was 0. checkPermission is empty so every other
        // check passes.
        SecurityManager exitTrap = new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission permission) {
            }
        };
        System.setSecurityManager(exitTrap);
        try {
            // Repeat count 1 and FLAG_LONG_PRESS make this single down event a long press without
            // waiting in real time.
            activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1, 0,
                    KeyCharacterMap.VIRTUAL_KEYBOARD, 0, KeyEvent.FLAG_LONG_PRESS));
            fail("the app did not exit");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Removed in finally so later tests run without the exit trap.
            System.setSecurityManager(null);
        }
        assertTrue(activity.isFinishing());
        // Tracking sees exactly one call, end, before the exit.
        assertEquals(Arrays.asList("end"), tracking.calls);
    }

    @Test
    public void pageWindowOpensAFullScreenPopupThatBackCloses() {
        start();
        WebView main = activity.getWebView();
        WebView.WebViewTransport transport = main.new WebViewTransport();
        Message opened = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        // Calls the chrome client as WebView would when the page opens a window. True means the
        // app took the window and put the popup into the transport.
        assertTrue(shadowOf(main).getWebChromeClient().onCreateWindow(main, false, true, opened));
        WebView popup = transport.getWebView();
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertEquals(View.INVISIBLE, main.getVisibility());
        // The popup joins the main view's parent and fills its width, hiding the main view rather
        // than replacing it.
        assertSame(main.getParent(), popup.getParent());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, popup.getLayoutParams().width);

        press(KeyEvent.KEYCODE_DPAD_DOWN);
        // While the popup is open, keys go to it instead of the main view. 20 is
        // KEYCODE_DPAD_DOWN.
        assertEquals("javascript:Platform.onKeyDown(20)", shadowOf(popup).getLastLoadedUrl());
        press(KeyEvent.KEYCODE_BACK);
        assertEquals(View.VISIBLE, main.getVisibility());
        assertEquals(View.INVISIBLE, popup.getVisibility());
        // BACK closes the popup fully, destroying and detaching it, and shows the main view again.
        assertTrue(shadowOf(popup).wasDestroyCalled());
        assertNull(popup.getParent());
    }

    @Test
    public void secondScreenIdFromTheLaunchIntentReachesThePageOnceLoaded() {
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).putExtra(DIAL_PARAM, "ABC")).setup();
        activity = controller.get();
        settle();
        // The ID waits for the page: nothing is sent before onPageFinished.
        assertFalse(loaded().contains("javascript:SecondScreen.connect(\"ABC\")"));
        WebView webView = activity.getWebView();
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        settle();
        assertTrue(loaded().contains("javascript:SecondScreen.connect(\"ABC\")"));
        loaded().clear();
        // A second page load sends nothing, so the ID is delivered once.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        settle();
        assertTrue(loaded().isEmpty());

        activity.setVideoCompatibilityMode(true);
        // In video compatibility mode, an ID from a later intent arrives as joinSession.
        controller.newIntent(new Intent().putExtra(DIAL_PARAM, "DEF"));
        settle();
        assertTrue(loaded().contains("javascript:SecondScreen.joinSession(\"DEF\")"));

        // The page's URL is percent-decoded before it runs, so a '%' must not survive as one
        controller.newIntent(new Intent().putExtra(DIAL_PARAM, "%22);"));
        settle();
        // The '%' of "%22);" arrives as \x25, so URL decoding finds no escape to turn into a
        // quote. The JS string escape then gives back '%', and the page still reads %22);.
        assertTrue(loaded().contains("javascript:SecondScreen.joinSession(\"\\x2522);\")"));
    }

    /**
     * Shared by both platforms: pause hides the page and stops the video, and resume shows the
     * page and plays the video again.
     */
    private void pauseAndResumeReachThePageAndTheVideo() {
        controller.pause();
        settle();
        assertTrue(loaded().contains("javascript:Platform.onVisibilityChange('hidden')"));
        assertFalse(VideoBridge.getInstance().isPlaying());
        controller.resume();
        settle();
        assertTrue(loaded().contains("javascript:Platform.onVisibilityChange('visible')"));
        assertTrue(VideoBridge.getInstance().isPlaying());
    }

    @Test
    public void androidTvLifecyclePausesResumesAndReplaysTheVideo() {
        start();
        playVideo(VIDEO);
        // Three seconds of playback, so the replay position can be checked.
        passTime(3000);
        pauseAndResumeReachThePageAndTheVideo();

        controller.pause().stop();
        settle();
        assertFalse(VideoBridge.getInstance().isPlaying());
        loaded().clear();
        controller.restart().resume();
        await("video replayed", () -> loaded().contains("javascript:ExoPlayer.onVideoReady()"));
        passTime(200);
        // The replayed video resumes at the position reached before the stop, counted in seconds
        // (3000 ms gives "3").
        assertEquals("3", doAction("getVideoPosition"));

        // A video that the user paused stays paused after the app pauses, or stops, and resumes
        doAction("videoPause");
        controller.pause().resume();
        settle();
        assertFalse(VideoBridge.getInstance().isPlaying());
        controller.pause().stop();
        loaded().clear();
        controller.restart().resume();
        passTime(500);
        // No replay starts for a video the user paused.
        assertFalse(loaded().contains("javascript:ExoPlayer.onVideoReady()"));

        await("media session", () -> ReflectionHelpers.getField(activity, "mediaSession") != null);
        MediaSession session = ReflectionHelpers.getField(activity, "mediaSession");
        controller.destroy();
        // Destroying the activity leaves the media session inactive.
        assertFalse(session.isActive());
    }

    @Test
    public void androidTvLiveStreamRestartsFromTheStart() {
        start();
        playVideo("{\"MediaUrl\":\"http://localhost/live.m3u8\",\"EncodingType\":\"LIVEHLS\"}");
        passTime(3000);
        controller.pause().resume();
        settle();
        // A live stream is restarted at position 0 instead of where it stood.
        assertTrue(logged("VideoBridge", "Start playing video at position 0"));
        passTime(200);
        assertEquals("0", doAction("getVideoPosition"));
    }

    @Test
    public void fireTvLifecyclePausesAndResumesTheVideo() {
        // This manufacturer value selects the FireTV platform, which is checked here only for
        // pause and resume.
        ShadowBuild.setManufacturer("Amazon");
        start();
        playVideo(VIDEO);
        pauseAndResumeReachThePageAndTheVideo();
    }
}
