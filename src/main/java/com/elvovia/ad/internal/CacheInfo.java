/*
 * Carries what is kept alongside the ads: two maps of downloaded-file entries, with auxiliary
 * files and movies kept apart, and the MediaConfig. The maps are kept as given, not copied.
 */
package com.elvovia.ad.internal;

import com.elvovia.ad.internal.cache.CacheEntry;
import com.elvovia.ad.internal.media_config.MediaConfig;

import java.util.Map;

/** What is stored beside the ads: the downloaded files and the media config. */
public class CacheInfo {
    public final Map<String, CacheEntry> auxCacheEntries;
    public final Map<String, CacheEntry> movieCacheEntries;
    public final MediaConfig mediaConfig;

    public CacheInfo(
            Map<String, CacheEntry> auxCacheEntries,
            Map<String, CacheEntry> movieCacheEntries,
            MediaConfig mediaConfig) {
        this.auxCacheEntries = auxCacheEntries;
        this.movieCacheEntries = movieCacheEntries;
        this.mediaConfig = mediaConfig;
    }
}
