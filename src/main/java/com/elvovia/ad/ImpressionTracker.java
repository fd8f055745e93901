package com.elvovia.ad;

import com.elvovia.ad.internal.AdSelectorHelper;
import com.elvovia.ad.internal.FileLock;
import com.elvovia.ad.internal.UrlBuilder;
import com.elvovia.ad.internal.bgtask.BackgroundTaskRunner;
import com.elvovia.ad.internal.context.AdContextManager;
import com.elvovia.ad.internal.http.HttpClient;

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
        throw new UnsupportedOperationException("TODO");
    }
}
