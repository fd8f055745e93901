/*
 * Holds either a single source or a slideshow for a layout item.
 */
package com.elvovia.ad.internal.ad.custom_layout;

/** What a layout item shows: one source, or a slideshow (the other is null). */
public class ItemContent {
    public final ItemSource source;
    public final SlideshowConfig slideshow;

    public ItemContent(ItemSource source, SlideshowConfig slideshow) {
        this.source = source;
        this.slideshow = slideshow;
    }

    /**
     * Sets source and leaves slideshow null, so a reader can branch on which field is non-null.
     */
    public static ItemContent of(ItemSource source) {
        return new ItemContent(source, null);
    }

    /**
     * Sets slideshow and leaves source null, the mirror of the other factory.
     */
    public static ItemContent of(SlideshowConfig slideshow) {
        return new ItemContent(null, slideshow);
    }
}
