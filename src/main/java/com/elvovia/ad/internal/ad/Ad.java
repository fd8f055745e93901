/*
 * Holds one parsed ad as AdParser builds it: an id, the raw JSON, a size, an expiry, the movie,
 * and one optional config per format. A format config is null when the JSON has no section for it.
 * The movie, when present, is also the first entry of resources, and the same AdResource object
 * appears wherever a URL recurs.
 */
package com.elvovia.ad.internal.ad;

import java.util.List;

/** One ad as the server sent it, with a config for each format it can be shown in. */
public class Ad {
    public enum EnableState {
        UNSPECIFIED,
        ENABLED,
        DISABLED
    }

    public final String adId;
    /** The ad's JSON as received; stored on disk and handed to ad pages. */
    public final String rawJson;
    public final AdSize adSize;
    /**
     * Compared with the current time by AdFilter.isValid; AdParser uses Long.MAX_VALUE when the
     * JSON gives none, so such an ad never expires.
     */
    public final long expireAt;
    public final AdResource movie;
    /** Every resource the ad names, movie first, one per URL. */
    public final List<AdResource> resources;
    public final RedirectType redirectType;
    public final String redirectAppUrl;
    public final BannerAdConfig bannerConfig;
    public final VideoAdConfig videoConfig;
    public final InterstitialAdConfig interstitialConfig;
    public final NativeAdConfig nativeConfig;

    public Ad(String adId, String rawJson, AdSize adSize, long expireAt, AdResource movie,
            List<AdResource> resources, RedirectType redirectType, String redirectAppUrl,
            BannerAdConfig bannerConfig, VideoAdConfig videoConfig,
            InterstitialAdConfig interstitialConfig, NativeAdConfig nativeConfig) {
        this.adId = adId;
        this.rawJson = rawJson;
        this.adSize = adSize;
        this.expireAt = expireAt;
        this.movie = movie;
        this.resources = resources;
        this.redirectType = redirectType;
        this.redirectAppUrl = redirectAppUrl;
        this.bannerConfig = bannerConfig;
        this.videoConfig = videoConfig;
        this.interstitialConfig = interstitialConfig;
        this.nativeConfig = nativeConfig;
    }
}
