package com.elvovia.ad;

import android.content.Context;
import android.view.TextureView;

/** The movie's view: a TextureView whose surface goes to the player. */
public class Renderer extends TextureView {
    public final PlayerController controller;

    public Renderer(Context context, PlayerController controller) {
        super(context);
        this.controller = controller;
    }

    /** Hands this movie view to the layout that places it. */
    public void attach(CustomLayoutView view) {
        throw new UnsupportedOperationException("TODO");
    }
}
