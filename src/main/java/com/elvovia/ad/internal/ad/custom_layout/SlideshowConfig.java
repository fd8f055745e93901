/*
 * Lists the slideshow images, whether to loop, and the interval between images in milliseconds.
 */
package com.elvovia.ad.internal.ad.custom_layout;

import com.elvovia.ad.internal.ad.AdResource;

import java.util.List;

public class SlideshowConfig {
    /**
     * Stored as passed, not copied.
     */
    public final List<AdResource> images;
    public final boolean loop;
    public final long intervalMillis;

    public SlideshowConfig(List<AdResource> images, boolean loop, long intervalMillis) {
        this.images = images;
        this.loop = loop;
        this.intervalMillis = intervalMillis;
    }
}
