package com.elvovia.ad;

import android.app.Activity;
import android.widget.FrameLayout;

import com.elvovia.ad.internal.AdLayoutHost;
import com.elvovia.ad.internal.ad.custom_layout.ActionItem;
import com.elvovia.ad.internal.ad.custom_layout.CustomLayout;
import com.elvovia.ad.internal.context.AdContext;

/** Shows a custom layout's items and turns clicks on its actions into listener calls. */
public class CustomLayoutView extends FrameLayout {
    public interface Listener {
        /** x: for SEEK the position the click points at, else the current position, in ms. */
        void onAction(ActionItem action, int x);
    }

    public final Activity activity;
    public final AdManager adManager;
    public AdLayoutHost host;
    public CustomLayout layout;
    /** The movie's view, handed over by Renderer.attach. */
    public Renderer renderer;

    public CustomLayoutView(Activity activity, AdManager adManager) {
        super(activity);
        this.activity = activity;
        this.adManager = adManager;
    }

    public void setup(PlaybackState state, AdContext adContext, ClickHandler.Listener tapListener,
            Listener actionListener, ViewFader.Fader fader) {
        throw new UnsupportedOperationException("TODO");
    }

    public void setLayout(CustomLayout layout) {
        throw new UnsupportedOperationException("TODO");
    }

    /** Fits the movie view to the movie's aspect ratio. */
    public void resize(int width, int height) {
        throw new UnsupportedOperationException("TODO");
    }
}
