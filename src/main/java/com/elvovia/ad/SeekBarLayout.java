package com.elvovia.ad;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elvovia.ad.internal.ResourceProvider;
import com.elvovia.ad.internal.ad.Position;
import com.elvovia.ad.internal.ad.SeekConfig;
import com.elvovia.ad.internal.util.Pair;

import java.util.ArrayList;
import java.util.List;

/** A seek bar with the time played and frame thumbnails. */
public class SeekBarLayout extends LinearLayout {
    public interface Listener {
        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);
    }

    public final Activity activity;
    public final PlayerController controller;
    public final ResourceProvider resources;
    public final SeekConfig seekConfig;
    public final Listener listener;
    public final Position position;
    public SeekBar seekBar;
    public TextView timeLabel;
    public int duration;
    /** True while the user drags the bar. */
    public boolean seeking;
    /** Pairs of a time in ms and the view that shows its frame. */
    public final List<Pair<Long, ImageView>> thumbnails = new ArrayList<>();

    public SeekBarLayout(Activity activity, PlayerController controller, ResourceProvider resources,
            SeekConfig seekConfig, Listener listener) {
        super(activity);
        this.activity = activity;
        this.controller = controller;
        this.resources = resources;
        this.seekConfig = seekConfig;
        this.listener = listener;
        this.position = seekConfig.position;
    }

    /** m:ss */
    public String formatTime(int ms) {
        throw new UnsupportedOperationException("TODO");
    }

    /** The movie's frame at a time in ms; null when there is no movie. */
    public Bitmap getFrame(Object time) {
        throw new UnsupportedOperationException("TODO");
    }
}
