/*
 * Registers as an AdCache listener and keeps the context, storage, beacon queue and logger it is
 * given. On each new cache state it only logs, through the SDK logger, how many ads that state
 * holds.
 */
package com.elvovia.ad.internal.omid;

import android.content.Context;

import com.elvovia.ad.Logger;
import com.elvovia.ad.internal.BeaconQueue;
import com.elvovia.ad.internal.cache.AdCache;
import com.elvovia.ad.internal.cache.CacheState;
import com.elvovia.ad.internal.storage.AdStorage;

/**
 * A stand-in: it would hand each cache state to the Open Measurement SDK, which this build does
 * not have, so it only logs what it is given.
 */
public class OmidHelper implements AdCache.Listener {
    public final Context context;
    public final AdStorage adStorage;
    public final BeaconQueue beaconQueue;
    public final Logger logger;

    public OmidHelper(Context context, AdStorage adStorage, BeaconQueue beaconQueue, Logger logger) {
        this.context = context;
        this.adStorage = adStorage;
        this.beaconQueue = beaconQueue;
        this.logger = logger;
    }

    @Override
    public void onCacheStateChanged(CacheState state) {
        // state.adData.ads must not be null, because size() is called on it.
        logger.debug("OmidHelper", "cache state with " + state.adData.ads.size() + " ads");
    }
}
