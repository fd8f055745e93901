/*
 * Builds the ad SDK's object graph and runs its start-up sequence. The constructor creates each
 * collaborator once and hands the same instances to the components that need them, such as
 * adStorage, adCache, fileLock, httpConnection, the beacon queue and the two background task
 * runners. It then registers the movie cache loader and omidHelper as cache listeners, and itself
 * as the system monitor's listener. initialize() must be called next: it starts the loader threads
 * and the system monitor, initializes storage, reloads stored ads into the cache through
 * initializeStorage(), and rejects a range of Play Services versions. isAdEnabled() resolves the
 * enable flag from three sources in priority order, and onNetworkAvailable() flushes pending
 * beacons.
 */
package com.elvovia.ad;

import android.content.Context;
import android.os.Handler;

import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.AdFilter;
import com.elvovia.ad.internal.AdSelectorHelper;
import com.elvovia.ad.internal.AdStorageLoader;
import com.elvovia.ad.internal.BeaconQueue;
import com.elvovia.ad.internal.CacheInfo;
import com.elvovia.ad.internal.CachedAdData;
import com.elvovia.ad.internal.CachedAdSetting;
import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.FileLock;
import com.elvovia.ad.internal.PlayServicesInfo;
import com.elvovia.ad.internal.SessionState;
import com.elvovia.ad.internal.UrlBuilder;
import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.adselector.AdSelectionCriteria;
import com.elvovia.ad.internal.adselector.AdSelector;
import com.elvovia.ad.internal.base_url.BaseUrl;
import com.elvovia.ad.internal.bgtask.BackgroundTaskRunner;
import com.elvovia.ad.internal.cache.AdCache;
import com.elvovia.ad.internal.cache.CacheHelper;
import com.elvovia.ad.internal.cache.CacheState;
import com.elvovia.ad.internal.context.AdContextManager;
import com.elvovia.ad.internal.context.AdContextReader;
import com.elvovia.ad.internal.handler.WorkerThread;
import com.elvovia.ad.internal.http.HttpClient;
import com.elvovia.ad.internal.http.auxcache.AuxCacheLoadTask;
import com.elvovia.ad.internal.http.auxcache.AuxCacheLoader;
import com.elvovia.ad.internal.http.connection.HttpConnection;
import com.elvovia.ad.internal.http.movcache.MovieCacheLoadTask;
import com.elvovia.ad.internal.http.movcache.MovieCacheLoader;
import com.elvovia.ad.internal.media_config.MediaConfig;
import com.elvovia.ad.internal.moat.MoatInitializer;
import com.elvovia.ad.internal.omid.OmidHelper;
import com.elvovia.ad.internal.storage.AdStorage;
import com.elvovia.ad.internal.storage.StorageDirectory;
import com.elvovia.ad.internal.system.DeviceInfo;
import com.elvovia.ad.internal.system.SystemHelper;
import com.elvovia.ad.internal.system.SystemMonitor;
import com.elvovia.ad.internal.system.SystemStateListener;
import com.elvovia.ad.internal.util.Clock;
import com.elvovia.ad.internal.util.Pair;
import com.elvovia.ad.internal.util.Result;
import com.elvovia.ad.internal.util.SimpleResult;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Implements SystemStateListener so the SystemMonitor created in the constructor can call back
 * onNetworkAvailable().
 */
public class AdManager implements SystemStateListener {
    public final Context context;
    public final FiveAdConfig config;
    public final Logger appInfo;
    public final HttpConnection httpConnection;

    public final AdContextManager contextHelper;
    public final AdSelectorHelper adSelectorHelper;

    public final Clock clock;

    public final Random random;
    public final WorkerThread playerHandler;
    public final WorkerThread ioHandler;
    /**
     * Highest-priority source for isAdEnabled(). It starts as UNSPECIFIED, which makes
     * isAdEnabled() fall through to the stored setting and then to the media config. The
     * AtomicReference makes a value set on one thread visible to isAdEnabled() on another.
     */
    public final AtomicReference<Ad.EnableState> adLayoutType;

