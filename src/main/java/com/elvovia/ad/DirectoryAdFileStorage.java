/*
 * Keeps ads and the cache info as files in an elvovia_ad folder under the given files directory.
 * Each ad is written as its raw JSON, one file per ad id. loadAds parses every file starting with
 * ad- and skips those that fail. The cache info file holds the timestamp, url-to-path maps for aux
 * and movie entries, and the media config when there is one, and loadCacheInfo rebuilds CacheEntry
 * maps from it. Both loads hold the caller's FileLock around their disk reads, and every read and
 * write goes through readFile or writeFile.
 */
package com.elvovia.ad;

import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.CacheInfo;
import com.elvovia.ad.internal.Encoding;
import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.FileLock;
import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.ad.AdParser;
import com.elvovia.ad.internal.cache.CacheEntry;
import com.elvovia.ad.internal.http.connection.HttpConnection;
import com.elvovia.ad.internal.media_config.MediaConfig;
import com.elvovia.ad.internal.util.Pair;
import com.elvovia.ad.internal.util.Result;
import com.elvovia.ad.internal.util.SimpleResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Ads as ad-<adId>.json files and the cache info as one JSON file, in one flat folder. */
public class DirectoryAdFileStorage implements AdFileStorage {
    public final File directory;

    public DirectoryAdFileStorage(File filesDir) {
        this.directory = new File(filesDir, "elvovia_ad");
    }

    public Result<byte[]> readFile(String name) {
        try {
            // Any exception, a missing file included, becomes a STORAGE_ERROR failure instead of a
            // throw.
            return Result.success(
                    HttpConnection.readAll(new FileInputStream(new File(directory, name))));
        } catch (Exception e) {
            return Result.failure(new AdError(ErrorCode.STORAGE_ERROR, e));
        }
    }

    public SimpleResult writeFile(byte[] bytes, String name) {
        // The folder must exist before a write, as this class never creates it. try-with-resources
        // closes the stream whether the write succeeds or fails.
        try (FileOutputStream out = new FileOutputStream(new File(directory, name))) {
            out.write(bytes);
            return SimpleResult.success();
        } catch (Exception e) {
            return SimpleResult.failure(new AdError(ErrorCode.STORAGE_ERROR, e));
        }
    }

    // An unreadable file reads as "", which no parse accepts.
    private String text(String name) {
        Result<byte[]> bytes = readFile(name);
        return bytes.isSuccess ? new String(bytes.value, Encoding.CHARSET) : "";
    }

    public Result<List<Ad>> loadAds(FileLock lock) {
        List<Ad> ads = new ArrayList<>();
        synchronized (lock) {
            for (String name : directory.list()) {
                // A broken ad is left out rather than failing the start-up.
                Result<Ad> ad = name.startsWith("ad-") ? AdParser.parse(text(name)) : null;
                if (ad != null && ad.isSuccess) {
                    ads.add(ad.value);
                }
            }
        }
        // Always a success, with an empty list when no ad file parses.
        return Result.success(ads);
    }

    public void deleteAd(Ad ad) {
        // The name matches writeAd's. The delete's result is ignored, so a file that is already
        // gone causes no error.
        new File(directory, "ad-" + ad.adId + ".json").delete();
    }

    public Result<Pair<Long, CacheInfo>> loadCacheInfo(FileLock lock) {
        // Concurrent: loader threads record into them while others read.
        Map<String, CacheEntry> aux = new ConcurrentHashMap<>();
        Map<String, CacheEntry> movie = new ConcurrentHashMap<>();
        long timestamp = 0;
        MediaConfig mediaConfig = null;
        try {
            JSONObject info;
            synchronized (lock) {
                // The lock covers only the file read; the JSON is parsed outside it.
                info = new JSONObject(text("cache-info.json"));
            }
            // A MediaConfig is built only when webViewMediaIds is present, and then adEnabled must
            // be present too, or the JSONException ends the load.
            JSONArray array = info.optJSONArray("webViewMediaIds");
            if (array != null) {
                List<String> ids = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    ids.add(array.getString(i));
                }
                mediaConfig = new MediaConfig(info.getBoolean("adEnabled"), ids);
            }
            // The entries are read before the timestamp. A file that fails partway therefore keeps
            // the entries read so far, with timestamp 0.
            readEntries(info.getJSONObject("aux"), aux);
            readEntries(info.getJSONObject("movie"), movie);
            timestamp = info.getLong("timestamp");
        } catch (JSONException e) {
            // None, or cut short: the load tasks record the files on disk again.
        }
        // Always a success. A missing or broken file yields timestamp 0, whatever entries came
        // before the failure, and a null media config.
        return Result.success(new Pair<>(timestamp, new CacheInfo(aux, movie, mediaConfig)));
    }

    @Override
    public SimpleResult writeAd(Ad ad) {
        // The ad's raw JSON is stored as it is, so loadAds can parse it back with AdParser.
        return writeFile(ad.rawJson.getBytes(Encoding.CHARSET), "ad-" + ad.adId + ".json");
    }

    @Override
    public SimpleResult writeCacheInfo(long timestamp, CacheInfo cacheInfo) {
        MediaConfig config = cacheInfo.mediaConfig;
        try {
            // The keys mirror what loadCacheInfo reads; adEnabled and webViewMediaIds are written
            // only when there is a media config.
            JSONObject info = new JSONObject().put("timestamp", timestamp)
                    .put("aux", paths(cacheInfo.auxCacheEntries))
                    .put("movie", paths(cacheInfo.movieCacheEntries));
            if (config != null) {
                info.put("adEnabled", config.adEnabled)
                        .put("webViewMediaIds", new JSONArray(config.webViewMediaIds));
            }
            return writeFile(info.toString().getBytes(Encoding.CHARSET), "cache-info.json");
        } catch (JSONException e) {
            return SimpleResult.failure(new AdError(ErrorCode.STORAGE_ERROR, e));
        }
    }

    /**
     * Keyed by url, so two entries with the same url keep only the last path, and the map's own
     * keys are not written.
     */
    private static JSONObject paths(Map<String, CacheEntry> entries) throws JSONException {
        JSONObject paths = new JSONObject();
        for (CacheEntry entry : entries.values()) {
            paths.put(entry.url, entry.localPath);
        }
        return paths;
    }

    private static void readEntries(JSONObject paths, Map<String, CacheEntry> entries)
            throws JSONException {
        // Each CacheEntry is rebuilt from its url and local path alone.
        for (Iterator<String> urls = paths.keys(); urls.hasNext(); ) {
            String url = urls.next();
            entries.put(url, new CacheEntry(url, paths.getString(url)));
        }
    }
}
