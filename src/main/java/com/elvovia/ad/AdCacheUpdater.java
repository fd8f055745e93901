/*
 * Persists a new cache state and makes it live. updateCache writes every ad and then the
 * timestamped cache info through AdFileStorage. It then gives the aux entries to AuxCacheLoader,
 * sets the state on AdCache and, if the loader has a handler, posts an AuxCacheLoadTask for the
 * state's ads. ImpressionTracker also reads the cache, filter and clock from these public fields.
 */
package com.elvovia.ad;

import com.elvovia.ad.internal.AdFilter;
import com.elvovia.ad.internal.AdStorageLoader;
import com.elvovia.ad.internal.CacheInfo;
import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.cache.AdCache;
import com.elvovia.ad.internal.cache.CacheState;
import com.elvovia.ad.internal.http.auxcache.AuxCacheLoadTask;
import com.elvovia.ad.internal.http.auxcache.AuxCacheLoader;
import com.elvovia.ad.internal.http.movcache.MovieCacheLoader;
import com.elvovia.ad.internal.util.Clock;

/** Installs a new cache state: stores it, sets it on the cache and starts its downloads. */
public class AdCacheUpdater {
    public final AdCache adCache;
    public final AdFileStorage fileStorage;
    public final AdFilter adFilter;
    public final AdStorageLoader adStorageLoader;
    public final AuxCacheLoader auxCacheLoader;
    public final MovieCacheLoader movieCacheLoader;
    public final Clock clock;

    public AdCacheUpdater(AdCache adCache, AdFileStorage fileStorage, AdFilter adFilter,
            AdStorageLoader adStorageLoader, AuxCacheLoader auxCacheLoader,
            MovieCacheLoader movieCacheLoader, Clock clock) {
        this.adCache = adCache;
        this.fileStorage = fileStorage;
        this.adFilter = adFilter;
        this.adStorageLoader = adStorageLoader;
        this.auxCacheLoader = auxCacheLoader;
        this.movieCacheLoader = movieCacheLoader;
        this.clock = clock;
    }

    /**
     * The loader's entries are replaced before the task is posted. When the loader has no handler,
     * no download task is posted and only the stored and cached state change.
     */
    public void updateCache(CacheState state, long timestamp) {
        for (Ad ad : state.adData.ads) {
            fileStorage.writeAd(ad);
        }
        fileStorage.writeCacheInfo(timestamp, new CacheInfo(state.adData.auxCacheEntries,
                state.adData.movieCacheEntries, state.mediaConfig));
        auxCacheLoader.entries = state.adData.auxCacheEntries;
        adCache.setState(state);
        if (auxCacheLoader.handler != null) {
            auxCacheLoader.handler.post(new AuxCacheLoadTask(auxCacheLoader, state.adData.ads));
        }
    }
}
