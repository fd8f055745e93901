/*
 * Builds a native ad view in its constructor: it makes an ad context, selects a candidate and then
 * an instance, and on failure logs the error and leaves ad, controller and adLayout null. On
 * success it builds format settings, a PlayerController on the cached movie, and an AdLayout added
 * at full size, then links the controller to the layout and starts playback. The public methods
 * forward to the controller, so they need the success path. launch builds a redirect beacon URL
 * and opens it either in a WebView added over the ad or through an outside activity.
 */
package com.elvovia.ad;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.ad.RedirectType;
import com.elvovia.ad.internal.ad.beacon.BeaconType;
import com.elvovia.ad.internal.beacon.Beacon;
import com.elvovia.ad.internal.beacon.BeaconMode;
import com.elvovia.ad.internal.context.AdCandidate;
import com.elvovia.ad.internal.context.AdContext;
import com.elvovia.ad.internal.context.AdInstance;
import com.elvovia.ad.internal.util.Result;

/** The public view that shows one ad natively, with its controls. */
public class AdView extends FrameLayout {
    public final Activity activity;
    public final AdManager adManager;
    public final String slotId;
    public final FiveAdFormat format;
    public final AdContext adContext;
    /** The ad shown; this and the two below are null when no ad could be selected. */
    public final Ad ad;
    public final PlayerController controller;
    public final AdLayout adLayout;
    /** The in-app browser a redirect opened over the ad, or null. */
    public WebView browser;

    public AdView(Activity activity, AdManager adManager, String slotId, FiveAdFormat format) {
        super(activity);
        this.activity = activity;
        this.adManager = adManager;
        this.slotId = slotId;
        this.format = format;
        // Selected as the WebView's ad request does.
        this.adContext = adManager.contextHelper.createAdContext(slotId, format, false, true);
        Result<AdCandidate> candidate = adManager.adSelector.candidateSelector.select(
                adContext, adManager.adSelector.candidateSource);
        // A failed candidate carries its error into the instance result, so the single check below
        // covers both selection steps.
        Result<AdInstance> instance = candidate.isSuccess ?
                adManager.adSelector.instanceFactory.create(candidate.value) :
                Result.<AdInstance>failure(candidate.error);
        // All fields are final, so each one is assigned on this early return too. The methods
        // below use controller and ad directly and so rely on the success path.
        if(!instance.isSuccess) {
            adManager.appInfo.logError(instance.error);
            this.ad = null;
            this.controller = null;
            this.adLayout = null;
            return;
        }
        this.ad = instance.value.ad;
        AdLayout.AdSettings settings = settingsOf(ad, format);
        PlaybackState state = new PlaybackState(new Handler(Looper.getMainLooper()));
        // With no movie the controller gets a null path and stays idle. Otherwise the path comes
        // from the storage's cache entry for that movie.
        this.controller = new PlayerController(ad.movie == null ? null :
                adManager.adStorage.getCacheEntry(ad.movie).getLocalPath(), state);
        ViewFader viewFader = new ViewFader();
        this.adLayout = new AdLayout(activity, adManager, state, adContext, controller, settings,
                new Renderer(activity, controller),
                new ClickHandler.Listener() {
                    @Override
                    public void onClick() {
                        // The listener goes through AdView.this because adLayout is still being
                        // assigned when it is made; by the time a tap arrives it is set.
                        AdView.this.adLayout.onTap();
                    }
                },
                new CustomLayoutListener(this), viewFader::show);
        adLayout.initialize();
        addView(adLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Set only after the layout exists, since the layout takes the controller in its
        // constructor. From here on the controller reports progress and movie size to the layout.
        controller.view = adLayout;
        controller.setSoundEnabled(settings.soundEnabled);
        controller.playback.setPlayState(true);
        // Only interstitials change the activity's orientation, using the one the layout chooses.
        if(format == FiveAdFormat.INTERSTITIAL) {
            activity.setRequestedOrientation(adLayout.getOrientation());
        }
    }

    /**
     * Banner and video settings also take the ad. Interstitial and every other format, NATIVE
     * included, use their config alone.
     */
    private static AdLayout.AdSettings settingsOf(Ad ad, FiveAdFormat format) {
        switch(format) {
            case BANNER: return new AdLayout.AdSettings(ad.bannerConfig, ad);
            case VIDEO: return new AdLayout.AdSettings(ad.videoConfig, ad);
            case INTERSTITIAL: return new AdLayout.AdSettings(ad.interstitialConfig);
            default: return new AdLayout.AdSettings(ad.nativeConfig);
        }
    }

    public void togglePlayback() {
        controller.playback.togglePlayback();
    }

    public void setPlaying(boolean playing) {
        controller.playback.setPlayState(playing);
    }

    public void skip() {
        controller.skip();
    }

    public void seek(int ms) {
        controller.seekTo(ms);
    }

    public void setSoundEnabled(boolean soundEnabled) {
        controller.setSoundEnabled(soundEnabled);
    }

    public boolean isSoundEnabled() {
        return controller.isSoundEnabled();
    }

    public void openUrl(String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Opens the ad's redirect; a null activity means this view's own. */
    public void launch(Activity activity, int ms) {
        // The given ms goes into the redirect beacon along with the ad and its context; the
        // beacon's other arguments are fixed here.
        String url = adManager.adRequestConfig.buildBeaconUrl(new Beacon(ad, adContext,
                BeaconType.REDIRECT, BeaconMode.NORMAL, true, false, 0, 0, ms));
        // An in-WebView redirect is always built on this view's activity, even when another
        // activity was passed. Any other redirect type goes to the given activity, or this view's
        // activity when null, as ACTION_VIEW.
        if(ad.redirectType == RedirectType.REDIRECT_IN_WEBVIEW) {
            browser = new WebView(this.activity);
            // A client of its own keeps the redirect's pages in this WebView.
            browser.setWebViewClient(new WebViewClient());
            addView(browser, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            browser.loadUrl(url);
        } else {
            (activity == null ? this.activity : activity).startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}
