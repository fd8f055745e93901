/*
 * Sends both forms of shouldInterceptRequest, the url form and the WebResourceRequest form, to one
 * WebViewRequestInterceptor. Its response comes back unchanged, and null lets the WebView load the
 * request normally.
 */
package com.elvovia.ad;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** The WebViewClient setupWebView installs: every request goes to the interceptor. */
public class InterceptingWebViewClient extends WebViewClient {
    public final WebViewController controller;
    public final WebViewRequestInterceptor interceptor;

    public InterceptingWebViewClient(WebViewController controller,
            WebViewRequestInterceptor interceptor) {
        this.controller = controller;
        this.interceptor = interceptor;
    }

    /**
     * Android uses the url form on older API levels and the request form on newer ones, so both
     * are overridden.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return interceptor.shouldInterceptRequest(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return interceptor.shouldInterceptRequest(view, request);
    }
}
