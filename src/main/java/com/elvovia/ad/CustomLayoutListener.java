package com.elvovia.ad;

import android.app.Activity;

import com.elvovia.ad.internal.ad.custom_layout.ActionItem;

public class CustomLayoutListener implements CustomLayoutView.Listener {
    public final AdView adView;

    public CustomLayoutListener(AdView adView) {
        this.adView = adView;
    }

    @Override
    public void onAction(ActionItem action, int x) {
        // Depends on ActionKind declaration order; each ordinal maps to one AdView call.
        switch(action.kind.ordinal()) {
            case 1: this.adView.togglePlayback(); break;
            case 2: this.adView.setPlaying(false); break;
            case 3: {
                // Does not launch while a browser is already open.
                if(this.adView.browser != null) break;
                this.adView.launch((Activity) null, x);
                break;
            }
            case 4: this.adView.setSoundEnabled(!this.adView.isSoundEnabled()); break;
            case 5: this.adView.skip(); break;
            case 6: this.adView.seek(x); break;
            case 7:
                String url = action.url;
                // An action without a URL does nothing.
                if(url == null) return;
                this.adView.openUrl(url);
                break;
            default: break;
        }
    }
}