    public final PlayServicesInfo playServices;

    public final HttpClient httpClient;

    public final BackgroundTaskRunner highPriorityTaskRunner;
    public final BackgroundTaskRunner lowPriorityTaskRunner;

    public final CacheHelper cacheHelper;
    public final AdStorage adStorage;
    public final AdCache adCache;
    public final AdFileStorage fileStorageDir;

    public final BeaconQueue adRequestHandler;
    public final AdSelector adSelector;

    public final AdFilter adFilter;
    public final AdCacheUpdater adCacheUpdater;

    public final AdDownloader adDownloader;
    public final ImpressionTracker adPreloader;
    public final MovieCacheLoader movieCacheLoader;
    public final AuxCacheLoader auxCacheLoader;

    public final AdStorageLoader adStorageLoader;

    public final FileLock fileLock;

    public final UrlBuilder adRequestConfig;

    public final SystemHelper systemHelper;
    public SystemMonitor systemMonitor;

    public final OmidHelper omidHelper;

    public final SessionState sessionState;

    public final WebViewController adPlayerManager;

    public AdManager(
            final Context context,
            final FiveAdConfig config) {
        final BaseUrl baseUrl = new BaseUrl();
        // The application context is kept rather than the caller's, so the manager does not hold
        // an Activity alive; the files dir, the package name and PlayServicesInfo all go through
        // it.
        this.context = context.getApplicationContext();
        this.config = config;
        this.appInfo = new Logger();

        this.httpConnection = new HttpConnection();

        this.adSelectorHelper = new AdSelectorHelper(this.appInfo);

        this.random = new Random();

        // make threads
        this.playerHandler = new WorkerThread("player", 3);
        this.ioHandler = new WorkerThread("io", 3);

        this.adLayoutType = new AtomicReference<>(Ad.EnableState.UNSPECIFIED);

        // Google Play Services
        this.playServices = new PlayServicesInfo(this.context);

        this.httpClient = new HttpClient(this.httpConnection);

        this.clock = new Clock();

        // The two runners differ only in their first argument, 1 versus 3. highPriorityTaskRunner
        // goes to both BeaconQueue and ImpressionTracker, while lowPriorityTaskRunner goes only to
        // BeaconQueue.
        this.highPriorityTaskRunner =
                new BackgroundTaskRunner(1, clock, appInfo);

        this.lowPriorityTaskRunner =
                new BackgroundTaskRunner(3, clock, appInfo);

        // adStorage and DirectoryAdFileStorage are both rooted at getFilesDir(). adStorage runs on
        // ioHandler and is shared by the loaders, the beacon queue, omidHelper, the context
        // manager, WebViewController and CacheHelper.
        this.adStorage =
                new AdStorage(
                        new StorageDirectory(this.context.getFilesDir(), appInfo),
                        ioHandler,
                        clock,
                        appInfo);

        final AdContextReader adContextReader = new AdContextReader();

        this.adFilter =
                new AdFilter(
                        new DeviceInfo(this.context),
                        config);

        // file storage
        this.fileLock = new FileLock();
        // initializeStorage() casts fileStorageDir back to DirectoryAdFileStorage to reach its
        // directory and its load and delete methods. Any other AdFileStorage here would make those
        // casts throw ClassCastException.
        this.fileStorageDir = new DirectoryAdFileStorage(this.context.getFilesDir());

        // ad cache
        // The cache starts empty, with a null media config and timestamp 0. It stays that way
        // until initializeStorage() replaces it with the stored state, so isAdEnabled() cannot
        // reach the media config before then.
        this.adCache = new AdCache(
                new CacheState(
                        new CachedAdData(
                                new ArrayList<Ad>(),
                                new HashMap<>(),
                                new HashMap<>()),
                        null,
                        0L));

        // movie / aux cache loaders
        auxCacheLoader = new AuxCacheLoader(appInfo, adStorage, httpConnection);
        // Both loaders share adStorage and httpConnection. Their handlers are only created in
        // initialize(), after their threads start, so nothing can be posted to them before that.
        movieCacheLoader = new MovieCacheLoader(adStorage, httpConnection);

        this.adStorageLoader =
                new AdStorageLoader(adStorage, adContextReader, adCache);

        // initializeStorage() installs the reloaded state into adCache through this updater, which
        // also receives the file storage, the filter and both loaders.
        this.adCacheUpdater =
                new AdCacheUpdater(
                        adCache,
                        fileStorageDir,
                        adFilter,
                        adStorageLoader,
                        auxCacheLoader,
                        movieCacheLoader,
                        clock);

        // misc helper
        this.adRequestConfig =
                new UrlBuilder(
                        baseUrl,
                        this.context.getPackageName(),
                        config,
                        playServices,
                        clock);

        // BeaconQueue is built before omidHelper, AdSelector and WebViewController because each
        // takes it as a constructor argument. For the same reason, contextHelper must exist before
        // ImpressionTracker and AdSelector are built.
        this.adRequestHandler =
                new BeaconQueue(
                        adRequestConfig,
                        fileLock,
                        httpClient,
                        highPriorityTaskRunner,
                        lowPriorityTaskRunner,
                        adStorage,
                        appInfo);

        // context manager / ad selector
        this.omidHelper =
                new OmidHelper(this.context, adStorage, adRequestHandler, this.appInfo);
        this.contextHelper =
                new AdContextManager(config, adCache, adStorage, omidHelper, clock);
        this.adDownloader = new AdDownloader(adCacheUpdater);
        this.adPreloader =
                new ImpressionTracker(
                        contextHelper,
                        adRequestConfig,
                        fileLock,
                        adCacheUpdater,
                        highPriorityTaskRunner,
                        httpClient,
                        adSelectorHelper,
                        appInfo);
        this.adSelector =
                new AdSelector(
                        contextHelper,
                        adFilter,
                        adContextReader,
                        adRequestHandler,
                        new AdSelectionCriteria(
                                adFilter,
                                adContextReader,
                                this.random,
                                adSelectorHelper),
                        auxCacheLoader,
                        movieCacheLoader);

        this.adPlayerManager =
                new WebViewController(
                        this.context,
                        contextHelper,
                        adStorage,
                        adCache,
                        adSelector,
                        adRequestHandler,
                        adPreloader,
                        adRequestConfig,
                        httpClient,
                        appInfo);

        // system helper
        this.systemHelper = new SystemHelper();
        this.cacheHelper = new CacheHelper(appInfo, adStorage);
        this.systemMonitor = new SystemMonitor(this.context, appInfo);

        this.sessionState = new SessionState();

        // Listeners are attached at the end of construction, before initialize() replaces the
        // empty cache state with the stored one.
        adCache.addListener(movieCacheLoader);
        adCache.addListener(omidHelper);

        // register callback for system state changes
        this.systemMonitor.setListener(this);
    }

