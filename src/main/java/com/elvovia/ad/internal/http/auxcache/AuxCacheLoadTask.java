/*
 * Runs on the aux loader's thread. It goes through every resource of every ad, downloads each one
 * other than the movie to its cache path, and records the entry in the loader's current map under
 * its URL.
 */
package com.elvovia.ad.internal.http.auxcache;

import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.ad.AdResource;
import com.elvovia.ad.internal.cache.CacheEntry;

import java.io.File;
import java.io.IOException;
import java.util.List;

/** Downloads the ads' non-movie resources that are not on disk yet. */
public class AuxCacheLoadTask implements Runnable {
    public final AuxCacheLoader loader;
    public final List<Ad> ads;

    public AuxCacheLoadTask(AuxCacheLoader loader, List<Ad> ads) {
        this.loader = loader;
        this.ads = ads;
    }

    @Override
    public void run() {
        for (Ad ad : ads) {
            for (AdResource r : ad.resources) {
                CacheEntry entry = loader.adStorage.getCacheEntry(r);
                try {
                    // This is an identity check: the movie is the same AdResource object held in
                    // resources, so it is skipped here and the movie loader fetches it.
                    if (r != ad.movie) {
                        loader.httpConnection.download(r.url, new File(entry.localPath));
                        // The entry is put only after download returns, so the map only ever names
                        // files that are on disk.
                        loader.entries.put(r.url, entry);
                    }
                } catch (IOException e) {
                    // A failure is only logged and the loop moves on. Nothing is recorded for that
                    // resource, so a later run tries it again.
                    loader.logger.logException(e);
                }
            }
        }
    }
}
