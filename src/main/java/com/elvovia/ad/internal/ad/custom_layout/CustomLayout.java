/*
 * A custom layout's own width and height, in layout units, with the shown items and tappable
 * actions placed inside that space.
 */
package com.elvovia.ad.internal.ad.custom_layout;

import java.util.List;

public class CustomLayout {
    public final int width;
    public final int height;
    /**
     * Both lists are stored as passed, not copied.
     */
    public final List<LayoutItem> items;
    public final List<ActionItem> actions;

    public CustomLayout(int width, int height, List<LayoutItem> items, List<ActionItem> actions) {
        this.width = width;
        this.height = height;
        this.items = items;
        this.actions = actions;
    }
}
