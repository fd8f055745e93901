package com.elvovia.ad.internal.storage;

import com.elvovia.ad.Logger;
import com.elvovia.ad.internal.CachedAdSetting;
import com.elvovia.ad.internal.ad.AdResource;
import com.elvovia.ad.internal.cache.CacheEntry;
import com.elvovia.ad.internal.handler.WorkerThread;
import com.elvovia.ad.internal.util.Clock;
import com.elvovia.ad.internal.util.SimpleResult;

/** The folder of downloaded resources and the stored ad setting. */
public class AdStorage {
    public final StorageDirectory storageDirectory;
    public final WorkerThread workerThread;
    public final Clock clock;
    public final Logger logger;

    public AdStorage(StorageDirectory storageDirectory, WorkerThread workerThread, Clock clock,
            Logger logger) {
        this.storageDirectory = storageDirectory;
        this.workerThread = workerThread;
        this.clock = clock;
        this.logger = logger;
    }

    public SimpleResult initialize(int version) {
        throw new UnsupportedOperationException("TODO");
    }

    public CacheEntry getCacheEntry(AdResource resource) {
        throw new UnsupportedOperationException("TODO");
    }

    public CachedAdSetting getCachedSetting() {
        throw new UnsupportedOperationException("TODO");
    }
}