    /**
     * Each step returns its failure at once, so the steps after it are skipped. Any Throwable
     * thrown along the way, including from starting the loader threads, is reported as
     * INITIALIZATION_ERROR_GENERAL.
     */
    public SimpleResult initialize() {
        try {
            // Each loader thread is started before its looper is read. The Handler built on that
            // looper is what initializeStorage() posts the load tasks to, so this block has to
            // come before initializeStorage().
            auxCacheLoader.handlerThread.start();
            auxCacheLoader.handler = new Handler(auxCacheLoader.handlerThread.getLooper());
            movieCacheLoader.handlerThread.start();
            movieCacheLoader.handler = new Handler(movieCacheLoader.handlerThread.getLooper());

            this.systemMonitor.start();

            {
                // Uses the same version constant that initializeStorage() compares with and writes
                // to sdk.version.
                final SimpleResult result = this.adStorage.initialize(20200826);
                if (!result.isSuccess) {
                    return result;
                }
            }
            { // initialize the file storage directory
                final SimpleResult result = initializeStorage();
                if (!result.isSuccess) {
                    return result;
                }
            }
            { // make sure the version of GMS-core is not the one with known issues
                // Runs after initializeStorage() so it receives the media config reloaded from
                // disk rather than the null one the cache starts with.
                MoatInitializer.initialize(this.context, this.adCache.getState().mediaConfig);
                final Result<Integer> result = this.playServices.getGooglePlayServicesVersion();

                // A failed version lookup fails the whole initialization, carrying the lookup's
                // own error.
                if (!result.isSuccess) return SimpleResult.failure(result.error);

                final Integer version = result.value;
                // Versions from 4300000 inclusive up to 4400000 exclusive are refused: for
                // example, 4323000 fails and 4400000 passes.
                if ((4300000 <= version) && (version < 4400000)) {
                    return SimpleResult.failure(new AdError(
                            ErrorCode.INITIALIZATION_ERROR_UNSUPPORTED_PLAY_SERVICE_VERSION,
                                    "Google Play Services version " + version + " has a bug."));
                }
            }
            return SimpleResult.success();
        } catch (Throwable t) {
            return SimpleResult.failure(
                    new AdError(
                            ErrorCode.INITIALIZATION_ERROR_GENERAL,
                            t));
        }
    }

