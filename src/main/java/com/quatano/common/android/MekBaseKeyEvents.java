package com.quatano.common.android;

import android.view.KeyEvent;
import android.webkit.WebView;

/**
 * Hands the remote control's keys to the page.
 */
public final class MekBaseKeyEvents {

    /** The page's key handler, with one %s for the key code. */
    public static final String KEYFUNCTION = "javascript:Platform.onKeyDown(%s)";

    private static long lastKeyPressTime;

    private MekBaseKeyEvents() {
    }

    public static void setLastKeyPressTime(long time) {
        lastKeyPressTime = time;
    }

    /**
     * BACK is left to the activity, which tracks the press for a long press and sends BACK to the
     * page on key up. Every other key goes to the page at once.
     *
     * @return true if the key was handed to the page
     */
    public static boolean onKeyDown(WebView webView, int keyCode, KeyEvent event) {
        // The time is stamped before the BACK check, so a BACK press also counts as the last key
        // press.
        setLastKeyPressTime(System.currentTimeMillis());
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        // The key code is an int, so the call can only ever carry digits, e.g. DPAD_RIGHT gives
        // "javascript:Platform.onKeyDown(22)".
        webView.loadUrl(String.format(KEYFUNCTION, String.valueOf(keyCode)));
        return true;
    }
}
