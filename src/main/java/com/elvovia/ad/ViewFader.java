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
        throw new UnsupportedOperationException("TODO");
    }
}
