package com.quatano.Audi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.quatano.common.android.MekBaseJSInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startLoadsTheServerUrlWithTheAndroidInterface() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = activity.getWebView();
        assertEquals(activity.getString(R.string.url_androidtv), shadowOf(webView).getLastLoadedUrl());
        assertNotNull((MekBaseJSInterface) shadowOf(webView).getJavascriptInterface("Android"));
    }
}
