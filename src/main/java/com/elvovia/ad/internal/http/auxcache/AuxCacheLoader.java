/*
 * Holds what AuxCacheLoadTask reads: the logger, the storage that gives cache paths, the
 * connection, and a dedicated thread. The handler is not created here, so tasks can run only once
 * other code has built it on that thread's looper. Tasks posted to it then run one at a time, in
 * order. entries is volatile so the worker sees a newly swapped map, and the default map is
 * concurrent because the task writes to it while other threads read it.
 */
package com.elvovia.ad.internal.http.auxcache;

import android.os.Handler;
import android.os.HandlerThread;

import com.elvovia.ad.Logger;
import com.elvovia.ad.internal.cache.CacheEntry;
import com.elvovia.ad.internal.http.connection.HttpConnection;
import com.elvovia.ad.internal.storage.AdStorage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Downloads the ads' resources other than movies, on its own thread. */
public class AuxCacheLoader {
    public final Logger logger;
    public final AdStorage adStorage;
    public final HttpConnection httpConnection;
    public final HandlerThread handlerThread = new HandlerThread("aux-cache");
    public Handler handler;
    /** Where downloaded files are recorded: the current cache state's aux entries. */
    public volatile Map<String, CacheEntry> entries = new ConcurrentHashMap<>();

    public AuxCacheLoader(Logger logger, AdStorage adStorage, HttpConnection httpConnection) {
        this.logger = logger;
        this.adStorage = adStorage;
        this.httpConnection = httpConnection;
    }
}
