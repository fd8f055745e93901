/*
 * A minimal host activity: onCreate builds and initializes an AdManager, logging a failed start
 * rather than stopping. It installs the SDK's client on a WebView placed as the root's first
 * child, then starts a preload through notifyImpression. showAd adds a native AdView as the root's
 * next child, so it belongs after the cache holds the ads and their files.
 */
package com.elvovia.ad.example;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.elvovia.ad.AdManager;
import com.elvovia.ad.AdView;
import com.elvovia.ad.FiveAdConfig;
import com.elvovia.ad.FiveAdFormat;
import com.elvovia.ad.internal.util.SimpleResult;

/** The README's example. */
public class ExampleActivity extends Activity {
    public AdManager adManager;
    public FrameLayout root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adManager = new AdManager(this, new FiveAdConfig("example-app"));
        SimpleResult started = adManager.initialize();
        if (!started.isSuccess) {
            // Initialization failure is only logged, so the activity still builds its views.
            adManager.appInfo.logError(started.error);
        }
        root = new FrameLayout(this);
        WebView webView = new WebView(this);
        // Ad pages in this WebView reach the SDK through the client installed here.
        adManager.adPlayerManager.setupWebView(webView, true);
        root.addView(webView);
        setContentView(root);
        // A new install has no ads cached yet: preload them as an impression would.
        adManager.adPreloader.notifyImpression();
    }

    /** Once the ads and their files are cached. */
    public void showAd() {
        root.addView(new AdView(this, adManager, "slot-1", FiveAdFormat.NATIVE));
    }
}
