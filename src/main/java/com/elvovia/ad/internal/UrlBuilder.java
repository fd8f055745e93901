package com.elvovia.ad.internal;

import com.elvovia.ad.FiveAdConfig;
import com.elvovia.ad.internal.base_url.BaseUrl;
import com.elvovia.ad.internal.beacon.Beacon;
import com.elvovia.ad.internal.beacon.ErrorBeacon;
import com.elvovia.ad.internal.context.AdContextManager;
import com.elvovia.ad.internal.util.Clock;

/** Makes the URLs of ad requests and beacons. */
public class UrlBuilder {
    public final BaseUrl baseUrl;
    public final String packageName;
    public final FiveAdConfig config;
    public final PlayServicesInfo playServices;
    public final Clock clock;

    public UrlBuilder(BaseUrl baseUrl, String packageName, FiveAdConfig config,
            PlayServicesInfo playServices, Clock clock) {
        this.baseUrl = baseUrl;
        this.packageName = packageName;
        this.config = config;
        this.playServices = playServices;
        this.clock = clock;
    }

    public String buildAdRequestUrl(AdContextManager.RequestContext requestContext) {
        throw new UnsupportedOperationException("TODO");
    }

    public String buildBeaconUrl(Beacon beacon) {
        throw new UnsupportedOperationException("TODO");
    }

    public String buildErrorBeaconUrl(ErrorBeacon errorBeacon) {
        throw new UnsupportedOperationException("TODO");
    }
}
