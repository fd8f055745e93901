/*
 * Wraps one Ad.EnableState so the decision can be stored and read back as a single object.
 */
package com.elvovia.ad.internal;

import com.elvovia.ad.internal.ad.Ad;

/** A stored decision on whether ads are enabled. */
public class CachedAdSetting {
    public final Ad.EnableState enableState;

    public CachedAdSetting(Ad.EnableState enableState) {
        this.enableState = enableState;
    }
}
