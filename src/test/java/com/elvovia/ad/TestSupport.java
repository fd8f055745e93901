/*
 * Shared setup that starts the SDK as an app would. startServer serves the sample folder, and
 * installPlayServices registers the package the SDK looks for before an AdManager is built.
 * startWithAds chains installation, initialization and an impression-driven preload, then blocks
 * in waitUntil until allDownloaded holds.
 */
package com.elvovia.ad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.ad.AdResource;
import com.elvovia.ad.internal.cache.CacheState;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import adserver.AdServer;

/** Starts the SDK as an app does, against the stand-in ad server serving stubs/sample. */
public final class TestSupport {
    public static AdServer startServer() throws Exception {
        // The relative path resolves against the working directory, so tests must run from the
        // project root.
        AdServer server = new AdServer(new File("stubs/sample"));
        server.start();
        return server;
    }

    /** Installs Play Services with this version, as the device would have it. */
    public static void installPlayServices(int versionCode) {
        PackageInfo info = new PackageInfo();
        // Only the package name and version are set, and that is enough for the package manager to
        // report Play Services as installed.
        info.packageName = "com.google.android.gms";
        info.versionCode = versionCode;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    public static AdManager newAdManager() {
        return new AdManager(RuntimeEnvironment.getApplication(), new FiveAdConfig("app-1"));
    }

    /** Waits for background threads to make a condition true, running the main looper meanwhile. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            // The deadline is 10 s from the first call; running past it fails the test with "timed
            // out".
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round idles the main looper, so callbacks that background work posts to the
            // main thread can run and change the condition.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** True when the cache holds ads and every file of each is downloaded and recorded. */
    public static boolean allDownloaded(AdManager adManager) {
        CacheState state = adManager.adCache.getState();
        for (Ad ad : state.adData.ads) {
            for (AdResource resource : ad.resources) {
                // A resource counts as downloaded if its URL is recorded in either the aux map or
                // the movie map.
                if (!state.adData.auxCacheEntries.containsKey(resource.url)
                        && !state.adData.movieCacheEntries.containsKey(resource.url)) {
                    return false;
                }
            }
        }
        // An empty cache passes the loops trivially, so it is reported as false to keep callers
        // waiting until the preload fills the cache.
        return !state.adData.ads.isEmpty();
    }

    /** An initialized AdManager whose cache holds the server's ads, preloaded as an impression does. */
    public static AdManager startWithAds() throws Exception {
        installPlayServices(1);
        final AdManager adManager = newAdManager();
        assertTrue(adManager.initialize().isSuccess);
        // The impression starts the preload; without it the cache stays empty and the wait below
        // times out.
        adManager.adPreloader.notifyImpression();
        waitUntil(() -> allDownloaded(adManager));
        return adManager;
    }
}
