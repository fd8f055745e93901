/*
 * Holds the AdCacheUpdater it is built with and has no methods of its own.
 */
package com.elvovia.ad;

/** Kept for downloading ads on demand; nothing calls it yet. */
public class AdDownloader {
    public final AdCacheUpdater adCacheUpdater;

    public AdDownloader(AdCacheUpdater adCacheUpdater) {
        this.adCacheUpdater = adCacheUpdater;
    }
}
