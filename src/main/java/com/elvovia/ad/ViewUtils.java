/*
 * Gathers static helpers for placing and showing ad controls. They size FrameLayout parameters
 * from Position units capped to the display, attach and detach views, and test whether a view is
 * really on screen. trackImpression and stopTracking work on the same views: a map of registered
 * views decides which may be shown, and stopTracking detaches views and then empties the
 * collection that held them.
 */
package com.elvovia.ad;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elvovia.ad.internal.DisplayInfo;
import com.elvovia.ad.internal.ad.ActionTrigger;
import com.elvovia.ad.internal.ad.AdResource;
import com.elvovia.ad.internal.ad.Alignment;
import com.elvovia.ad.internal.ad.Position;
import com.elvovia.ad.internal.ad.ProgressConfig;
import com.elvovia.ad.internal.cache.CacheHelper;

import java.util.Collection;
import java.util.Map;

/** View helpers shared by the WebView bridge and the native ad view. */
public class ViewUtils {
    /** Shown, attached and on a screen that is on. */
    public static boolean isVisibleOnScreen(Context context, View view) {
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // All three must hold, so a shown view in a detached window, or any view while the screen
        // is off, counts as not visible.
        return view.isShown() && view.isAttachedToWindow() && power.isInteractive();
    }

    /** The cached image of an asset; null when there is no asset. */
    public static View createView(Activity activity, CacheHelper cache, AdResource asset) {
        return asset == null ? null : cache.loadImage(activity, asset);
    }

    /**
     * Sizes are in units: with unit 16, a position 20 wide, 10 high with margin 1 on a 1080 by
     * 1920 display gives 320 by 160 with a 16-pixel margin; a width of 100 units would be 1600 and
     * is cut to 1080.
     */
    public static FrameLayout.LayoutParams createLayoutParams(
            DisplayInfo displayInfo, Position position, int unit) {
        // Never larger than the display, however many units the ad asks for.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                Math.min(position.width * unit, displayInfo.widthPixels),
                Math.min(position.height * unit, displayInfo.heightPixels));
        int margin = position.margin * unit;
        // The same margin goes on all four sides.
        lp.setMargins(margin, margin, margin, margin);
        return lp;
    }

    public static void setGravity(FrameLayout.LayoutParams lp, Alignment alignment) {
        // The Alignment's gravity is copied as it is; it only takes effect once these params are
        // applied to a child of a FrameLayout.
        lp.gravity = alignment.gravity;
    }

    public static void setVisibility(View view, int visibility) {
        view.setVisibility(visibility);
    }

    public static void hideView(View view) {
        // INVISIBLE, not GONE, so the view keeps its place in the layout.
        view.setVisibility(View.INVISIBLE);
    }

    public static void removeFromParent(View view) {
        // A null view or one with no parent is left alone, so calling this twice does nothing the
        // second time.
        if(view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** Attaches a registered view to the layout if it is not attached, and makes it visible. */
    public static void trackImpression(Map<View, ActionTrigger> actions, View view,
            FrameLayout layout, ProgressConfig progressConfig) {
        // A view no longer registered belongs to controls that were set up again.
        if(!actions.containsKey(view)) return;
        // Adding only when the view has no parent avoids the IllegalStateException that addView
        // throws for a child that already has one.
        if(view.getParent() == null) layout.addView(view);
        view.setVisibility(View.VISIBLE);
    }

    /** Detaches the views and forgets them, so controls set up again never stack copies. */
    public static void stopTracking(Collection<View> views) {
        // The collection is cleared after the loop, not during it, so it is never changed while
        // being iterated.
        for(View view : views) removeFromParent(view);
        views.clear();
    }
}
