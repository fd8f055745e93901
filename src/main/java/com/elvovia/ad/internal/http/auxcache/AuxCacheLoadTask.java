package com.elvovia.ad.internal.http.auxcache;

import com.elvovia.ad.internal.ad.Ad;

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
        throw new UnsupportedOperationException("TODO");
    }
}
