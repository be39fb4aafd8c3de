package com.dranoto.sdk.billing.onestoreex;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dranoto.sdk.util.Logger;

/**
 * Keeps the payment pages (http and https) in the WebView and hands other links, such as a card or
 * bank app's scheme or an intent: link, to the system.
 */
public class OneStoreExWebViewClient extends WebViewClient {

    private final Activity activity;

    public OneStoreExWebViewClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        try {
            Intent intent = url.startsWith("intent:")
                    ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
        } catch (Exception e) {
            Logger.warn("OneStoreExWebViewClient", "cannot open " + url + ": " + e);
        }
        return true;
    }
}
