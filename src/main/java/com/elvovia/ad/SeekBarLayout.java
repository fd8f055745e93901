/*
 * Builds a vertical stack for scrubbing a movie: a row of equal-width thumbnail ImageViews, a
 * SeekBar and a time label. The thumbnail times are fixed at construction from the player's
 * duration. Each ImageView is paired with its time in thumbnails, so frames can be filled in later
 * through getFrame, which reads them from controller.moviePath. Bar changes go to the Listener,
 * and the seeking flag records whether a drag is under way.
 */
package com.elvovia.ad;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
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
import java.util.Locale;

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
        // Read once here, and the thumbnail times below are computed from it; a duration of 0 puts
        // every thumbnail at 0 ms.
        this.duration = controller.player.getDuration();
        setOrientation(VERTICAL);
        LinearLayout row = new LinearLayout(activity);
        // With zero or fewer thumbnails the loop never runs and the row stays empty, so count is
        // never a divisor then.
        int count = seekConfig.thumbnails;
        // The time is computed in long because duration * (2 * i + 1) can pass the int range for a
        // long movie with many thumbnails.
        for(int i = 0; i < count; i++) {
            ImageView image = new ImageView(activity);
            // Each shows the middle of its share of the movie: with 2 over 8000 ms, 2000 and 6000.
            thumbnails.add(new Pair<>((long) duration * (2 * i + 1) / (2 * count), image));
            // Width 0 with weight 1 gives every thumbnail an equal share of the row.
            row.addView(image, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Height 0 with weight 1 lets the thumbnail row take the height left over after the bar
        // and the label.
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        this.seekBar = new SeekBar(activity);
        // Progress runs from 0 to 1000, so it is a fraction of the movie in thousandths, not a
        // time, whatever the movie's length.
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every change goes to the listener, whether it comes from a drag or from code
                // setting the progress; fromUser tells the two apart.
                SeekBarLayout.this.listener.onProgressChanged(seekBar, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
            }
        });
        addView(seekBar);
        this.timeLabel = new TextView(activity);
        addView(timeLabel);
    }

    /** m:ss */
    public String formatTime(int ms) {
        // Minutes are not wrapped at 60: 125000 ms gives "2:05" and 3725000 ms gives "62:05".
        // Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%d:%02d", ms / 60000, ms / 1000 % 60);
    }

    /** The movie's frame at a time in ms; null when there is no movie. */
    public Bitmap getFrame(long time) {
        try {
            // A new retriever is made on every call, so each frame opens the movie file again.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(controller.moviePath);
            // getFrameAtTime takes microseconds, hence the factor of 1000: 2000 ms is asked for as
            // 2000000.
            Bitmap frame = retriever.getFrameAtTime(time * 1000);
            retriever.release();
            return frame;
        } catch(Exception e) {
            // No movie, or one it cannot read: no frame.
            return null;
        }
    }
}
