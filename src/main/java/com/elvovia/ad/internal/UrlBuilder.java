/*
 * Builds every request URL the SDK sends from one base URL. Ad requests and error beacons always
 * use https, while an ordinary beacon uses http or https as its useHttps field says. Each public
 * method lists name and value pairs, which url appends as query parameters in that order, skipping
 * null values.
 */
package com.elvovia.ad.internal;

import android.net.Uri;

import com.elvovia.ad.FiveAdConfig;
import com.elvovia.ad.internal.base_url.BaseUrl;
import com.elvovia.ad.internal.beacon.Beacon;
import com.elvovia.ad.internal.beacon.ErrorBeacon;
import com.elvovia.ad.internal.context.AdContextManager;
import com.elvovia.ad.internal.util.Clock;

/** Makes the URLs of ad requests and beacons; Uri.Builder encodes each value in UTF-8. */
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
        // The timestamp comes from the request context, not from clock, so the request carries the
        // time its context holds.
        return url(true, "/ad", "app", requestContext.appId, "pkg", packageName,
                "ts", requestContext.timestamp);
    }

    public String buildBeaconUrl(Beacon beacon) {
        // Values go through String.valueOf in url, so numbers appear in decimal and booleans such
        // as isServerRedirect as "true" or "false".
        return url(beacon.useHttps, "/beacon", "ad", beacon.ad.adId,
                "sl", beacon.adContext.slotId, "af", beacon.adContext.format.value,
                "t", beacon.type.value, "m", beacon.mode, "f", beacon.flag, "pt", beacon.pageType,
                "its", beacon.impressionTimeMs, "pos", beacon.position,
                "sr", beacon.isServerRedirect, "sdk", beacon.isSentBySdk);
    }

    public String buildErrorBeaconUrl(ErrorBeacon errorBeacon) {
        // The ad is optional here: a null ad leaves "ad" out entirely, so a NO_AD error gives e=7
        // with no ad parameter.
        return url(true, "/beacon/error", "e", errorBeacon.error.errorCode.code.toInt(),
                "msg", errorBeacon.error.message, "sl", errorBeacon.adContext.slotId,
                "af", errorBeacon.adContext.format.value,
                "ad", errorBeacon.ad == null ? null : errorBeacon.ad.adId,
                "d", errorBeacon.detail, "ts", errorBeacon.time);
    }

    private String url(boolean https, String path, Object... params) {
        // The scheme set here replaces whatever scheme the base URL had, while its host and path
        // are kept, with path appended to them.
        Uri.Builder url = Uri.parse(baseUrl.url + path).buildUpon()
                .scheme(https ? "https" : "http");
        // params must alternate a String name with its value; an odd length reads past the end at
        // params[i + 1], and a name that is not a String fails the cast.
        for (int i = 0; i < params.length; i += 2) {
            // A null (no ad, no detail) is left out rather than sent as "null".
            if (params[i + 1] != null) {
                // appendQueryParameter encodes both the name and the value, so a message
                // containing spaces or "&" cannot break the query.
                url.appendQueryParameter((String) params[i], String.valueOf(params[i + 1]));
            }
        }
        return url.toString();
    }
}
