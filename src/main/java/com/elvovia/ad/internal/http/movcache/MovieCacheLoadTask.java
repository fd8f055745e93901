/*
 * Runs on the movie loader's thread. For each ad that has a movie, it downloads the movie to the
 * cache path storage gives it and then puts the entry, keyed by URL, into the loader's current
 * map.
 */
package com.elvovia.ad.internal.http.movcache;

import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.cache.CacheEntry;

import java.io.File;
import java.io.IOException;
import java.util.List;

/** Downloads the ads' movies that are not on disk yet. */
public class MovieCacheLoadTask implements Runnable {
    public final MovieCacheLoader loader;
    public final List<Ad> ads;

    public MovieCacheLoadTask(MovieCacheLoader loader, List<Ad> ads) {
        this.loader = loader;
        this.ads = ads;
    }

    @Override
    public void run() {
        for (Ad ad : ads) {
            try {
                // Ads without a movie are passed over.
                if (ad.movie != null) {
                    CacheEntry entry = loader.adStorage.getCacheEntry(ad.movie);
                    loader.httpConnection.download(entry.url, new File(entry.localPath));
                    // This line is reached only after a download succeeds or the file was already
                    // on disk.
                    loader.entries.put(entry.url, entry);
                }
            } catch (IOException e) {
                // The error is logged through storage's logger and the loop goes on with the next
                // ad, so one bad movie does not stop the others.
                loader.adStorage.logger.logException(e);
            }
        }
    }
}
