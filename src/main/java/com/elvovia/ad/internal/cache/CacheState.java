/*
 * Groups ad data, media config and a timestamp into one immutable value that AdCache replaces
 * whole, so readers never see parts from two different updates.
 */
package com.elvovia.ad.internal.cache;

import com.elvovia.ad.internal.CachedAdData;
import com.elvovia.ad.internal.media_config.MediaConfig;

/** One snapshot of the cache. */
public class CacheState {
    public final CachedAdData adData;
    public final MediaConfig mediaConfig;
    public final long timestamp;

    public CacheState(CachedAdData adData, MediaConfig mediaConfig, long timestamp) {
        this.adData = adData;
        this.mediaConfig = mediaConfig;
        this.timestamp = timestamp;
    }
}
