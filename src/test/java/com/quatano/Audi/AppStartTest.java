/*
 * Starts MainActivity and checks what start-up sets up: the page URL and JS interface for each
 * platform, the app facts in ClientManager, the audio focus request and the media session. It also
 * checks the server availability dialog against a live local server and a closed port, and the
 * dialog shown for an uncaught exception on another thread.
 */
package com.quatano.Audi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.view.View;

import com.quatano.common.android.managers.ClientManager;
import com.quatano.common.android.platform.PlatformAndroidTV;
import com.quatano.common.android.platform.PlatformFireTV;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.net.ServerSocket;

public class AppStartTest extends AppTestBase {

    @Test
    public void startLoadsTheServerUrlWithTheAndroidInterfaceAndTheAppFacts() {
        start();
        // The default manufacturer takes the Android TV path, so the Android TV URL is loaded.
        assertEquals(activity.getString(R.string.url_androidtv), shadowOf(activity.getWebView()).getLastLoadedUrl());
        assertNotNull(shadowOf(activity.getWebView()).getJavascriptInterface("Android"));
        assertTrue(activity.getPlatform() instanceof PlatformAndroidTV);
        assertEquals(View.GONE, activity.getImageView().getVisibility());
        assertEquals("TV App", ClientManager.getApplicationName());
        assertEquals("com.quatano.Audi", ClientManager.getPackageName());
        assertEquals(3983000, ClientManager.getStartBitrate());
        AudioManager audioManager = activity.getAudioManager();
        // Start-up requests audio focus with the activity's own listener, which the focus test
        // later drives directly.
        assertSame(activity.audioFocusChangeListener, shadowOf(audioManager).getLastAudioFocusRequest().listener);
    }

    @Test
    public void fireTvStartsWithItsUrlAndPlatform() {
        ShadowBuild.setManufacturer("Amazon");
        start();
        assertEquals(activity.getString(R.string.url_firetv), shadowOf(activity.getWebView()).getLastLoadedUrl());
        assertTrue(activity.getPlatform() instanceof PlatformFireTV);
    }

    @Test
    public void serverCheckShowsTheDialogOnlyWhenNothingAnswers() throws Exception {
        // Answers every path with status 200 and no body, since a length of -1 tells HttpServer
        // that no body follows.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8277), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            start();
            // The check runs off the main thread, so the test gives it time and then runs what it
            // posted.
            Thread.sleep(500);
            settle();
            assertNull(dialogMessage());
        } finally {
            server.stop(0);
        }

        int closedPort;
        // Binding port 0 gets a free port, and closing the socket leaves nothing listening there,
        // so the check fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        activity.checkServer("http://localhost:" + closedPort + "/");
        await("service dialog", () -> activity.getString(R.string.serviceNotAvailable).equals(dialogMessage()));
    }

    @Test
    public void uncaughtExceptionOnAnotherThreadShowsTheAppErrorDialog() throws Exception {
        start();
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("crash");
        });
        thread.start();
        // join ensures the thread has thrown before the dialog is awaited.
        thread.join();
        await("app error dialog", () -> activity.getString(R.string.appError).equals(dialogMessage()));
    }

    @Test
    public void audioFocusDuckMutesTheMusicAndGainUnmutesIt() {
        start();
        AudioManager audioManager = activity.getAudioManager();
        AudioManager.OnAudioFocusChangeListener listener = shadowOf(audioManager).getLastAudioFocusRequest().listener;
        // Ducking mutes the music stream instead of lowering it, a full loss leaves it muted, and
        // a gain unmutes it.
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertTrue(audioManager.isStreamMute(AudioManager.STREAM_MUSIC));
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertTrue(audioManager.isStreamMute(AudioManager.STREAM_MUSIC));
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(audioManager.isStreamMute(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void mediaSessionIsActiveWithItsActions() {
        start();
        await("media session", () -> ReflectionHelpers.getField(activity, "mediaSession") != null);
        MediaSession session = ReflectionHelpers.getField(activity, "mediaSession");
        assertTrue(session.isActive());
        // The exact set of transport actions the session offers, so any extra or missing flag
        // fails the comparison.
        long actions = PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE | PlaybackState.ACTION_PLAY_PAUSE
                | PlaybackState.ACTION_SKIP_TO_NEXT | PlaybackState.ACTION_SKIP_TO_PREVIOUS
                | PlaybackState.ACTION_PLAY_FROM_MEDIA_ID;
        // The custom shadow records the last playback state set on the session.
        RecordingMediaSessionShadow shadow = Shadow.extract(session);
        assertEquals(actions, shadow.playbackState.getActions());
    }
}
