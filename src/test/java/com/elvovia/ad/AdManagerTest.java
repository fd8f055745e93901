/*
 * Robolectric tests of how AdManager starts up over files placed under the app's elvovia_ad
 * folder, with a local AdServer where downloads matter. Each test writes the stored state it needs
 * and calls start, which calls installPlayServices(1) and requires initialize to succeed. It then
 * inspects the cache state through adCache and the files on disk. Calling start again builds a
 * fresh AdManager over the same files, which acts as an app restart. idle and waitUntil let the
 * loader threads finish before anything is checked.
 */
package com.elvovia.ad;

import static com.elvovia.ad.TestSupport.*;
import static org.junit.Assert.*;

import com.elvovia.ad.internal.CachedAdData;
import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.ad.AdResource;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    /**
     * The prefix of every resource URL the server serves; stripping it leaves the file name under
     * stubs/sample.
     */
    private static final String CDN = "https://cdn.adserver.example/";
    private AdServer server;

    @After
    public void stopServer() {
        // Only the tests that started a server have one to stop.
        if (server != null) server.stop();
    }

    /**
     * Resolves a name inside filesDir/elvovia_ad and creates the parent folders so that writes
     * succeed. A name starting with "../elvovia_ad_cache/" reaches AdStorage's folder beside it.
     */
    private static File file(String name) {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "elvovia_ad/" + name);
        file.getParentFile().mkdirs();
        return file;
    }

    private static void write(String name, String text) throws Exception {
        Files.write(file(name).toPath(), text.getBytes("UTF-8"));
    }

    private static byte[] read(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }

    /**
     * Version 1 is accepted by initialize, since playServicesVersionIsChecked rejects only the
     * values 4300000 and 4399999 among those it tries.
     */
    private static AdManager start() {
        installPlayServices(1);
        AdManager m = newAdManager();
        assertTrue(m.initialize().isSuccess);
        return m;
    }

    private static CachedAdData data(AdManager m) {
        return m.adCache.getState().adData;
    }

    /** Once both loaders ran every task posted so far. */
    private static void idle(AdManager m) throws Exception {
        // Each handler runs posted tasks in order, so a countdown posted last runs only after the
        // load tasks posted before it. Both countdowns must run within 10 seconds.
        CountDownLatch done = new CountDownLatch(2);
        m.auxCacheLoader.handler.post(done::countDown);
        m.movieCacheLoader.handler.post(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void startsOnEmptyDeviceAndWritesVersion() throws Exception {
        assertTrue(data(start()).ads.isEmpty());
        assertEquals("20200826", new String(read(file("sdk.version"))));
    }

    @Test
    public void oldVersionIsWiped() throws Exception {
        write("sdk.version", "20190101");
        write("ad-a.json", "{\"adId\":\"a\"}");
        assertTrue(data(start()).ads.isEmpty());
        assertFalse(file("ad-a.json").exists());
    }

    @Test
    public void storedAdsReturnAndExpiredIsDeleted() throws Exception {
        write("sdk.version", "20200826");
        write("ad-a.json", "{\"adId\":\"a\"}");
        write("ad-b.json", "{\"adId\":\"b\",\"expireAt\":1}");
        // Broken files are left out rather than stopping the start-up.
        write("ad-c.json", "{\"adId\":");
        write("cache-info.json", "{\"timestamp\":");
        assertEquals(1, data(start()).ads.size());
        assertFalse(file("ad-b.json").exists());
    }

    @Test
    public void keptAdIsDownloadedIntoItsCachePaths() throws Exception {
        server = startServer();
        write("sdk.version", "20200826");
        write("ad-sample-1.json", new JSONObject(new String(read(new File(
                "stubs/sample/ads.json")))).getJSONArray("ads").getJSONObject(0).toString());
        AdManager m = start();
        waitUntil(() -> allDownloaded(m));
        for (AdResource r : data(m).ads.get(0).resources) {
            // For example, CDN + "skip.png" gives "skip.png", and the substring from its first dot
            // gives ".png".
            String name = r.url.substring(CDN.length());
            File cached = new File(m.adStorage.getCacheEntry(r).getLocalPath());
            // WebViewController takes the MIME type from it.
            assertTrue(cached.getName().endsWith(name.substring(name.indexOf('.'))));
            assertArrayEquals(read(new File("stubs/sample", name)), read(cached));
        }
    }

    @Test
    public void playServicesVersionIsChecked() {
        // With no package installed, initialize fails with PLAY_SERVICES_NOT_FOUND. 4300000 and
        // 4399999 are rejected as unsupported, while 4400000, one above the latter, passes.
        assertEquals(ErrorCode.PLAY_SERVICES_NOT_FOUND, newAdManager().initialize().error.errorCode);
        for (int version : new int[] {4300000, 4399999}) {
            installPlayServices(version);
            assertEquals(ErrorCode.INITIALIZATION_ERROR_UNSUPPORTED_PLAY_SERVICE_VERSION,
                    newAdManager().initialize().error.errorCode);
        }
        installPlayServices(4400000);
        assertTrue(newAdManager().initialize().isSuccess);
    }

    @Test
    public void isAdEnabledPrefersSettingThenMediaConfig() throws Exception {
        // The first start has neither a stored setting nor a media config and reports ads enabled.
        // The written cache-info turns them off for later starts, and a stored setting then
        // overrides it on the same manager without a restart.
        assertTrue(start().isAdEnabled());
        write("cache-info.json", "{\"timestamp\":1,\"aux\":{},\"movie\":{},"
                + "\"adEnabled\":false,\"webViewMediaIds\":[]}");
        start();
        // The cache info that start wrote back keeps the media config.
        AdManager m = start();
        assertFalse(m.isAdEnabled());
        write("../elvovia_ad_cache/ad_setting.json", "{\"enableState\":\"ENABLED\"}");
        assertTrue(m.isAdEnabled());
    }

    @Test
    public void failedDownloadIsRetriedAndFileOnDiskNotFetched() throws Exception {
        server = startServer();
        write("sdk.version", "20200826");
        // One movie and two aux URLs. missing.png never downloads, so only sound.png can become an
        // aux entry.
        write("ad-m.json", "{\"adId\":\"m\",\"movie\":\"" + CDN + "movie.mp4\","
                + "\"banner\":{\"skip\":{\"asset\":\"" + CDN + "missing.png\"},"
                + "\"sound\":{\"asset\":\"" + CDN + "sound.png\"}}}");
        // While the server fails, every download fails: no aux entry is recorded and no movie file
        // is written.
        server.failing = true;
        AdManager m = start();
        idle(m);
        assertTrue(data(m).auxCacheEntries.isEmpty());
        assertFalse(new File(m.adStorage.getCacheEntry(data(m).ads.get(0).movie).localPath).exists());
        server.failing = false;
        // The first pass downloads the movie and sound.png and then stops the server. The second
        // pass still records both, because download returns early for files already on disk and
        // the entry is put anyway.
        for (int i = 0; i < 2; i++) {
            // The second start finds the files on disk with the server gone.
            m = start();
            idle(m);
            assertEquals(1, data(m).movieCacheEntries.size());
            assertTrue(data(m).auxCacheEntries.containsKey(CDN + "sound.png"));
            assertEquals(1, data(m).auxCacheEntries.size());
            server.stop();
        }
    }
}