    /**
     * Public, but it depends on initialize(): the loader handlers it posts to at the end are only
     * created there.
     */
    public final SimpleResult initializeStorage() {
        // Read once so every ad in the eviction loop below is judged against the same instant.
        final long now = this.clock.currentTimeMillis();

        // Create the directory for storing ad-related files.
        final File directory = ((DirectoryAdFileStorage) fileStorageDir).directory;
        final Result<?> result;
        // mkdirs and the three permission calls run only when the directory is missing. The ||
        // chain stops at the first call that returns false and maps it to STORAGE_ERROR. The false
        // second argument grants each permission to all users, not only the owner.
        if (!directory.exists()
                && (!directory.mkdirs()
                        || !directory.setReadable(true, false)
                        || !directory.setWritable(true, false)
                        || !directory.setExecutable(true, false))) {
            result = SimpleResult.failure(ErrorCode.STORAGE_ERROR);
        } else {
            result = SimpleResult.success();
        }
        if (!result.isSuccess) {
            return SimpleResult.failure(result.error);
        }

        // Upon SDK bootstrap, if the version of SDK that created the files don't match the current one,
        // delete them.
        // To do this, we write out the current SDK version as a file.
        {
            final DirectoryAdFileStorage storage = (DirectoryAdFileStorage) fileStorageDir;
            final Result<byte[]> versionFile = storage.readFile("sdk.version");
            Result<?> r;
            // A missing or unreadable version file counts as a mismatch, and trim() ignores
            // whitespace around the stored text. On a mismatch every entry in the directory is
            // deleted, and the first failed delete aborts with STORAGE_ERROR before the new
            // version file is written. The next start therefore sees a mismatch again and repeats
            // the wipe.
            if (!versionFile.isSuccess || !new String(versionFile.value).trim().equals("20200826")) {
                // null means that no delete has failed yet; only in that case is it replaced by
                // the result of writing the version file.
                r = null;
                for (File file : storage.directory.listFiles()) {
                    if (!file.delete()) {
                        r = SimpleResult.failure(ErrorCode.STORAGE_ERROR);
                        break;
                    }
                }
                if (r == null) {
                    r = storage.writeFile("20200826".getBytes(), "sdk.version");
                }
            } else {
                r = SimpleResult.success();
            }
            if (!r.isSuccess) {
                return SimpleResult.failure(r.error);
            }
        }
        {  // load the stored ads
            // Stored ads are read under fileLock, the same lock that is given to BeaconQueue and
            // ImpressionTracker.
            final Result<List<Ad>> load =
                    ((DirectoryAdFileStorage) fileStorageDir).loadAds(fileLock);
            if (!load.isSuccess) {
                return SimpleResult.failure(load.error);
            }
            final List<Ad> ads = load.value;

            // Run cache eviction.
            final List<Ad> toBeKept = new ArrayList<>();
            // A null list is treated as having no stored ads, which leaves toBeKept empty.
            if (ads != null) {
                for (Ad ad : ads) {
                    // Ads that fail adFilter.isValid at 'now' are deleted from disk and left out
                    // of the cache.
                    if (!adFilter.isValid(ad, now)) {
                        ((DirectoryAdFileStorage) fileStorageDir).deleteAd(ad);
                    } else {
                        toBeKept.add(ad);
                    }
                }
            }
            {
                final Result<Pair<Long, CacheInfo>> cacheInfoLoad =
                        ((DirectoryAdFileStorage) fileStorageDir).loadCacheInfo(fileLock);
                if (!cacheInfoLoad.isSuccess) {
                    return SimpleResult.failure(cacheInfoLoad.error);
                }
                final Pair<Long, CacheInfo> stored = cacheInfoLoad.value;
                // The stored timestamp is used twice: as the new CacheState's timestamp and as the
                // second argument of updateCache().
                final Long timestamp = stored.first;
                final CacheInfo cacheInfo = stored.second;

                // Only the surviving ads go into the cache; the aux and movie entries and the
                // media config are taken from the stored cache info unchanged.
                final CacheState cacheData = new CacheState(
                        new CachedAdData(
                                toBeKept,
                                cacheInfo.auxCacheEntries,
                                cacheInfo.movieCacheEntries),
                        cacheInfo.mediaConfig,
                        timestamp);
                adCacheUpdater.updateCache(cacheData, timestamp);
            }
            // Both loaders get the same kept list. Their tasks run on the loaders' own handler
            // threads after this method returns, so success here does not mean those loads have
            // finished.
            this.auxCacheLoader.handler.post(new AuxCacheLoadTask(this.auxCacheLoader, toBeKept));
            this.movieCacheLoader.handler.post(new MovieCacheLoadTask(this.movieCacheLoader, toBeKept));
        }
        return SimpleResult.success();
    }

