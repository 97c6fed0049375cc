/*
 * Checks the video bridge inside a started MainActivity: each test drives the page's actions
 * through doAction, lets the player's position run by passing time, and then reads back what the
 * bridge answered, what the page was told through loaded javascript: URLs, what was logged, or the
 * state of views, the media session and a recorded tracking. The player under test is the
 * VideoBridge singleton's current one, reached by player(), so its listener callbacks can also be
 * invoked directly to simulate player events.
 */
package com.quatano.Audi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.quatano.common.android.MekBaseJSInterface;
import com.quatano.common.android.bridge.VideoBridge;
import com.quatano.common.android.managers.ClientManager;
import com.quatano.common.android.media.AdListener;
import com.quatano.common.android.media.VideoPlayer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;

import javax.imageio.ImageIO;

public class VideoTest extends AppTestBase {

    /**
     * The VideoBridge singleton's current player, cast to VideoPlayer so tests can call its
     * listener methods directly.
     */
    private VideoPlayer player() {
        return (VideoPlayer) VideoBridge.getInstance().getPlayer();
    }

    private View playerView() {
        return activity.findViewById(R.id.player_view);
    }

    @Test
    public void setVideoDataThenVideoPlayPlaysTheItemFromThePosition() {
        start();
        doAction("setVideoData", VIDEO);
        // Start position in milliseconds; getVideoPosition answers whole seconds, so 5000 ms plus
        // the 200 ms passed reads as 5.
        doAction("videoPlay", "5000");
        await("video ready", () -> loaded().contains("javascript:ExoPlayer.onVideoReady()"));
        passTime(200);
        assertEquals("5", doAction("getVideoPosition"));
        assertTrue(logged("VideoBridge", "Start playing video with url http://localhost/demo.mp4 at position 5000"));
    }

    @Test
    public void videoPlayWithoutVideoDataIsALoggedWarning() {
        start();
        // Without setVideoData the player is not initialized, so the action answers an empty
        // string and only logs a warning.
        assertEquals("", doAction("videoPlay", "1000"));
        assertTrue(logged("VideoBridge", Log.WARN, "Player is not initialized."));
        assertEquals("false", doAction("isAdPlaying"));
    }

    @Test
    public void registeredTrackingGetsTheItemsDataAndFollowsThePlayer() {
        start();
        RecordingTracking tracking = new RecordingTracking();
        VideoBridge.getInstance().setVideoTracking(tracking);
        // Configuration reaches initialize and Metadata reaches setMetaData, both before start, as
        // the expected list shows.
        playVideo("{\"MediaUrl\":\"http://localhost/demo.mp4\",\"EncodingType\":\"MP4\","
                + "\"Tracking\":{\"Configuration\":{\"site\":\"tv\"},\"Metadata\":{\"title\":\"Demo\"}}}");
        passTime(1000);
        doAction("videoPause");
        doAction("videoResume");
        doAction("videoStop");
        assertEquals(Arrays.asList("initialize {\"site\":\"tv\"}", "metadata {\"title\":\"Demo\"}",
                "start", "pause", "resume", "end"), tracking.calls);
        // About 1000 ms of play; the bound of 900 leaves some slack.
        assertTrue(tracking.position >= 900);
    }

