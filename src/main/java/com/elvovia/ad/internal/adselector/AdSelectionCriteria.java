package com.elvovia.ad.internal.adselector;

import com.elvovia.ad.internal.AdFilter;
import com.elvovia.ad.internal.AdSelectorHelper;
import com.elvovia.ad.internal.cache.AdCache;
import com.elvovia.ad.internal.context.AdCandidate;
import com.elvovia.ad.internal.context.AdContext;
import com.elvovia.ad.internal.context.AdContextReader;
import com.elvovia.ad.internal.util.Result;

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

    public Result<AdCandidate> select(AdContext context, AdCache candidateSource) {
        throw new UnsupportedOperationException("TODO");
    }
}
