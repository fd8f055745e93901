package com.elvovia.ad;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.FrameLayout;

/** The public view that shows one ad natively, with its controls. */
public class AdView extends FrameLayout {
    public final Activity activity;
    public final AdManager adManager;
    public final String slotId;
    public final FiveAdFormat format;
    /** The in-app browser a redirect opened over the ad, or null. */
    public WebView browser;

    public AdView(Activity activity, AdManager adManager, String slotId, FiveAdFormat format) {
        super(activity);
        this.activity = activity;
        this.adManager = adManager;
        this.slotId = slotId;
        this.format = format;
    }

    public void togglePlayback() {
        throw new UnsupportedOperationException("TODO");
    }

    public void setPlaying(boolean playing) {
        throw new UnsupportedOperationException("TODO");
    }

    public void skip() {
        throw new UnsupportedOperationException("TODO");
    }

    public void seek(int ms) {
        throw new UnsupportedOperationException("TODO");
    }

    public void setSoundEnabled(boolean soundEnabled) {
        throw new UnsupportedOperationException("TODO");
    }

    public boolean isSoundEnabled() {
        throw new UnsupportedOperationException("TODO");
    }

    public void openUrl(String url) {
        throw new UnsupportedOperationException("TODO");
    }

    /** Opens the ad's redirect; a null activity means this view's own. */
    public void launch(Activity activity, int ms) {
        throw new UnsupportedOperationException("TODO");
    }
}
