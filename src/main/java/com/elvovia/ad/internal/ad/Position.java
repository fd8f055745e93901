/*
 * Immutable size and margin of one control.
 */
package com.elvovia.ad.internal.ad;

/** A control's size and margin, in units of ResourceProvider.getUnitSize() pixels. */
public class Position {
    /**
     * For example, width 3 with a 16-pixel unit gives a 48-pixel-wide control.
     */
    public final int width;
    public final int height;
    public final int margin;

    public Position(int width, int height, int margin) {
        this.width = width;
        this.height = height;
        this.margin = margin;
    }
}
