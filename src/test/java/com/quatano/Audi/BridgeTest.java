/*
 * Calls the page's actions through the Android interface and checks each bridge's answers and the
 * changes they make to the activity and page. It covers the platform, storage and audio bridges,
 * the empty answer for unknown actions, the FireTV device ID and type, and the UHD check on both
 * platforms.
 */
package com.quatano.Audi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.View;

import org.json.JSONTokener;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.util.ReflectionHelpers;

public class BridgeTest extends AppTestBase {

    @Test
    public void platformBridgeAnswersDeviceFactsAndDrivesTheActivity() throws Exception {
        start();
        String deviceId = doAction("getDeviceId");
        assertFalse(deviceId.isEmpty());
        // The device ID stays the same across calls, and storage's getData under DeviceId returns
        // the same value.
        assertEquals(deviceId, doAction("getDeviceId"));
        assertEquals(deviceId, doAction("getData", "DeviceId"));
        assertEquals("Android", doAction("getDeviceType"));
        assertEquals(Build.MANUFACTURER, doAction("getManufacturer"));
        assertEquals(Build.MODEL, doAction("getDeviceModel"));
        assertEquals("TV App", doAction("getApplicationName"));
        assertEquals("com.quatano.Audi", doAction("getPackageName"));
        assertEquals("false", doAction("isUHDSupported"));
        // The ad ID is filled in after resume, so it can still be empty right after start.
        await("ad id read on resume", () -> !doAction("getAdId").isEmpty());

        activity.setLaunchParameter("{\"deeplink\":\"42\"}");
        assertEquals("{\"deeplink\":\"42\"}", doAction("getLaunchParameter"));

        String message = "say \"hi\"\nbye";
        activity.sendMessageToApplicationManager(message);
        settle();
        String url = loaded().get(loaded().size() - 1);
        String prefix = "javascript:ApplicationManager.onMessage(";
        assertTrue(url, url.startsWith(prefix) && url.endsWith(")"));
        // Parsing the argument as one JSON value and finding nothing after it proves the quoting
        // kept the quote and newline inside a single string.
        JSONTokener argument = new JSONTokener(url.substring(prefix.length(), url.length() - 1));
        assertEquals(message, argument.nextValue());
        assertFalse(argument.more());

        doAction("setSurvey", "True");
        assertEquals("true", doAction("hasSurvey"));
        // "True" turns the survey on, while "yes" reads as false and turns it off.
        doAction("setSurvey", "yes");
        assertEquals("false", doAction("hasSurvey"));

        activity.getImageView().setVisibility(View.VISIBLE);
        doAction("hideLoadingImage");
        assertEquals(View.GONE, activity.getImageView().getVisibility());

        doAction("setOnScreenLog", "true");
        activity.writeLog(Log.WARN, "Tag", "it's on screen");
        // The apostrophe is escaped, so the single-quoted JS string stays whole.
        assertEquals("javascript:Log.write('Tag', Log.WARN,'it\\'s on screen' , null);", loaded().get(loaded().size() - 1));
        // With no argument, the warning itself goes on screen, since on-screen logging is still
        // on.
        doAction("setOnScreenLog");
        assertTrue(loaded().contains("javascript:Log.write('PlatformBridge', Log.WARN,"
                + "'DoAction: Can\\'t set on screen log, arguments are not valid.' , null);"));
    }

    @Test
    public void storageBridgeSavesGetsAndDeletesData() {
        start();
        doAction("saveData", "Profile", "{\"name\":\"Anna\"}");
        assertEquals("{\"name\":\"Anna\"}", doAction("getData", "Profile"));
        doAction("deleteData", "Profile");
        assertEquals("", doAction("getData", "Profile"));
        // A key containing a slash is stored and deleted like any other.
        doAction("saveData", "user/42", "Anna");
        assertEquals("Anna", doAction("getData", "user/42"));
        doAction("deleteData", "user/42");
        assertEquals("", doAction("getData", "user/42"));
        // An empty key and a missing key both answer an empty string.
        assertEquals("", doAction("getData", ""));
        assertEquals("", doAction("getData"));
        assertTrue(logged("StorageBridge", "Can't getData from storage, arguments are not valid."));
    }

    @Test
    public void audioBridgeMutesAndUnmutesThePlayer() {
        start();
        doAction("setVideoData", VIDEO);
        // Before playback starts, nothing reads as muted.
        assertEquals("false", doAction("isAudioMuted"));
        playVideo(VIDEO);
        doAction("mute");
        assertEquals("true", doAction("isAudioMuted"));
        doAction("unMute");
        assertEquals("false", doAction("isAudioMuted"));
    }

    @Test
    public void actionThatNoBridgeListsAnswersNothing() {
        start();
        // Unknown and empty action names answer an empty string instead of failing.
        assertEquals("", doAction("launchRocket", "now"));
        assertEquals("", doAction(""));
    }

    @Test
    public void fireTvDeviceIdIsTheHardwareSerial() {
        ShadowBuild.setManufacturer("Amazon");
        // Build.SERIAL is set by reflection so the FireTV device ID can be checked against a known
        // value.
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "G070VM1234");
        start();
        assertEquals("G070VM1234", doAction("getDeviceId"));
        assertEquals("FireTV", doAction("getDeviceType"));
    }

    @Test
    @Config(qualifiers = "w3840dp-h2160dp-mdpi")
    public void uhdIsSupportedOnlyWithA3840x2160DisplayMode() {
        ShadowBuild.setManufacturer("Amazon");
        start();
        assertEquals("true", doAction("isUHDSupported"));
        RuntimeEnvironment.setQualifiers("w1920dp-h1080dp");
        // Changing to 1920 by 1080 makes the same check answer false, so the mode is read fresh on
        // each call.
        assertEquals("false", doAction("isUHDSupported"));

        // Android TV reads the current mode, wherever it stands among the supported ones
        ShadowBuild.setManufacturer("Google");
        RuntimeEnvironment.setQualifiers("w3840dp-h2160dp");
        Display display = activity.getWindowManager().getDefaultDisplay();
        Display.Mode fullHd = ShadowDisplayManager.ModeBuilder.modeBuilder(2).setWidth(1920).setHeight(1080).setRefreshRate(60).build();
        // The current mode is listed after a 1920 by 1080 mode, so the answer depends on the
        // current mode, not on the first supported one.
        ShadowDisplayManager.setSupportedModes(display.getDisplayId(), fullHd, display.getMode());
        assertEquals("true", doAction("isUHDSupported"));
    }
}
