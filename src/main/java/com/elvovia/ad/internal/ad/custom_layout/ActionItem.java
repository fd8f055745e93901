/*
 * Immutable description of one tappable region: its action kind, its position and stacking value
 * z, its size, a URL and an image.
 */
package com.elvovia.ad.internal.ad.custom_layout;

import com.elvovia.ad.internal.ad.AdResource;

/** A tappable area of a custom layout, in layout units. */
public class ActionItem {
    public final ActionKind kind;
    public final int x;
    public final int y;
    public final int z;
    public final int width;
    public final int height;
    /**
     * The url and image fields exist for every kind; nothing in this class ties either one to a
     * particular ActionKind.
     */
    public final String url;
    public final AdResource image;

    public ActionItem(ActionKind kind, int x, int y, int z, int width, int height, String url,
            AdResource image) {
        this.kind = kind;
        this.x = x;
        this.y = y;
        this.z = z;
        this.width = width;
        this.height = height;
        this.url = url;
        this.image = image;
    }
}
