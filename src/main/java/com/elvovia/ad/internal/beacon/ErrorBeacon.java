/*
 * Record of an error to report: the ad and context it happened in, the AdError, a detail string
 * and a time.
 */
package com.elvovia.ad.internal.beacon;

import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.context.AdContext;

/** An error the server is told of; ad may be null. */
public class ErrorBeacon {
    /**
     * Every field is final and set only by the constructor.
     */
    public final Ad ad;
    public final AdContext adContext;
    public final AdError error;
    public final String detail;
    public final long time;

    public ErrorBeacon(Ad ad, AdContext adContext, AdError error, String detail, long time) {
        this.ad = ad;
        this.adContext = adContext;
        this.error = error;
        this.detail = detail;
        this.time = time;
    }
}
