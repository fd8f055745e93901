/*
 * Turns beacons and error beacons into URLs with UrlBuilder, adds them to one concurrent queue,
 * and asks the high-priority runner to drain it. Draining is synchronized and removes a URL only
 * after its GET succeeds. URLs therefore go out in the order they were queued, and a failure stops
 * the drain with that URL left at the head. Any later enqueue or sendPending retries it first.
 */
package com.elvovia.ad.internal;

import com.elvovia.ad.Logger;
import com.elvovia.ad.Task;
import com.elvovia.ad.internal.beacon.Beacon;
import com.elvovia.ad.internal.beacon.ErrorBeacon;
import com.elvovia.ad.internal.bgtask.BackgroundTaskRunner;
import com.elvovia.ad.internal.http.HttpClient;
import com.elvovia.ad.internal.http.HttpResponse;
import com.elvovia.ad.internal.storage.AdStorage;
import com.elvovia.ad.internal.util.Result;

import java.util.concurrent.ConcurrentLinkedQueue;

/** Sends beacons in order; one whose send fails stays queued for the next send. */
public class BeaconQueue {
    public final UrlBuilder urlBuilder;
    public final FileLock fileLock;
    public final HttpClient httpClient;
    public final BackgroundTaskRunner highPriorityTaskRunner;
    public final BackgroundTaskRunner lowPriorityTaskRunner;
    public final AdStorage adStorage;
    public final Logger logger;
    /**
     * Holds URLs rather than beacons, so a retry sends exactly the URL built when the beacon was
     * queued; the concurrent queue lets any thread add while a send drains it.
     */
    private final ConcurrentLinkedQueue<String> queue = new ConcurrentLinkedQueue<>();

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
        queue.add(urlBuilder.buildBeaconUrl(beacon));
        // Each enqueue posts its own drain; when an earlier drain has already sent this URL, the
        // later one finds the queue empty and returns.
        sendPending();
    }

    public void enqueueError(ErrorBeacon errorBeacon) {
        queue.add(urlBuilder.buildErrorBeaconUrl(errorBeacon));
        sendPending();
    }

    /** Sends what is still queued, on a background runner. */
    public void sendPending() {
        // Task catches anything send throws and reports it, so an exception from the HTTP client
        // leaves the URL queued rather than reaching the runner's thread.
        highPriorityTaskRunner.post(new Task() {
            @Override
            public void execute() {
                send();
            }
        });
    }

    // One send at a time, so no beacon goes out twice or out of order.
    private synchronized void send() {
        String url;
        while ((url = queue.peek()) != null) {
            // The failure comes back in a Result rather than as an exception, and its isSuccess
            // alone decides whether the URL is removed.
            Result<HttpResponse> result = httpClient.request(url, "GET", null);
            if (!result.isSuccess) {
                // It stays at the head of the queue for the next send.
                logger.logError(result.error);
                return;
            }
            // peek and poll both run under this object's lock, and other threads only add at the
            // tail, so the element polled is always the one just sent.
            queue.poll();
        }
    }
}
