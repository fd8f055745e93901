/*
 * Holds only a Logger for ad selection and has no behaviour of its own.
 */
package com.elvovia.ad.internal;

import com.elvovia.ad.Logger;

/** Kept for ad selection; nothing calls it yet. */
public class AdSelectorHelper {
    public final Logger logger;

    public AdSelectorHelper(Logger logger) {
        this.logger = logger;
    }
}
