/*
 * Maps each of nine placements to an Android Gravity value, so a control's placement can be handed
 * straight to layout code.
 */
package com.elvovia.ad.internal.ad;

import android.view.Gravity;

/** Where a control sits in the ad, as a Gravity. */
public enum Alignment {
    /**
     * Each constant ORs one vertical and one horizontal Gravity flag; CENTER already covers both
     * axes on its own.
     */
    TOP_LEFT(Gravity.TOP | Gravity.LEFT),
    TOP_CENTER(Gravity.TOP | Gravity.CENTER_HORIZONTAL),
    TOP_RIGHT(Gravity.TOP | Gravity.RIGHT),
    CENTER_LEFT(Gravity.CENTER_VERTICAL | Gravity.LEFT),
    CENTER(Gravity.CENTER),
    CENTER_RIGHT(Gravity.CENTER_VERTICAL | Gravity.RIGHT),
    BOTTOM_LEFT(Gravity.BOTTOM | Gravity.LEFT),
    BOTTOM_CENTER(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL),
    BOTTOM_RIGHT(Gravity.BOTTOM | Gravity.RIGHT);

    public final int gravity;

    Alignment(int gravity) {
        this.gravity = gravity;
    }
}
