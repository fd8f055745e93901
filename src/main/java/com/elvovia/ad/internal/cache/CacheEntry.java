/*
 * Maps one resource URL to its local file path.
 */
package com.elvovia.ad.internal.cache;

/** Where a resource's file is, or will be once it is downloaded. */
public class CacheEntry {
    public final String url;
    public final String localPath;

    public CacheEntry(String url, String localPath) {
        this.url = url;
        this.localPath = localPath;
    }

    /**
     * Returns the path even if no file exists there yet; AdSelectionCriteria checks that the file
     * exists before treating an ad as ready.
     */
    public String getLocalPath() {
        return localPath;
    }
}
