/*
 * Immutable holder of one URL; the cache maps that URL to a local entry.
 */
package com.elvovia.ad.internal.ad;

/** A file an ad shows, fetched from its URL into the cache. */
public class AdResource {
    public final String url;

    public AdResource(String url) {
        this.url = url;
    }
}
