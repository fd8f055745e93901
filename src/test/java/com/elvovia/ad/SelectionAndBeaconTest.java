/*
 * Tests of ad selection, of preloading into the cache and of beacon sending, all run against the
 * local ad server. Some tests take a cache the server filled through startWithAds; others
 * initialize a bare manager and set a hand-built CacheState. select asks the candidate selector
 * for an ad against the current cache, beacon builds one for the first cached ad, and drainRunner
 * waits until the task runner has passed everything posted earlier. Outcomes are checked through
 * the requests the server records.
 */
package com.elvovia.ad;

import static com.elvovia.ad.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.elvovia.ad.internal.*;
import com.elvovia.ad.internal.ad.*;
import com.elvovia.ad.internal.ad.beacon.BeaconType;
import com.elvovia.ad.internal.beacon.*;
import com.elvovia.ad.internal.cache.*;
import com.elvovia.ad.internal.context.*;
import com.elvovia.ad.internal.util.Result;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.File;
import java.util.*;
import java.util.concurrent.atomic.AtomicBoolean;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class SelectionAndBeaconTest {
    private AdServer server;
    private AdManager adManager;

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void initialize() {
        // Play Services is installed before the manager is built, as startWithAds also does.
        installPlayServices(1);
        adManager = newAdManager();
        assertTrue(adManager.initialize().isSuccess);
    }

    private Result<AdCandidate> select(FiveAdFormat format) {
        return adManager.adSelector.candidateSelector.select(adManager.contextHelper
                .createAdContext("s", format, false, true), adManager.adCache);
    }

    private Beacon beacon(BeaconType type, boolean useHttps) {
        // The space in "slot 1" and the numbers 3, 1234 and -1 come out as sl=slot%201, pt=3,
        // its=1234 and pos=-1 in the URL the first test expects.
        return new Beacon(adManager.adCache.getState().adData.ads.get(0),
                new AdContext("slot 1", FiveAdFormat.VIDEO, false, true), type,
                BeaconMode.NORMAL, useHttps, false, 3, 1234, -1);
    }

    // The runner has one thread: this runs after the sends posted before it.
    private void drainRunner() throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        adManager.highPriorityTaskRunner.post(() -> done.set(true));
        // Returns once the marker has run, meaning every earlier post has finished; otherwise it
        // fails at waitUntil's 10 s limit.
        waitUntil(done::get);
    }

    private static Ad ad(String json) {
        // The argument supplies the id literal plus any further fields, as in
        // ad("'expired',expireAt:1"), and the closing brace completes the object.
        return AdParser.parse("{adId:" + json + "}").value;
    }

    private List<String> adIds() {
        List<String> ids = new ArrayList<>();
        for (Ad ad : adManager.adCache.getState().adData.ads) {
            ids.add(ad.adId);
        }
        return ids;
    }

    @Test
    public void beaconsReachServerWithTheirFields() throws Exception {
        adManager = startWithAds();
        Beacon plain = beacon(BeaconType.IMPRESSION, false);
        // With useHttps false the built URL uses plain http.
        assertTrue(adManager.adRequestConfig.buildBeaconUrl(plain).startsWith("http:"));
        adManager.adRequestHandler.enqueue(plain);
        adManager.adRequestHandler.enqueueError(new ErrorBeacon(null,
                new AdContext("s", FiveAdFormat.NATIVE, false, true),
                new AdError(ErrorCode.NO_AD, "no ad"), null, 0L));
        waitUntil(() -> server.beacons().size() == 2);
        // The normal beacon must arrive before the error beacon, and each must carry exactly these
        // query fields.
        assertEquals(Arrays.asList("/beacon?ad=sample-1&sl=slot%201&af=2&t=1&m=NORMAL&f=false"
                + "&pt=3&its=1234&pos=-1&sr=false&sdk=false",
                "/beacon/error?e=7&msg=no%20ad&sl=s&af=4&ts=0"), server.beacons());
    }

    @Test
    public void failedSendIsRetriedWhenNetworkComesBack() throws Exception {
        adManager = startWithAds();
        server.failing = true;
        adManager.adRequestHandler.enqueue(beacon(BeaconType.IMPRESSION, true));
        adManager.adRequestHandler.enqueue(beacon(BeaconType.VIMP, true));
        // Draining ensures both sends have been tried and have failed before failing is cleared;
        // otherwise a late send could succeed and the retry would go unchecked.
        drainRunner();
        server.failing = false;
        assertTrue(server.beacons().isEmpty());

        // Robolectric's default network is connected.
        RuntimeEnvironment.getApplication()
                .sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil(() -> server.beacons().size() == 2);
        // Both kept, in the order they were enqueued.
        assertTrue(server.beacons().toString().matches(".*&t=1&.*&t=2&.*"));
    }

    @Test
    public void impressionPreloadsServerAdsOntoDisk() throws Exception {
        adManager = startWithAds();
        // These are the ads served from the sample ads.json.
        assertEquals(Arrays.asList("sample-1", "sample-2"), adIds());
        assertEquals(Arrays.asList("media-1"),
                adManager.adCache.getState().mediaConfig.webViewMediaIds);
        // Only an ad with every file on disk is selected.
        assertEquals("sample-1", select(FiveAdFormat.NATIVE).value.ad.adId);
    }

    @Test
    public void preloadKeepsValidCachedAds() throws Exception {
        initialize();
        // expireAt:1 is long past, so that ad counts as expired; 'sample-2' is also among the
        // server's ads.
        CacheState old = new CacheState(new CachedAdData(Arrays.asList(
                ad("'old'"), ad("'expired',expireAt:1"), ad("'sample-2'")),
                new HashMap<>(), new HashMap<>()), null, 1L);
        adManager.adCache.setState(old);
        adManager.adPreloader.notifyImpression();
        // The wait compares identities: the preload installs a new CacheState rather than changing
        // the old one.
        waitUntil(() -> adManager.adCache.getState() != old);
        // The server's copy replaces the cached one; the expired ad is dropped.
        assertEquals(Arrays.asList("sample-1", "sample-2", "old"), adIds());
    }

    @Test
    public void selectionSkipsUnusableAds() throws Exception {
        initialize();
        String video = "video:{},movie:'https://cdn.adserver.example/";
        // Each video ad gets its own movie URL (a, b or c); the banner ad has no movie, so the
        // VIDEO selection never takes it.
        List<Ad> ads = Arrays.asList(ad("'expired',expireAt:1," + video + "a'"),
                ad("'missing'," + video + "b'"), ad("'ok'," + video + "c'"),
                ad("'banner',banner:{}"));
        Map<String, CacheEntry> movies = new HashMap<>();
        for (Ad ad : ads.subList(0, 3)) {
            movies.put(ad.movie.url, adManager.adStorage.getCacheEntry(ad.movie));
        }
        // The expired ad's file exists, so only its expiry keeps it out, while 'missing' has no
        // file at all.
        assertTrue(new File(movies.get(ads.get(0).movie.url).getLocalPath()).createNewFile());
        adManager.adCache.setState(new CacheState(new CachedAdData(ads, new HashMap<>(), movies),
                null, 1L));
        // With 'ok' still lacking its file, no ad qualifies, and selection reports NO_AD rather
        // than a value.
        assertEquals(ErrorCode.NO_AD, select(FiveAdFormat.VIDEO).error.errorCode);

        assertTrue(new File(movies.get(ads.get(2).movie.url).getLocalPath()).createNewFile());
        // Once its movie exists, 'ok' is selected, and it is the same instance that was put into
        // the state.
        assertSame(ads.get(2), select(FiveAdFormat.VIDEO).value.ad);
    }
}
