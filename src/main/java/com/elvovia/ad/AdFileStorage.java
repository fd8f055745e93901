/*
 * Declares the two writes an update makes, each ad and then the timestamped cache info, each
 * returning a SimpleResult.
 */
package com.elvovia.ad;

import com.elvovia.ad.internal.CacheInfo;
import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.util.SimpleResult;

/** Where AdCacheUpdater stores the cached ads and the cache info. */
public interface AdFileStorage {
    SimpleResult writeAd(Ad ad);

    SimpleResult writeCacheInfo(long timestamp, CacheInfo cacheInfo);
}
