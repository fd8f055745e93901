package com.elvovia.ad.internal.http.movcache;

import com.elvovia.ad.internal.ad.Ad;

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
        throw new UnsupportedOperationException("TODO");
    }
}
