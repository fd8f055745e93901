/*
 * Pairs the cached ads with the entries for their downloaded files, with auxiliary files and
 * movies in separate maps. The list and maps are stored as given, so changes the caller makes to
 * them show here too.
 */
package com.elvovia.ad.internal;

import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.cache.CacheEntry;

import java.util.List;
import java.util.Map;

/** The cached ads and their downloaded files, url to entry. */
public class CachedAdData {
    public final List<Ad> ads;
    public final Map<String, CacheEntry> auxCacheEntries;
    public final Map<String, CacheEntry> movieCacheEntries;

    public CachedAdData(
            List<Ad> ads,
            Map<String, CacheEntry> auxCacheEntries,
            Map<String, CacheEntry> movieCacheEntries) {
        this.ads = ads;
        this.auxCacheEntries = auxCacheEntries;
        this.movieCacheEntries = movieCacheEntries;
    }
}
