/*
 * Keeps one swappable CacheState and pushes each replacement to registered listeners.
 */
package com.elvovia.ad.internal.cache;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Holds the current CacheState and tells its listeners of each new one. */
public class AdCache {
    public interface Listener {
        void onCacheStateChanged(CacheState state);
    }

    // Replaced on a background thread while others read it.
    private volatile CacheState state;
    /**
     * Iteration works on a snapshot, so a listener added during a notification is first called on
     * the next setState.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public AdCache(CacheState state) {
        this.state = state;
    }

    public CacheState getState() {
        return state;
    }

    /**
     * Stores the state first, then notifies on the caller's thread, so a listener that calls
     * getState sees the new state.
     */
    public void setState(CacheState state) {
        this.state = state;
        for (Listener listener : listeners) {
            listener.onCacheStateChanged(state);
        }
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }
}
