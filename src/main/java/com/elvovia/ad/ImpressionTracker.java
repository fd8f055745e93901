/*
 * Refreshes the ad cache after an impression. notifyImpression posts a background task that
 * requests ads for the current context, and install merges the response into the current cache
 * state. Newly parsed ads come first, then cached ads whose ids the response lacked and that the
 * filter still finds valid. The media config is replaced only when the response carries one. The
 * merged state, with copies of the current download entry maps, goes to AdCacheUpdater to be
 * stored and installed, and any failure is logged and leaves the cache unchanged.
 */
package com.elvovia.ad;

import com.elvovia.ad.internal.AdSelectorHelper;
import com.elvovia.ad.internal.CachedAdData;
import com.elvovia.ad.internal.FileLock;
import com.elvovia.ad.internal.UrlBuilder;
import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.ad.AdParser;
import com.elvovia.ad.internal.bgtask.BackgroundTaskRunner;
import com.elvovia.ad.internal.cache.CacheState;
import com.elvovia.ad.internal.context.AdContextManager;
import com.elvovia.ad.internal.http.HttpClient;
import com.elvovia.ad.internal.http.HttpResponse;
import com.elvovia.ad.internal.media_config.MediaConfig;
import com.elvovia.ad.internal.util.Result;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** On each impression, preloads new ads from the ad server into the cache. */
public class ImpressionTracker {
    public final AdContextManager adContextManager;
    public final UrlBuilder urlBuilder;
    public final FileLock fileLock;
    public final AdCacheUpdater adCacheUpdater;
    public final BackgroundTaskRunner taskRunner;
    public final HttpClient httpClient;
    public final AdSelectorHelper adSelectorHelper;
    public final Logger logger;

    public ImpressionTracker(AdContextManager adContextManager, UrlBuilder urlBuilder,
            FileLock fileLock, AdCacheUpdater adCacheUpdater, BackgroundTaskRunner taskRunner,
            HttpClient httpClient, AdSelectorHelper adSelectorHelper, Logger logger) {
        this.adContextManager = adContextManager;
        this.urlBuilder = urlBuilder;
        this.fileLock = fileLock;
        this.adCacheUpdater = adCacheUpdater;
        this.taskRunner = taskRunner;
        this.httpClient = httpClient;
        this.adSelectorHelper = adSelectorHelper;
        this.logger = logger;
    }

    public void notifyImpression() {
        taskRunner.post(new Task() {
            @Override
            public void execute() {
                // Runs on the task runner, off the caller's thread, as a GET request with no body.
                Result<HttpResponse> response = httpClient.request(urlBuilder.buildAdRequestUrl(
                        adContextManager.createRequestContext()), "GET", null);
                if (!response.isSuccess) {
                    logger.logError(response.error);
                    return;
                }
                try {
                    // A body that is not JSON, or JSON that fails partway through install, is
                    // logged. Since updateCache comes last, nothing is installed in either case.
                    install(new JSONObject(response.value.bodyText));
                } catch (JSONException e) {
                    logger.logException(e);
                }
            }
        });
    }

    private void install(JSONObject json) throws JSONException {
        CacheState current = adCacheUpdater.adCache.getState();
        // The time is read once, so every validity check and the new state share the same now.
        long now = adCacheUpdater.clock.currentTimeMillis();
        List<Ad> ads = new ArrayList<>();
        Set<String> ids = new HashSet<>();
        // A missing ads array gives no new ads, so the result holds only the still-valid cached
        // ones.
        JSONArray array = json.optJSONArray("ads");
        for (int i = 0; array != null && i < array.length(); i++) {
            // Each ad is parsed again from its JSON text, and one that fails is dropped without
            // affecting the rest.
            Result<Ad> ad = AdParser.parse(array.getJSONObject(i).toString());
            if (ad.isSuccess) {
                ads.add(ad.value);
                ids.add(ad.value.adId);
            }
        }
        // Cached ads the server did not send again stay while they are valid.
        for (Ad ad : current.adData.ads) {
            // Example: if the server sends A and B and the cache holds B and C, the result is A,
            // the new B, and C only if it is still valid.
            if (!ids.contains(ad.adId) && adCacheUpdater.adFilter.isValid(ad, now)) {
                ads.add(ad);
            }
        }
        MediaConfig mediaConfig = current.mediaConfig;
        JSONObject media = json.optJSONObject("mediaConfig");
        if (media != null) {
            List<String> mediaIds = new ArrayList<>();
            array = media.optJSONArray("webViewMediaIds");
            for (int i = 0; array != null && i < array.length(); i++) {
                mediaIds.add(array.getString(i));
            }
            // adEnabled defaults to true when absent, and a missing webViewMediaIds array gives an
            // empty list.
            mediaConfig = new MediaConfig(media.optBoolean("adEnabled", true), mediaIds);
        }
        // Concurrent maps: the loaders record their downloads from their own threads.
        adCacheUpdater.updateCache(new CacheState(new CachedAdData(ads,
                new ConcurrentHashMap<>(current.adData.auxCacheEntries),
                new ConcurrentHashMap<>(current.adData.movieCacheEntries)), mediaConfig, now),
                now);
    }
}
