package com.elvovia.ad.internal.cache;

/** Holds the current CacheState and tells its listeners of each new one. */
public class AdCache {
    public interface Listener {
        void onCacheStateChanged(CacheState state);
    }

    public AdCache(CacheState state) {
        // TODO
    }

    public CacheState getState() {
        throw new UnsupportedOperationException("TODO");
    }

    public void setState(CacheState state) {
        throw new UnsupportedOperationException("TODO");
    }

    public void addListener(Listener listener) {
        throw new UnsupportedOperationException("TODO");
    }
}
