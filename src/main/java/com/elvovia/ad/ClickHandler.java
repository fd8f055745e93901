/*
 * Serves AdView's layout and CustomLayoutView as the bridge from Android clicks to their
 * listeners. The clicked View is ignored, and the listener alone decides what a click does.
 */
package com.elvovia.ad;

import android.view.View;

/** Hands a click to its listener; a throw is reported rather than reaching the UI thread. */
public class ClickHandler implements View.OnClickListener {
    public interface Listener {
        void onClick();
    }

    public final Listener listener;

    public ClickHandler(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        try {
            listener.onClick();
        } catch (Throwable t) {
            ErrorReporter.report(t);
        }
    }
}
