/*
 * Owns the elvovia_ad_cache folder under the storage directory. initialize makes sure the folder
 * exists, getCacheEntry maps a resource URL to a file path inside it that both loaders download
 * into, and getCachedSetting reads ad_setting.json from it. The path depends only on the URL, so a
 * resource lands in the same file on every run and a file already there is reused.
 */
package com.elvovia.ad.internal.storage;

import android.webkit.MimeTypeMap;

import com.elvovia.ad.Logger;
import com.elvovia.ad.internal.CachedAdSetting;
import com.elvovia.ad.internal.Encoding;
import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.ad.AdResource;
import com.elvovia.ad.internal.cache.CacheEntry;
import com.elvovia.ad.internal.handler.WorkerThread;
import com.elvovia.ad.internal.http.connection.HttpConnection;
import com.elvovia.ad.internal.util.Clock;
import com.elvovia.ad.internal.util.SimpleResult;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.util.UUID;

/** The folder of downloaded resources and the stored ad setting. */
public class AdStorage {
    public final StorageDirectory storageDirectory;
    public final WorkerThread workerThread;
    public final Clock clock;
    public final Logger logger;
    // Not the ad files' folder, so a wipe for a new SDK version keeps downloads.
    private final File folder;

    public AdStorage(StorageDirectory storageDirectory, WorkerThread workerThread, Clock clock,
            Logger logger) {
        this.storageDirectory = storageDirectory;
        this.workerThread = workerThread;
        this.clock = clock;
        this.logger = logger;
        this.folder = new File(storageDirectory.dir, "elvovia_ad_cache");
    }

    /**
     * Succeeds when the folder already exists or mkdirs creates it; otherwise it fails with
     * STORAGE_ERROR, whose message is the code's name.
     */
    public SimpleResult initialize(int version) {
        return folder.isDirectory() || folder.mkdirs()
                ? SimpleResult.success() : SimpleResult.failure(ErrorCode.STORAGE_ERROR);
    }

    /**
     * nameUUIDFromBytes gives the same UUID for the same URL bytes, so equal URLs share one file.
     * For example, two ads that both use a URL ending in skip.png map to one name of the form UUID
     * plus ".png".
     */
    public CacheEntry getCacheEntry(AdResource resource) {
        // The URL's extension ends the name: WebViewController takes the MIME type from it.
        String name = UUID.nameUUIDFromBytes(resource.url.getBytes(Encoding.CHARSET)) + "."
                + MimeTypeMap.getFileExtensionFromUrl(resource.url);
        return new CacheEntry(resource.url, new File(folder, name).getPath());
    }

    /**
     * Reads the whole file with readAll, parses it as JSON and maps enableState to Ad.EnableState
     * by its constant name. A missing file, bad JSON, a missing key or an unknown name all end in
     * null.
     */
    public CachedAdSetting getCachedSetting() {
        try {
            byte[] bytes = HttpConnection.readAll(
                    new FileInputStream(new File(folder, "ad_setting.json")));
            JSONObject setting = new JSONObject(new String(bytes, Encoding.CHARSET));
            return new CachedAdSetting(Ad.EnableState.valueOf(setting.getString("enableState")));
        } catch (Exception e) {
            // None stored, or unreadable: the next source decides.
            return null;
        }
    }
}
