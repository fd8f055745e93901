/*
 * Immutable record of one beacon event: the ad, its context, the beacon type and mode, and
 * playback details. Only the server-redirect and sent-by-SDK flags can change after construction.
 */
package com.elvovia.ad.internal.beacon;

import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.ad.beacon.BeaconType;
import com.elvovia.ad.internal.context.AdContext;

/** One event of an ad that the server is told of. */
public class Beacon {
    public final Ad ad;
    public final AdContext adContext;
    public final BeaconType type;
    public final BeaconMode mode;
    public final boolean useHttps;
    public final boolean flag;
    public final int pageType;
    public final long impressionTimeMs;
    /** The playback position in ms, or -1. */
    public final int position;
    /**
     * Left false by the constructor and set afterwards; with isSentBySdk, the only mutable state
     * here.
     */
    public boolean isServerRedirect;
    public boolean isSentBySdk;

    public Beacon(Ad ad, AdContext adContext, BeaconType type, BeaconMode mode, boolean useHttps,
            boolean flag, int pageType, long impressionTimeMs, int position) {
        this.ad = ad;
        this.adContext = adContext;
        this.type = type;
        this.mode = mode;
        this.useHttps = useHttps;
        this.flag = flag;
        this.pageType = pageType;
        this.impressionTimeMs = impressionTimeMs;
        this.position = position;
    }
}
