package com.elvovia.ad;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;
import android.view.View;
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
        return view.isShown() && view.isAttachedToWindow() && power.isInteractive();
    }

    /** The cached image of an asset; null when there is no asset. */
    public static View createView(Activity activity, CacheHelper cache, AdResource asset) {
        throw new UnsupportedOperationException("TODO");
    }

    public static FrameLayout.LayoutParams createLayoutParams(
            DisplayInfo displayInfo, Position position, int unit) {
        throw new UnsupportedOperationException("TODO");
    }

    public static void setGravity(FrameLayout.LayoutParams lp, Alignment alignment) {
        throw new UnsupportedOperationException("TODO");
    }

    public static void setVisibility(View view, int visibility) {
        throw new UnsupportedOperationException("TODO");
    }

    public static void hideView(View view) {
        throw new UnsupportedOperationException("TODO");
    }

    public static void removeFromParent(View view) {
        throw new UnsupportedOperationException("TODO");
    }

    /** Attaches a registered view to the layout if it is not attached, and makes it visible. */
    public static void trackImpression(Map<View, ActionTrigger> actions, View view,
            FrameLayout layout, ProgressConfig progressConfig) {
        throw new UnsupportedOperationException("TODO");
    }

    /** Detaches the views and forgets them, so controls set up again never stack copies. */
    public static void stopTracking(Collection<View> views) {
        throw new UnsupportedOperationException("TODO");
    }
}
