/*
 * Groups the ad storage, the ad context reader and the ad cache in one object; it has no methods,
 * so it only hands these three on to whatever holds it.
 */
package com.elvovia.ad.internal;

import com.elvovia.ad.internal.cache.AdCache;
import com.elvovia.ad.internal.context.AdContextReader;
import com.elvovia.ad.internal.storage.AdStorage;

/** Kept for loading ads from storage; nothing calls it yet. */
public class AdStorageLoader {
    public final AdStorage adStorage;
    public final AdContextReader adContextReader;
    public final AdCache adCache;

    public AdStorageLoader(AdStorage adStorage, AdContextReader adContextReader, AdCache adCache) {
        this.adStorage = adStorage;
        this.adContextReader = adContextReader;
        this.adCache = adCache;
    }
}
