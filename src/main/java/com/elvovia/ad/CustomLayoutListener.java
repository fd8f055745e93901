/*
 * Turns each custom-layout action kind into a call on the AdView it wraps, passing the action's
 * time in ms to launch and seek.
 */
package com.elvovia.ad;

import com.elvovia.ad.internal.ad.custom_layout.ActionItem;

public class CustomLayoutListener implements CustomLayoutView.Listener {
    public final AdView adView;

    public CustomLayoutListener(AdView adView) {
        this.adView = adView;
    }

    @Override
    public void onAction(ActionItem action, int ms) {
        // Each kind maps to one AdView call.
        switch(action.kind) {
            case PAUSE_RESUME: this.adView.togglePlayback(); break;
            case PAUSE: this.adView.setPlaying(false); break;
            case REDIRECT: {
                // A redirect is ignored while a browser is already open.
                if(this.adView.browser != null) break;
                this.adView.launch(null, ms);
                break;
            }
            case TOGGLE_SOUND: this.adView.setSoundEnabled(!this.adView.isSoundEnabled()); break;
            case SKIP: this.adView.skip(); break;
            case SEEK: this.adView.seek(ms); break;
            case OPEN_URL:
                String url = action.url;
                // An OPEN_URL action without a url does nothing.
                if(url == null) return;
                this.adView.openUrl(url);
                break;
            default: break;
        }
    }
}
