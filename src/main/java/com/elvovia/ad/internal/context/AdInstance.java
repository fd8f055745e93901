/*
 * Pairs an ad with its context once InstanceFactory has turned a candidate into something to show.
 */
package com.elvovia.ad.internal.context;

import com.elvovia.ad.internal.ad.Ad;

/** An ad handed out to be shown. */
public class AdInstance {
    public final Ad ad;
    public final AdContext adContext;

    public AdInstance(Ad ad, AdContext adContext) {
        this.ad = ad;
        this.adContext = adContext;
    }
}
