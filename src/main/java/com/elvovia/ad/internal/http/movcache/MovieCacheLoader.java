/*
 * Listens for new cache states. Each state makes its movieCacheEntries the map that downloads are
 * recorded in, and queues a MovieCacheLoadTask for its ads on the movie-cache thread. That thread
 * runs the tasks one at a time, in the order they were posted.
 */
package com.elvovia.ad.internal.http.movcache;

import android.os.Handler;
import android.os.HandlerThread;

import com.elvovia.ad.internal.cache.AdCache;
import com.elvovia.ad.internal.cache.CacheEntry;
import com.elvovia.ad.internal.cache.CacheState;
import com.elvovia.ad.internal.http.connection.HttpConnection;
import com.elvovia.ad.internal.storage.AdStorage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Downloads the movies of each new cache state, on its own thread. */
public class MovieCacheLoader implements AdCache.Listener {
    public final AdStorage adStorage;
    public final HttpConnection httpConnection;
    public final HandlerThread handlerThread = new HandlerThread("movie-cache");
    public Handler handler;
    /** Where downloaded movies are recorded: the current cache state's movie entries. */
    public volatile Map<String, CacheEntry> entries = new ConcurrentHashMap<>();

    public MovieCacheLoader(AdStorage adStorage, HttpConnection httpConnection) {
        this.adStorage = adStorage;
        this.httpConnection = httpConnection;
    }

    @Override
    public void onCacheStateChanged(CacheState state) {
        // The map is swapped before the task is posted, so the task writes into this state's map.
        // The task reads loader.entries at each put, so a task that is still running also records
        // its later movies into the newest state's map.
        entries = state.adData.movieCacheEntries;
        // Until a handler exists, only the map is switched and no download is queued.
        if (handler != null) {
            handler.post(new MovieCacheLoadTask(this, state.adData.ads));
        }
    }
}
