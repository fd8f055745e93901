package com.elvovia.ad.internal;

import com.elvovia.ad.Logger;
import com.elvovia.ad.internal.beacon.Beacon;
import com.elvovia.ad.internal.beacon.ErrorBeacon;
import com.elvovia.ad.internal.bgtask.BackgroundTaskRunner;
import com.elvovia.ad.internal.http.HttpClient;
import com.elvovia.ad.internal.storage.AdStorage;

/** Sends beacons in order; one whose send fails stays queued for the next send. */
public class BeaconQueue {
    public final UrlBuilder urlBuilder;
    public final FileLock fileLock;
    public final HttpClient httpClient;
    public final BackgroundTaskRunner highPriorityTaskRunner;
    public final BackgroundTaskRunner lowPriorityTaskRunner;
    public final AdStorage adStorage;
    public final Logger logger;

    public BeaconQueue(UrlBuilder urlBuilder, FileLock fileLock, HttpClient httpClient,
            BackgroundTaskRunner highPriorityTaskRunner, BackgroundTaskRunner lowPriorityTaskRunner,
            AdStorage adStorage, Logger logger) {
        this.urlBuilder = urlBuilder;
        this.fileLock = fileLock;
        this.httpClient = httpClient;
        this.highPriorityTaskRunner = highPriorityTaskRunner;
        this.lowPriorityTaskRunner = lowPriorityTaskRunner;
        this.adStorage = adStorage;
        this.logger = logger;
    }

    public void enqueue(Beacon beacon) {
        throw new UnsupportedOperationException("TODO");
    }

    public void enqueueError(ErrorBeacon errorBeacon) {
        throw new UnsupportedOperationException("TODO");
    }

    /** Sends what is still queued, on a background runner. */
    public void sendPending() {
        throw new UnsupportedOperationException("TODO");
    }
}
