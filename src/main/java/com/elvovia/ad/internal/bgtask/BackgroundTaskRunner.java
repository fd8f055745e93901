package com.elvovia.ad.internal.bgtask;

import com.elvovia.ad.Logger;
import com.elvovia.ad.internal.util.Clock;

/** Runs posted tasks on a pool of background threads. */
public class BackgroundTaskRunner {
    public final int threads;
    public final Clock clock;
    public final Logger logger;

    public BackgroundTaskRunner(int threads, Clock clock, Logger logger) {
        this.threads = threads;
        this.clock = clock;
        this.logger = logger;
    }

    public void post(Runnable task) {
        throw new UnsupportedOperationException("TODO");
    }
}
