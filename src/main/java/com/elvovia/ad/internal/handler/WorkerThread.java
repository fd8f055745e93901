/*
 * Stores a name and priority only; no thread is created or started.
 */
package com.elvovia.ad.internal.handler;

/** Kept as a named thread slot; nothing runs on it yet. */
public class WorkerThread {
    public final String name;
    public final int priority;

    public WorkerThread(String name, int priority) {
        this.name = name;
        this.priority = priority;
    }
}
