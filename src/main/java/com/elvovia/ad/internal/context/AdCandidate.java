/*
 * Pairs a randomly picked ad with the context it was picked for.
 */
package com.elvovia.ad.internal.context;

import com.elvovia.ad.internal.ad.Ad;

/** An ad picked for a context. */
public class AdCandidate {
    public final Ad ad;
    public final AdContext adContext;

    public AdCandidate(Ad ad, AdContext adContext) {
        this.ad = ad;
        this.adContext = adContext;
    }
}
