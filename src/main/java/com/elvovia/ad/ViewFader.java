/*
 * Makes a view fully opaque and visible at once, then animates its alpha to 0 over 300 ms after a
 * 3000 ms delay. Afterwards the view is still VISIBLE, only transparent.
 */
package com.elvovia.ad;

import android.view.View;

/**
 * Shows a view, then fades it out after a delay. A class cannot implement its own nested
 * interface, so the layout is handed viewFader::show as its Fader.
 */
public class ViewFader {
    public interface Fader {
        void show(View view);
    }

    public void show(View view) {
        // Cancelled first, so showing again restarts the delay.
        view.animate().cancel();
        view.setVisibility(View.VISIBLE);
        view.setAlpha(1);
        view.animate().alpha(0).setStartDelay(3000).setDuration(300);
    }
}
