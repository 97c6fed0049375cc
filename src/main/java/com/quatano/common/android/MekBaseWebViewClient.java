package com.quatano.common.android;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Once the page has loaded, a second screen session ID that came before the page reaches it.
 */
public class MekBaseWebViewClient extends WebViewClient {

    @Override
    public void onPageFinished(WebView view, String url) {
        // This runs after every finished load. The view's context must be a MekBaseActivity, or
        // the cast throws.
        super.onPageFinished(view, url);
        ((MekBaseActivity) view.getContext()).joinSignalR();
    }
}
