/*
 * Launches MainActivity with a leanback launcher intent, optionally setting the manufacturer and a
 * dial extra from system properties. It then finishes the page load by hand and turns each line of
 * standard input into one step on the page's JavaScript interface, the key dispatcher or the
 * lifecycle controller. After startup and after every step, settle prints only the URLs and dialog
 * messages that are new.
 */
package com.quatano.Audi;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.quatano.common.android.MekBaseJSInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts MainActivity in Robolectric as the launcher does and plays the host's part: it reads one
 * step a line from standard input (README lists them) and, after each, prints what the page would
 * run and the dialogs that opened. Run through JUnitCore by exec:java (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class RobolectricHost {

    /**
     * Intent extra that carries the dial value, both in the launch intent and in the intents of
     * the intent step.
     */
    private static final String DIAL_PARAM = "com.amazon.extra.DIAL_PARAM";

    /**
     * Counts of loaded URLs and shown dialogs already printed; both lists only grow, so settle
     * prints each entry past these indices once.
     */
    private int urlsShown;
    private int dialogsShown;

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        if (System.getProperty("manufacturer") != null) {
            ShadowBuild.setManufacturer(System.getProperty("manufacturer"));
        }
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
                .setClassName(BuildConfig.APPLICATION_ID, MainActivity.class.getName());
        if (System.getProperty("dial") != null) {
            launch.putExtra(DIAL_PARAM, System.getProperty("dial"));
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        MainActivity activity = controller.get();
        WebView webView = activity.getWebView();
        settle();
        // Robolectric's WebView loads no page, so the client's onPageFinished is called by hand
        // with the last loaded URL, as a real page load would end.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        settle();

        // The object the activity registered under the JavaScript name Android; do steps call it
        // as the page would.
        MekBaseJSInterface page = (MekBaseJSInterface) shadowOf(webView).getJavascriptInterface("Android");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        boolean stopped = false;
        for (String line; (line = in.readLine()) != null; ) {
            // Splits on runs of spaces after trimming, so "do getVideoPosition" gives the action
            // getVideoPosition with no arguments; a blank line yields one empty word and lands in
            // default.
            String[] words = line.trim().split(" +");
            switch (words[0]) {
                case "do":
                    System.out.println("answer: " + page.doAction(words[1], Arrays.copyOfRange(words, 2, words.length)));
                    break;
                case "key":
                    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, Integer.parseInt(words[1])));
                    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, Integer.parseInt(words[1])));
                    break;
                case "longpress":
                    // One down event with the long-press flag and repeat count 1, and no matching
                    // up event.
                    activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, Integer.parseInt(words[1]), 1, 0,
                            KeyCharacterMap.VIRTUAL_KEYBOARD, 0, KeyEvent.FLAG_LONG_PRESS));
                    break;
                case "pause":
                    controller.pause();
                    break;
                case "stop":
                    controller.stop();
                    stopped = true;
                    break;
                case "resume":
                    // A stopped activity must be restarted before it resumes, so the flag set by
                    // stop selects restart first; after a pause alone, resume is called directly.
                    if (stopped) {
                        controller.restart();
                        stopped = false;
                    }
                    controller.resume();
                    break;
                case "destroy":
                    controller.destroy();
                    break;
                case "intent":
                    controller.newIntent(new Intent().putExtra(DIAL_PARAM, words[1]));
                    break;
                case "wait":
                    ShadowLooper.idleMainLooper(Long.parseLong(words[1]), TimeUnit.MILLISECONDS);
                    break;
                default:
                    System.out.println("unknown step: " + line);
            }
            settle();
        }
    }

    /** Lets the app's threads post their work, runs it, and prints what came of it. */
    private void settle() throws InterruptedException {
        // The real sleep gives the app's background threads time to post to the main looper; idle
        // then runs everything posted.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> urls = RecordingWebViewShadow.LOADED;
        for (; urlsShown < urls.size(); urlsShown++) {
            System.out.println("page runs: " + urls.get(urlsShown));
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsShown < dialogs.size(); dialogsShown++) {
            System.out.println("dialog: " + shadowOf((AlertDialog) dialogs.get(dialogsShown)).getMessage());
        }
    }
}
