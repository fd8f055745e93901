/*
 * Creates the contexts used to select and request ads, from the app config and a clock. It also
 * exposes the AdCache that AdSelector reads as its candidate source.
 */
package com.elvovia.ad.internal.context;

import com.elvovia.ad.FiveAdConfig;
import com.elvovia.ad.FiveAdFormat;
import com.elvovia.ad.internal.cache.AdCache;
import com.elvovia.ad.internal.omid.OmidHelper;
import com.elvovia.ad.internal.storage.AdStorage;
import com.elvovia.ad.internal.util.Clock;

/** Makes the contexts that ads are selected and requested for. */
public class AdContextManager {
    /** What an ad request is made for. */
    public static class RequestContext {
        public final String appId;
        public final long timestamp;

        public RequestContext(String appId, long timestamp) {
            this.appId = appId;
            this.timestamp = timestamp;
        }
    }

    public final FiveAdConfig config;
    public final AdCache adCache;
    public final AdStorage adStorage;
    public final OmidHelper omidHelper;
    public final Clock clock;

    public AdContextManager(FiveAdConfig config, AdCache adCache, AdStorage adStorage,
            OmidHelper omidHelper, Clock clock) {
        this.config = config;
        this.adCache = adCache;
        this.adStorage = adStorage;
        this.omidHelper = omidHelper;
        this.clock = clock;
    }

    /**
     * Passes every argument through unchanged; no validation or lookup happens here.
     */
    public AdContext createAdContext(String slotId, FiveAdFormat format, boolean a, boolean b) {
        return new AdContext(slotId, format, a, b);
    }

    /**
     * Reads appId and the clock on each call, so every request context carries the config's appId
     * and the time the context was made.
     */
    public RequestContext createRequestContext() {
        return new RequestContext(config.appId, clock.currentTimeMillis());
    }
}
