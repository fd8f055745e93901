/*
 * Carries the base folder that AdStorage makes its cache folder in, together with a logger; both
 * are set once.
 */
package com.elvovia.ad.internal.storage;

import com.elvovia.ad.Logger;

import java.io.File;

/** The folder the SDK's storage lives in. */
public class StorageDirectory {
    public final File dir;
    public final Logger logger;

    public StorageDirectory(File dir, Logger logger) {
        this.dir = dir;
        this.logger = logger;
    }
}
