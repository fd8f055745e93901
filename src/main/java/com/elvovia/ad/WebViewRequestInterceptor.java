/*
 * Offers both forms of the WebView request hook, one by URL string and one by WebResourceRequest,
 * so one object can answer an ad page through either callback.
 */
package com.elvovia.ad;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/** Answers an ad page's requests; null lets the WebView load one itself. */
public interface WebViewRequestInterceptor {
    WebResourceResponse shouldInterceptRequest(WebView view, String url);

    WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request);
}
