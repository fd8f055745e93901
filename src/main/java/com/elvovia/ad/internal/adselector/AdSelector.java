/*
 * Bundles what selecting an ad needs: the selection criteria, the cache they pick from, the
 * loaders that fill that cache, and a factory that turns a picked candidate into an instance to
 * show. The cache is not passed in separately but taken from the context manager, so selection
 * reads the same AdCache the manager holds.
 */
package com.elvovia.ad.internal.adselector;

import com.elvovia.ad.internal.AdFilter;
import com.elvovia.ad.internal.BeaconQueue;
import com.elvovia.ad.internal.cache.AdCache;
import com.elvovia.ad.internal.context.AdCandidate;
import com.elvovia.ad.internal.context.AdContextManager;
import com.elvovia.ad.internal.context.AdContextReader;
import com.elvovia.ad.internal.context.AdInstance;
import com.elvovia.ad.internal.http.auxcache.AuxCacheLoader;
import com.elvovia.ad.internal.http.movcache.MovieCacheLoader;
import com.elvovia.ad.internal.util.Result;

/** Selection's parts: the criteria, the cache they select from, and what makes an instance. */
public class AdSelector {
    /**
     * create always succeeds and copies the candidate's ad and context unchanged into a new
     * AdInstance.
     */
    public static class InstanceFactory {
        public Result<AdInstance> create(AdCandidate candidate) {
            return Result.success(new AdInstance(candidate.ad, candidate.adContext));
        }
    }

    public final AdContextManager adContextManager;
    public final AdFilter adFilter;
    public final AdContextReader adContextReader;
    public final BeaconQueue beaconQueue;
    public final AdSelectionCriteria candidateSelector;
    public final AuxCacheLoader auxCacheLoader;
    public final MovieCacheLoader movieCacheLoader;
    public final AdCache candidateSource;
    public final InstanceFactory instanceFactory = new InstanceFactory();

    public AdSelector(AdContextManager adContextManager, AdFilter adFilter,
            AdContextReader adContextReader, BeaconQueue beaconQueue,
            AdSelectionCriteria candidateSelector, AuxCacheLoader auxCacheLoader,
            MovieCacheLoader movieCacheLoader) {
        this.adContextManager = adContextManager;
        this.adFilter = adFilter;
        this.adContextReader = adContextReader;
        this.beaconQueue = beaconQueue;
        this.candidateSelector = candidateSelector;
        this.auxCacheLoader = auxCacheLoader;
        this.movieCacheLoader = movieCacheLoader;
        // Derived rather than passed in, so it matches adContextManager.adCache at construction.
        this.candidateSource = adContextManager.adCache;
    }
}
