package com.quatano.Audi;

import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every URL that the app loads into any WebView, in order, as the page would run them. As on
 * a device, a WebView takes calls on the UI thread only.
 */
@Implements(WebView.class)
public class RecordingWebViewShadow extends ShadowWebView {

    /**
     * Static, so it gathers loads from every WebView across the run; readers keep their own place
     * in it.
     */
    public static final List<String> LOADED = new ArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
        // Throws off the main looper, so a load from a worker thread fails the run instead of
        // being recorded.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("A WebView method was called on thread " + Thread.currentThread().getName());
        }
        LOADED.add(url);
        super.loadUrl(url);
    }
}
