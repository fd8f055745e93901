package com.elvovia.ad;

import com.elvovia.ad.internal.CacheInfo;
import com.elvovia.ad.internal.FileLock;
import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.util.Pair;
import com.elvovia.ad.internal.util.Result;
import com.elvovia.ad.internal.util.SimpleResult;

import java.io.File;
import java.util.List;

/** Ads as ad-<adId>.json files and the cache info as one JSON file, in one flat folder. */
public class DirectoryAdFileStorage implements AdFileStorage {
    public final File directory;

    public DirectoryAdFileStorage(File filesDir) {
        this.directory = new File(filesDir, "elvovia_ad");
    }

    public Result<byte[]> readFile(String name) {
        throw new UnsupportedOperationException("TODO");
    }

    public SimpleResult writeFile(byte[] bytes, String name) {
        throw new UnsupportedOperationException("TODO");
    }

    public Result<List<Ad>> loadAds(FileLock lock) {
        throw new UnsupportedOperationException("TODO");
    }

    public void deleteAd(Ad ad) {
        throw new UnsupportedOperationException("TODO");
    }

    public Result<Pair<Long, CacheInfo>> loadCacheInfo(FileLock lock) {
        throw new UnsupportedOperationException("TODO");
    }

    @Override
    public SimpleResult writeAd(Ad ad) {
        throw new UnsupportedOperationException("TODO");
    }

    @Override
    public SimpleResult writeCacheInfo(long timestamp, CacheInfo cacheInfo) {
        throw new UnsupportedOperationException("TODO");
    }
}