    /**
     * Answers from the first source that gives a definite value: adLayoutType, then the storage's
     * cached setting, then the media config, and otherwise true. Example: with adLayoutType
     * UNSPECIFIED, a cached setting of DISABLED and a media config with adEnabled true, the result
     * is false because the cached setting is checked first.
     */
    public boolean isAdEnabled() {
        {
            final Ad.EnableState t = this.adLayoutType.get();
            if (t != Ad.EnableState.UNSPECIFIED) {
                return (t == Ad.EnableState.ENABLED);
            }
        }
        // Fall back to the state stored by the storage, then to the cached media config.
        final CachedAdSetting cachedSetting = this.adStorage.getCachedSetting();
        // A null setting and an UNSPECIFIED state both fall through to the media config.
        if (cachedSetting != null) {
            final Ad.EnableState state = cachedSetting.enableState;
            if (state != Ad.EnableState.UNSPECIFIED) {
                return (state == Ad.EnableState.ENABLED);
            }
        }

        {
            final MediaConfig mediaConfig = this.adCache.getState().mediaConfig;
            if (mediaConfig != null) {
                return mediaConfig.adEnabled;
            }
        }

        // Ad enabled by default.
        return true;
    }

    /**
     * Called by the SystemMonitor that the constructor registered this manager with.
     */
    @Override
    public void onNetworkAvailable() {
        // Beacons whose send failed while offline go out now.
        this.adRequestHandler.sendPending();
    }
}
