/*
 * Wraps a fixed-size thread pool; post hands a task to the pool and returns at once.
 */
package com.elvovia.ad.internal.bgtask;

import com.elvovia.ad.Logger;
import com.elvovia.ad.internal.util.Clock;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs posted tasks on a pool of background threads. */
public class BackgroundTaskRunner {
    public final int threads;
    public final Clock clock;
    public final Logger logger;
    private final ExecutorService executor;

    public BackgroundTaskRunner(int threads, Clock clock, Logger logger) {
        this.threads = threads;
        this.clock = clock;
        this.logger = logger;
        // The pool keeps exactly this many threads. Tasks posted while all are busy wait in its
        // queue, and a count below one makes construction throw IllegalArgumentException.
        this.executor = Executors.newFixedThreadPool(threads);
    }

    public void post(Runnable task) {
        executor.execute(task);
    }
}