    @Test
    public void mediaSessionGetsTheItemsTitleAndArt() throws Exception {
        // A 4 by 4 PNG served from a JDK HttpServer on a free port (port 0); a width of 4 later
        // proves the art was downloaded and decoded.
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/thumb.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            start();
            // The session is a private field set after start, so it is awaited and then read by
            // reflection.
            await("media session", () -> ReflectionHelpers.getField(activity, "mediaSession") != null);
            MediaSession session = ReflectionHelpers.getField(activity, "mediaSession");
            RecordingMediaSessionShadow shadow = Shadow.extract(session);
            doAction("setVideoData", "{\"Title\":\"Demo\",\"MediaUrl\":\"http://localhost/demo.mp4\",\"ThumbnailUrl\":"
                    + "\"http://localhost:" + server.getAddress().getPort() + "/thumb.png\"}");
            // The thumbnail is fetched over HTTP, so the metadata arrives later and is awaited
            // rather than read at once.
            await("metadata", () -> shadow.metadata != null);
            assertEquals("Demo", shadow.metadata.getString(MediaMetadata.METADATA_KEY_TITLE));
            Bitmap art = shadow.metadata.getBitmap(MediaMetadata.METADATA_KEY_ART);
            assertEquals(4, art.getWidth());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void olderSequencePlaysTheUrlAndTellsThePlayerObject() {
        start();
        // Compatibility mode takes the older action sequence and reports to the page's Player
        // object instead of ExoPlayer, as the asserts below check.
        activity.setVideoCompatibilityMode(true);
        doAction("setVideoMetadata", "Old", "http://localhost/old.png");
        doAction("setVideoUrl", "http://localhost/old.mp4");
        doAction("setVideoEncoding", "MP4");
        doAction("videoPlay", "0");
        await("video ready", () -> loaded().contains("javascript:Player.onVideoReady()"));
        assertTrue(logged("VideoBridge", "Start playing video with url http://localhost/old.mp4 at position 0"));
        assertFalse(loaded().contains("javascript:ExoPlayer.onVideoReady()"));
    }

    @Test
    public void transportMovesThePlayerAndQueriesAnswer() {
        start();
        playVideo(VIDEO);
        // The position runs only while playing: 2000 ms gives 2, and after videoPause another 2000
        // ms still gives 2.
        passTime(2000);
        assertEquals("2", doAction("getVideoPosition"));
        doAction("videoPause");
        assertFalse(VideoBridge.getInstance().isPlaying());
        passTime(2000);
        assertEquals("2", doAction("getVideoPosition"));
        doAction("videoResume");
        assertTrue(VideoBridge.getInstance().isPlaying());
        doAction("videoSeekTo", "10000");
        passTime(200);
        // Seeking to 10000 ms and playing 200 ms reads as 10 whole seconds; the player reports no
        // known length, which is answered as 0.
        assertEquals("10", doAction("getVideoPosition"));
        assertEquals("0", doAction("getVideoDuration"));
        assertEquals("false", doAction("isAdPlaying"));
        doAction("videoStop");
        assertFalse(VideoBridge.getInstance().isPlaying());

        // The position timer ends with the video, also when the video was played twice
        playVideo(VIDEO);
        doAction("playVideo");
        doAction("videoStop");
        // Duration.ZERO means nothing is left scheduled on the main looper, so stopping cancelled
        // the position updates started by both plays.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    @Config(qualifiers = "w1920dp-h1080dp-mdpi")
    public void sizedWindowScales720pBoxesAndFullscreenFillsTheScreen() {
        start();
        playVideo(VIDEO);
        // Arguments read against a 1280 by 720 frame: on the 1920 by 1080 screen of the qualifiers
        // each value scales by 1.5, so x 100, y 50, width 640 and height 360 become 150, 75, 960
        // and 540.
        doAction("setSizedWindow", "720p", "100", "50", "0", "0", "640", "360");
        ViewGroup.MarginLayoutParams box = (ViewGroup.MarginLayoutParams) playerView().getLayoutParams();
        assertEquals(Arrays.asList(960, 540, 150, 75), Arrays.asList(box.width, box.height, box.leftMargin, box.topMargin));
        doAction("setSizedWindow", "720p", "100");
        assertTrue(logged("VideoBridge", Log.WARN, "Parameters for setSizedWindow are not valid."));

        doAction("setFullscreen");
        ViewGroup.MarginLayoutParams full = (ViewGroup.MarginLayoutParams) playerView().getLayoutParams();
        assertEquals(Arrays.asList(1920, 1080, 0, 0), Arrays.asList(full.width, full.height, full.leftMargin, full.topMargin));
    }

    @Test
    public void playerEventsReachThePage() throws Exception {
        start();
        playVideo(VIDEO);
        assertTrue(loaded().contains("javascript:ExoPlayer.onVideoLoading()"));
        assertEquals(View.VISIBLE, playerView().getVisibility());

        // Called directly as the player would at the end of media: the view hides and the page
        // hears onVideoComplete.
        player().onPlayerStateChanged(true, Player.STATE_ENDED);
        settle();
        assertEquals(View.INVISIBLE, playerView().getVisibility());
        assertTrue(loaded().contains("javascript:ExoPlayer.onVideoComplete()"));

        player().onPlayerError(ExoPlaybackException.createForSource(new IOException("gone")));
        settle();
        // The last error is kept as its type name, TYPE_SOURCE for a source error.
        assertEquals("TYPE_SOURCE", doAction("getData", "LastVideoError"));
        assertTrue(loaded().contains("javascript:ExoPlayer.onVideoError()"));
        // No settle before the query: the error type is recorded during the callback itself.
        player().onPlayerError(ExoPlaybackException.createForUnexpected(new IllegalStateException()));
        assertEquals("TYPE_UNEXPECTED", doAction("getData", "LastVideoError"));
    }

    @Test
    public void emptyUrlOrInvalidDataSendsVideoError() throws Exception {
        start();
        // An item without MediaUrl: playing it fails with a logged message and onVideoError.
        doAction("setVideoData", "{\"EncodingType\":\"MP4\"}");
        doAction("playVideo");
        assertTrue(loaded().contains("javascript:ExoPlayer.onVideoError()"));
        assertTrue(logged("VideoPlayer", "Video url is null or empty"));
        loaded().clear();
        // The page's calls come on the JavaScript bridge's thread
        MekBaseJSInterface page = page();
        // The page's calls arrive on a thread other than main; joining and settling lets the work
        // posted to the main looper run before the check.
        Thread bridge = new Thread(() -> page.doAction("setVideoData", new String[] {"undefined"}), "JavaBridge");
        bridge.start();
        bridge.join();
        settle();
        assertTrue(loaded().contains("javascript:ExoPlayer.onVideoError()"));
    }

    @Test
    public void streamLogWritesThePlayerStateAndScreenLogShowsIt() {
        start();
        doAction("setVideoData", VIDEO);
        doAction("setStreamLog", "true");
        doAction("playVideo");
        passTime(1000);
        // With stream logging on, each player state is written to the VideoPlayer log as
        // playWhenReady and the state name.
        assertTrue(logged("VideoPlayer", "playWhenReady:true playbackState:ready"));

        doAction("setStreamLog", "false");
        activity.setLogVideoToScreen(true);
        playVideo(VIDEO);
        passTime(1000);
        TextView debugView = activity.findViewById(R.id.debug_text_view);
        assertEquals(View.VISIBLE, debugView.getVisibility());
        // The screen log shows the same text plus the window index, always 0 from this player.
        assertEquals("playWhenReady:true playbackState:ready window:0", debugView.getText().toString());
    }

    @Test
    public void clientStartBitrateWinsOverTheItems() {
        start();
        String item = "{\"MediaUrl\":\"http://localhost/demo.mp4\",\"EncodingType\":\"MP4\",\"StartBitrate\":2000000}";
        playVideo(item);
        // Before setStartBitrate the client value 3983000 already beats the item's 2000000;
        // 5000000 from the page wins likewise, and only a client value of 0 lets the item's own
        // StartBitrate apply.
        assertTrue(logged("VideoPlayer", "Startbitrate for video is 3983000"));
        doAction("setStartBitrate", "5000000");
        playVideo(item);
        assertTrue(logged("VideoPlayer", "Startbitrate for video is 5000000"));
        ClientManager.setStartBitrate(0);
        playVideo(item);
        assertTrue(logged("VideoPlayer", "Startbitrate for video is 2000000"));
    }

    @Test
    public void widevineDashPlaysWithDrmDataOnly() {
        start();
        playVideo("{\"MediaUrl\":\"http://localhost/live.mpd\",\"EncodingType\":\"LIVEMPEGDASHWIDEVINE\","
                + "\"Drm\":{\"LicenceUrl\":\"http://localhost/licence\",\"Scheme\":\"widevine\"}}");
        // Cleared so that the checks below see only what the second play, without Drm data, sent.
        loaded().clear();
        doAction("setVideoData", "{\"MediaUrl\":\"http://localhost/live.mpd\",\"EncodingType\":\"LIVEMPEGDASHWIDEVINE\"}");
        doAction("playVideo");
        assertTrue(loaded().contains("javascript:ExoPlayer.onVideoError()"));
        assertFalse(loaded().contains("javascript:ExoPlayer.onVideoReady()"));
    }

    @Test
    public void imaExtensionWrapsTheContentAndAdEventsReachTheTracking() {
        start();
        // With the IMA extension on, playing sets up an ads loader on the player.
        activity.setUseIMAExtension(true);
        playVideo(VIDEO);
        assertNotNull(player().getImaAdsLoader());

        RecordingTracking tracking = new RecordingTracking();
        // AdListener maps the ad callbacks to the tracking's ad methods; onLoaded adds nothing, so
        // five calls give four entries.
        AdListener listener = new AdListener(tracking);
        listener.onPlay();
        listener.onPause();
        listener.onResume();
        listener.onLoaded();
        listener.onEnded();
        assertEquals(Arrays.asList("startAd", "pauseAd", "resumeAd", "endAd"), tracking.calls);
    }
}
