/*
 * Immutable placement of one shown area of a custom layout: its content, position, stacking value
 * z, size and optional background color.
 */
package com.elvovia.ad.internal.ad.custom_layout;

/** A shown area of a custom layout, in layout units; backgroundColor is "#RRGGBB" or null. */
public class LayoutItem {
    /**
     * Holds either a single source or a slideshow, as ItemContent's factories arrange.
     */
    public final ItemContent content;
    public final int x;
    public final int y;
    public final int z;
    public final int width;
    public final int height;
    public final String backgroundColor;

    public LayoutItem(ItemContent content, int x, int y, int z, int width, int height,
            String backgroundColor) {
        this.content = content;
        this.x = x;
        this.y = y;
        this.z = z;
        this.width = width;
        this.height = height;
        this.backgroundColor = backgroundColor;
    }
}
