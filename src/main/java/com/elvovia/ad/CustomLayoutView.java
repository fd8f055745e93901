/*
 * Renders a CustomLayout as absolutely placed children. setLayout rebuilds them in ascending z
 * order: first the items (a slideshow, the movie view, or a cached image), then the action areas
 * on top. Each child's area in layout units goes in its tag, and onLayout scales those areas to
 * pixels, fitting the movie view to the size resize reported. setup must run before setLayout,
 * which uses its state, fader and listeners, and renderer must be set before a layout with a movie
 * item or an action click arrives.
 */
package com.elvovia.ad;

import android.app.Activity;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elvovia.ad.internal.AdLayoutHost;
import com.elvovia.ad.internal.ad.custom_layout.ActionItem;
import com.elvovia.ad.internal.ad.custom_layout.ActionKind;
import com.elvovia.ad.internal.ad.custom_layout.CustomLayout;
import com.elvovia.ad.internal.ad.custom_layout.ItemContent;
import com.elvovia.ad.internal.ad.custom_layout.LayoutItem;
import com.elvovia.ad.internal.context.AdContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Shows a custom layout's items and turns clicks on its actions into listener calls. */
public class CustomLayoutView extends FrameLayout {
    public interface Listener {
        /** ms: for SEEK the position the click points at, else the current position. */
        void onAction(ActionItem action, int ms);
    }

    public final Activity activity;
    public final AdManager adManager;
    public AdLayoutHost host;
    public CustomLayout layout;
    /** The movie's view, handed over by Renderer.attach. */
    public Renderer renderer;
    public PlaybackState state;
    public AdContext adContext;
    public ClickHandler.Listener tapListener;
    public Listener actionListener;
    public ViewFader.Fader fader;
    // The movie's size from resize; 0 until known.
    private int movieWidth, movieHeight;
    // A click does not say where it was, so the last touch's x is kept for SEEK.
    private float touchX;

    public CustomLayoutView(Activity activity, AdManager adManager) {
        super(activity);
        this.activity = activity;
        this.adManager = adManager;
    }

    /**
     * The whole view's click becomes the tap listener, wrapped so any throw is reported rather
     * than raised.
     */
    public void setup(PlaybackState state, AdContext adContext, ClickHandler.Listener tapListener,
            Listener actionListener, ViewFader.Fader fader) {
        this.state = state;
        this.adContext = adContext;
        this.tapListener = tapListener;
        this.actionListener = actionListener;
        this.fader = fader;
        setOnClickListener(new ClickHandler(tapListener));
    }

    public void setLayout(CustomLayout layout) {
        this.layout = layout;
        // Rebuilds from empty each time. A null layout leaves the view empty, and onLayout then
        // does nothing.
        removeAllViews();
        // The old layout's slideshows stop with it.
        state.pauseContent();
        if(layout == null) return;
        List<LayoutItem> items = new ArrayList<>(layout.items);
        // A copy is sorted, so the layout's own list keeps its order. Children added later draw on
        // top, so higher z ends up above.
        Collections.sort(items, (a, b) -> a.z - b.z);
        for(LayoutItem item : items) {
            ItemContent content = item.content;
            View view;
            if(content.slideshow != null) {
                FrameLayout frame = new FrameLayout(activity);
                // The slideshow runs on the state's handler, which pauseContent clears when the
                // layout changes; its images come through the cache helper.
                state.handler.post(new ImageSlideshow(new SlideshowHost(
                        activity, state.handler, adManager.cacheHelper::loadImage),
                        content.slideshow, frame));
                view = frame;
            } else if(content.source.resource == null) {
                // A TextureView takes no background, so the colour goes on a view behind it.
                if(item.backgroundColor != null) {
                    View back = new View(activity);
                    back.setBackgroundColor(Color.parseColor(item.backgroundColor));
                    place(back, item.x, item.y, item.width, item.height);
                }
                // The movie view can have one parent only.
                ViewUtils.removeFromParent(renderer);
                place(renderer, item.x, item.y, item.width, item.height);
                // An item with no resource is the movie. continue skips the shared background step
                // below, which would otherwise colour the movie view itself.
                continue;
            } else {
                view = adManager.cacheHelper.loadImage(activity, content.source.resource);
            }
            if(item.backgroundColor != null) {
                view.setBackgroundColor(Color.parseColor(item.backgroundColor));
            }
            place(view, item.x, item.y, item.width, item.height);
        }
        List<ActionItem> actions = new ArrayList<>(layout.actions);
        Collections.sort(actions, (a, b) -> a.z - b.z);
        for(final ActionItem action : actions) {
            final FrameLayout area = new FrameLayout(activity);
            // The image appears only when setup gave a fader, which is then handed the image to
            // show.
            if(action.image != null && fader != null) {
                ImageView image = adManager.cacheHelper.loadImage(activity, action.image);
                area.addView(image);
                fader.show(image);
            }
            area.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false lets the touch go on and become a click, which then reads
                    // this x.
                    touchX = event.getX();
                    return false;
                }
            });
            area.setOnClickListener(new ClickHandler(new ClickHandler.Listener() {
                @Override
                public void onClick() {
                    // The player is reached through the renderer, so a renderer must be attached
                    // before any action is clicked.
                    PlayerController.Player player = renderer.controller.player;
                    // Example: a click 1/4 across a SEEK area of an 8000 ms movie gives 2000.
                    int ms = action.kind == ActionKind.SEEK
                            ? (int) (touchX / area.getWidth() * player.getDuration())
                            : player.getCurrentPosition();
                    actionListener.onAction(action, ms);
                }
            }));
            place(area, action.x, action.y, action.width, action.height);
        }
    }

    // The area in layout units goes in the tag; onLayout scales it to this view's size.
    private void place(View view, int x, int y, int width, int height) {
        // Every child gets this tag, and onLayout casts it back, so each child must be added
        // through here.
        view.setTag(new int[] {x, y, width, height});
        addView(view);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if(layout == null) return;
        // Example: for a layout 1000 wide in a view 500 wide, an item at x 200 with width 300 gets
        // left 100 and width 500*500/1000 - 100 = 150. Both edges are scaled and the width is
        // their difference, so adjacent areas meet without rounding gaps.
        int w = r - l, h = b - t;
        for(int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int[] a = (int[]) child.getTag();
            int left = a[0] * w / layout.width, top = a[1] * h / layout.height;
            int cw = (a[0] + a[2]) * w / layout.width - left;
            int ch = (a[1] + a[3]) * h / layout.height - top;
            // movieWidth stays 0 until resize, so until then the movie fills its whole area.
            if(child == renderer && movieWidth > 0) {
                // Fits the movie's aspect ratio inside its area, centred.
                int fw = Math.min(cw, ch * movieWidth / movieHeight);
                int fh = Math.min(ch, cw * movieHeight / movieWidth);
                left += (cw - fw) / 2;
                top += (ch - fh) / 2;
                cw = fw;
                ch = fh;
            }
            // Each child is measured exactly to its area before layout, because this view
            // positions children itself instead of using FrameLayout's rules.
            child.measure(MeasureSpec.makeMeasureSpec(cw, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(ch, MeasureSpec.EXACTLY));
            child.layout(left, top, left + cw, top + ch);
        }
    }

    /** Fits the movie view to the movie's aspect ratio. */
    public void resize(int width, int height) {
        movieWidth = width;
        movieHeight = height;
        // requestLayout runs onLayout again, and that is where the fitting happens.
        requestLayout();
    }
}
