/*
 * Wraps one AdResource for a layout item; the resource may be null.
 */
package com.elvovia.ad.internal.ad.custom_layout;

import com.elvovia.ad.internal.ad.AdResource;

/** An image to show; a null resource stands for the ad's movie. */
public class ItemSource {
    public final AdResource resource;

    public ItemSource(AdResource resource) {
        this.resource = resource;
    }
}
