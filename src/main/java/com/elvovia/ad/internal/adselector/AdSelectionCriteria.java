/*
 * Filters the cache's current ads down to those valid now, configured for the requested format and
 * fully on disk, then picks one uniformly at random. select reads a single CacheState snapshot
 * from AdCache, so a concurrent setState does not change the data mid-scan. When nothing qualifies
 * it returns a failure Result with NO_AD; otherwise it wraps the pick in an AdCandidate with the
 * same context.
 */
package com.elvovia.ad.internal.adselector;

import com.elvovia.ad.FiveAdFormat;
import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.AdFilter;
import com.elvovia.ad.internal.AdSelectorHelper;
import com.elvovia.ad.internal.CachedAdData;
import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.ad.AdResource;
import com.elvovia.ad.internal.cache.AdCache;
import com.elvovia.ad.internal.cache.CacheEntry;
import com.elvovia.ad.internal.context.AdCandidate;
import com.elvovia.ad.internal.context.AdContext;
import com.elvovia.ad.internal.context.AdContextReader;
import com.elvovia.ad.internal.util.Result;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** Picks, at random, a cached ad that can be shown now in the context's format. */
public class AdSelectionCriteria {
    public final AdFilter adFilter;
    public final AdContextReader adContextReader;
    public final Random random;
    public final AdSelectorHelper adSelectorHelper;

    public AdSelectionCriteria(AdFilter adFilter, AdContextReader adContextReader, Random random,
            AdSelectorHelper adSelectorHelper) {
        this.adFilter = adFilter;
        this.adContextReader = adContextReader;
        this.random = random;
        this.adSelectorHelper = adSelectorHelper;
    }

    /**
     * Example: of five ads, if two pass all three checks, ads holds those two in cache order and
     * nextInt(2) returns index 0 or 1.
     */
    public Result<AdCandidate> select(AdContext context, AdCache candidateSource) {
        CachedAdData data = candidateSource.getState().adData;
        // Taken once, so every ad is judged against the same instant.
        long now = System.currentTimeMillis();
        List<Ad> ads = new ArrayList<>();
        for (Ad ad : data.ads) {
            if (adFilter.isValid(ad, now) && hasConfig(ad, context.format) && onDisk(ad, data)) {
                ads.add(ad);
            }
        }
        // Checked first because nextInt throws on a bound of zero.
        if (ads.isEmpty()) {
            return Result.failure(new AdError(ErrorCode.NO_AD, "no ad for " + context.format));
        }
        return Result.success(new AdCandidate(ads.get(random.nextInt(ads.size())), context));
    }

    /**
     * Any format other than the three named cases, native included, falls to the default and needs
     * nativeConfig.
     */
    private static boolean hasConfig(Ad ad, FiveAdFormat format) {
        switch (format) {
            case BANNER:
                return ad.bannerConfig != null;
            case VIDEO:
                return ad.videoConfig != null;
            case INTERSTITIAL:
                return ad.interstitialConfig != null;
            default:
                return ad.nativeConfig != null;
        }
    }

    // An ad is shown only from local files, so one still downloading is not ready.
    private static boolean onDisk(Ad ad, CachedAdData data) {
        // Every resource must resolve: aux entries are tried before movie entries, and an ad with
        // no resources passes.
        for (AdResource resource : ad.resources) {
            CacheEntry entry = data.auxCacheEntries.get(resource.url);
            if (entry == null) {
                entry = data.movieCacheEntries.get(resource.url);
            }
            if (entry == null || !new File(entry.getLocalPath()).exists()) {
                return false;
            }
        }
        return true;
    }
}
