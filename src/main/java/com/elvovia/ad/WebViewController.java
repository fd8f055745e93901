/*
 * Bridges ad pages running in a WebView to the native ad SDK. setupWebView turns on JavaScript and
 * autoplay, and on API 21 and above it starts a main-thread loop that pushes a viewability flag
 * into the page and hands out a shared DefaultRequestInterceptor. The interceptor swaps one fixed
 * script for a fetched alternative. It treats any URL containing the "_/_fivewv_/_" marker as a
 * URL-encoded JSON message, dispatches it by its "_" type, and answers with a synthesized
 * WebResourceResponse. The ads map keyed by instance id (iid) ties the calls together: AD_REQUEST
 * adds an entry, beacon and resource-stream messages read it, and RELEASE_AD removes it. Beacon
 * and stream messages for an iid therefore fail with an error response unless an AD_REQUEST for it
 * came first and no RELEASE_AD followed.
 */
package com.elvovia.ad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.elvovia.ad.internal.Encoding;
import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.ad.AdResource;
import com.elvovia.ad.internal.ad.beacon.BeaconType;
import com.elvovia.ad.internal.adselector.AdSelector;
import com.elvovia.ad.internal.beacon.Beacon;
import com.elvovia.ad.internal.beacon.BeaconMode;
import com.elvovia.ad.internal.beacon.ErrorBeacon;
import com.elvovia.ad.internal.cache.AdCache;
import com.elvovia.ad.internal.cache.CacheEntry;
import com.elvovia.ad.internal.context.AdCandidate;
import com.elvovia.ad.internal.context.AdContext;
import com.elvovia.ad.internal.context.AdContextManager;
import com.elvovia.ad.internal.context.AdInstance;
import com.elvovia.ad.internal.exception.UnknownTypeException;
import com.elvovia.ad.internal.http.HttpClient;
import com.elvovia.ad.internal.http.HttpResponse;
import com.elvovia.ad.internal.media_config.MediaConfig;
import com.elvovia.ad.internal.storage.AdStorage;
import com.elvovia.ad.internal.util.Result;
import com.elvovia.ad.internal.BeaconQueue;
import com.elvovia.ad.internal.UrlBuilder;

/**
 * Holds the SDK collaborators and passes them, together with its own ads map, to one lazily
 * created interceptor that every WebView set up through this instance shares.
 */
public class WebViewController {

    /**
     * Used as the log tag by both this class and the nested interceptor, so all messages from
     * either are grouped under one tag.
     */
    public static String logTag() {
        return "WebViewController";
    }

    public final Context context;
    public final AdContextManager adContextManager;
    public final AdStorage storage;
    public final AdCache cache;
    public final AdSelector adSelector;
    public final BeaconQueue beaconSender;
    public final ImpressionTracker impressionTracker;
    public final UrlBuilder urlBuilder;
    public final HttpClient httpClient;
    public final Logger logger;
    /**
     * Stays null until the first setupWebView call on API 21 or above, then is reused for every
     * later WebView, so all of them answer from the same ads map.
     */
    public WebViewRequestInterceptor interceptor = null;
    /**
     * Bound to the main looper, so the viewability task and its reposts run on the UI thread,
     * where view geometry and loadUrl are read and called.
     */
    public final Handler handler;
    /**
     * Keyed by the instance id (iid) built in handleAdRequest. Entries are added on AD_REQUEST and
     * removed only by RELEASE_AD. The WebView's interceptor threads use it at once.
     */
    public final Map<String, AdInstance> ads = new ConcurrentHashMap<>();

    public WebViewController(
            Context context,
            AdContextManager adContextManager,
            AdStorage storage,
            AdCache cache,
            AdSelector adSelector,
            BeaconQueue beaconSender,
            ImpressionTracker impressionTracker,
            UrlBuilder urlBuilder,
            HttpClient httpClient,
            Logger logger) {
        this.context = context;
        this.adContextManager = adContextManager;
        this.storage = storage;
        this.cache = cache;
        this.adSelector = adSelector;
        this.beaconSender = beaconSender;
        this.impressionTracker = impressionTracker;
        this.urlBuilder = urlBuilder;
        this.httpClient = httpClient;
        this.logger = logger;
        // Passing the main looper explicitly lets the constructor run on any thread and still post
        // to the UI thread.
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns null when webView is null, below API 21, or when setDefaultWebViewClient is true
     * (the client is installed here). Only when the caller routes requests through its own
     * WebViewClient does it get the interceptor back. The two WebSettings changes are applied on
     * every API level, even when the method returns early.
     */
    public WebViewRequestInterceptor setupWebView(final WebView webView, boolean setDefaultWebViewClient) {
        if (webView == null) {
            return null;
        }
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets the page start media playback without a user tap; the guard matches the API
            // level where this setting first exists.
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        // Below API 21 no interceptor and no viewability loop are created; the interceptor's
        // WebResourceRequest overload only exists from API 21.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // For < LOLLIPOP, return here.
            return null;
        }

        // Do the following operation for >= LOLLIPOP only
        if (interceptor == null) {
            // Receives the same ads map instance, not a copy, so entries it adds are visible
            // through this controller's field.
            interceptor = new DefaultRequestInterceptor(
                    context, adContextManager, storage, cache, adSelector, beaconSender,
                    impressionTracker, urlBuilder, httpClient, logger, ads);
        }

        // Periodically reports the viewability of the webview to the page while it is attached
        final Task viewabilityTask = new Task() {
            // Kept across runs of this one task object so JavaScript is sent only when viewability
            // changes, not every 200 ms.
            boolean wasViewable = false;
            @Override
            public void execute() {
                final Context context = webView.getContext();
                // webview is shown or not
                boolean isShowing = context != null && ViewUtils.isVisibleOnScreen(context, webView);

                // the visible area of the webview must exceed half of the parent's area
                ViewParent parent = webView.getParent();
                boolean isViewableSize = false;
                if (parent != null && parent instanceof ViewGroup) {
                    ViewGroup viewGroup  = (ViewGroup)parent;
                    // Half of the parent's area, truncated by integer division. Example: a
                    // 1080x1920 parent gives 1036800; a visible rect of 1080x1000 gives 1080000,
                    // which is above the threshold. A parent of size 0 gives 0, so any positive
                    // visible area passes.
                    int threshold = viewGroup.getWidth() * viewGroup.getHeight() / 2;
                    int visibleArea = 0;
                    Rect rect = new Rect();
                    // getGlobalVisibleRect returns false when the view is fully clipped. A rect
                    // with any negative edge also leaves visibleArea at 0, so such a view never
                    // counts as viewable.
                    if (webView.getGlobalVisibleRect(rect) && rect.left >= 0 && rect.right >= 0
                            && rect.top >= 0 && rect.bottom >= 0) {
                        visibleArea = (rect.bottom - rect.top) * (rect.right - rect.left);
                    }
                    isViewableSize = visibleArea > threshold;
                }

                boolean isViewable = isShowing && isViewableSize;
                // Only transitions send a script. On the first run wasViewable is false, so a view
                // that starts hidden sends nothing and the page flag stays unset until it first
                // becomes viewable.
                if (isViewable && !wasViewable) {
                    // Set to true
                    webView.loadUrl("javascript:window.five__document_viewable = true;");
                } else if (!isViewable && wasViewable) {
                    // Set to false
                    webView.loadUrl("javascript:window.five__document_viewable = false;");
                }
                // save it for next
                wasViewable = isViewable;
                // recursively try to set viewability while attached; attaching again restarts it
                if (webView.isAttachedToWindow()) handler.postDelayed(this, 200);
            }
        };
        // Starts the loop right away. If the view is not yet attached, this single run ends
        // without reposting and the attach listener restarts it later.
        handler.post(viewabilityTask);
        webView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Clears any pending run before posting, so attaching never starts a second 200 ms
                // chain beside one already queued.
                handler.removeCallbacks(viewabilityTask);
                handler.post(viewabilityTask);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Stops the chain at once instead of waiting for the next run to see that the view
                // is detached.
                handler.removeCallbacks(viewabilityTask);
            }
        });

        if (setDefaultWebViewClient) {
            // Replaces any WebViewClient already set on this view; the interceptor is still kept
            // in the field for later calls.
            webView.setWebViewClient(new InterceptingWebViewClient(this, interceptor));
            return null;
        } else {
            return interceptor;
        }
    }

    // The following class can be instantiated only if the Android SDK version is >= 21.
    public static class DefaultRequestInterceptor implements WebViewRequestInterceptor {

        public final Context context;
        public final AdContextManager adContextManager;
        public final AdStorage storage;
        public final AdCache cache;
        public final AdSelector adSelector;
        public final BeaconQueue beaconSender;
        public final ImpressionTracker impressionTracker;
        public final UrlBuilder urlBuilder;
        public final HttpClient httpClient;
        public final Logger logger;
        /**
         * The controller's map itself, so entries added here can be read through
         * WebViewController.ads.
         */
        public final Map<String, AdInstance> ads;

        public DefaultRequestInterceptor(
                Context context,
                AdContextManager adContextManager,
                AdStorage storage,
                AdCache cache,
                AdSelector adSelector,
                BeaconQueue beaconSender,
                ImpressionTracker impressionTracker,
                UrlBuilder urlBuilder,
                HttpClient httpClient,
                Logger logger,
                Map<String, AdInstance> ads) {
            this.context = context;
            this.adContextManager = adContextManager;
            this.storage = storage;
            this.cache = cache;
            this.adSelector = adSelector;
            this.beaconSender = beaconSender;
            this.impressionTracker = impressionTracker;
            this.urlBuilder = urlBuilder;
            this.httpClient = httpClient;
            this.logger = logger;
            this.ads = ads;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            logger.debug(WebViewController.logTag(), "shouldInterceptRequest   " + url);
            // Matches by substring, so query strings or other hosts whose URL contains this path
            // are replaced too. The fetch runs inline on the interceptor thread, so the page's
            // script load waits for it.
            if (url.contains("//cdn.adserver.example/adscript.js")) {
                Result<HttpResponse> result = httpClient.request(
                        "https://cdn.adserver.example/adscript-webview.js", "GET", null);
                if (!result.isSuccess) {
                    return createErrorResponse(result.error.errorCode);
                }
                HttpResponse response = result.value;
                byte[] bytes = response.bodyBytes;
                if (bytes == null) {
                    // Falls back to the text body, encoded with Encoding.CHARSET, when no raw
                    // bytes were returned.
                    bytes = response.bodyText == null ? null : response.bodyText.getBytes(Encoding.CHARSET);
                }
                ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);

                // Always labelled as UTF-8 JavaScript, whatever content type the upstream response
                // carried.
                return new WebResourceResponse("text/javascript", "UTF-8", inputStream);
            }
            if (url.contains("_/_fivewv_/_")) {
                // Skips the last '/' and the character after it. Example:
                // ".../_/_fivewv_/_%7B%22_%22..." yields "%7B%22_%22...", dropping the marker's
                // trailing underscore. This works only if the encoded message has no literal '/'.
                // URLEncoder output from createResourceJson meets that, because it encodes '/' as
                // %2F.
                String msg = url.substring(url.lastIndexOf('/') + 2);
                try {
                    // Also turns '+' back into a space, the inverse of URLEncoder's encoding of
                    // spaces.
                    msg = URLDecoder.decode(msg, "UTF-8");
                } catch (Throwable e) {
                    logger.logException(e);
                    return createErrorResponse(ErrorCode.WEBVIEW_INVALID_REQUEST);
                }

                logger.debug(WebViewController.logTag(), "Message from JS: " + msg);

                try {
                    JSONObject msgJson = new JSONObject(msg);
                    // A missing or non-integer "_" throws JSONException. The outer catch turns it
                    // into a WEBVIEW_INVALID_REQUEST response.
                    int messageType = msgJson.getInt("_");
                    // Scans the enum linearly and dispatches on the first constant whose value
                    // matches; if nothing matches, execution falls through to the throw below.
                    for (WebMessageType type : WebMessageType.values()) {
                        if (type.value == messageType) {
                            switch (type) {
                                case AD_REQUEST:
                                    logger.debug(WebViewController.logTag(), "respond to ad request: " + msgJson.toString());
                                    return handleAdRequest(msgJson);
                                case BEACON:
                                    logger.debug(WebViewController.logTag(), "respond to beacon: " + msgJson.toString());
                                    return handleBeacon(msgJson);
                                case RELEASE_AD: {
                                    logger.debug(WebViewController.logTag(), "respond to release ad: " + msgJson.toString());
                                    // Release the ad associated with the given instance id.
                                    final String iid;
                                    try {
                                        iid = msgJson.getString("iid");
                                    } catch (Throwable e) {
                                        logger.logException(e);
                                        return createErrorResponse(ErrorCode.WEBVIEW_INVALID_REQUEST);
                                    }
                                    // Removing an unknown iid does nothing, and the reply is still
                                    // empty. Later beacon or stream messages for this iid then get
                                    // the "ad is not found" error.
                                    ads.remove(iid);
                                    return createEmptyResponse();
                                }
                                case PING:
                                    logger.debug(WebViewController.logTag(), "respond to ping: " + msgJson.toString());
                                    return createPingResponse();
                                case ENV:
                                    logger.debug(WebViewController.logTag(), "respond to env request: " + msgJson.toString());
                                    return createEnvResponse();
                                case SDK_SPECIFIED:
                                    logger.debug(WebViewController.logTag(), "respond to sdk specified: " + msgJson.toString());
                                    return handleSdkSpecified(msgJson);
                                case LOG_ERROR:
                                    logger.error(WebViewController.logTag(), msgJson.optString("msg"));
                                    return createEmptyResponse();
                                case LOG_INFO:
                                    logger.debug(WebViewController.logTag(), msgJson.optString("msg"));
                                    return createEmptyResponse();
                                default:
                                    // Reached only for enum constants with no case above.
                                    logger.error(WebViewController.logTag(), "Unknown messageType: " + type);
                                    return createErrorResponse(ErrorCode.WEBVIEW_INVALID_REQUEST);
                            }
                        }
                    }

                    // Thrown only to be caught just below, so an unknown type is logged and
                    // answered with WEBVIEW_INVALID_REQUEST, the same as a parse failure.
                    throw new UnknownTypeException(ErrorCode.ENUM_UNKNOWN_WEB_VIEW_SDK_MESSAGE_TYPE, messageType);
                } catch (Throwable e) {
                    logger.logException(e);
                    return createErrorResponse(ErrorCode.WEBVIEW_INVALID_REQUEST);
                }
            } else {
                return null;
            }
        }

        // Returns a 1x1 image for ping messages.
        public final WebResourceResponse createPingResponse() {
            // Builds a fresh array for each ping, so every response gets its own stream.
            byte[] pixel = new byte[] {
                -119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 1, 0,
                0, 0, 1, 8, 4, 0, 0, 0, -75, 28, 12, 2, 0, 0, 0, 11, 73, 68, 65, 84, 120, -100,
                99, -6, -49, 0, 0, 2, 7, 1, 2, -102, 28, 49, 113, 0, 0, 0, 0, 73, 69, 78, 68,
                -82, 66, 96, -126 };
            ByteArrayInputStream inputStream = new ByteArrayInputStream(pixel);
            // Typed as "image/png" so the page can issue the ping as an image load.
            return new WebResourceResponse("image/png", "binary", inputStream);
        }

        /**
         * The failure arrives as an ordinary JSON body such as {"errorCode": n}, not as an HTTP
         * error status. The page tells failure apart from success by the errorCode field; the
         * success bodies built here never contain one.
         */
        public final WebResourceResponse createErrorResponse(ErrorCode errorCode) {
            Map<String, Object> map = new HashMap<>();
            map.put("errorCode", errorCode.code.toInt());
            JSONObject ret = new JSONObject(map);

            ByteArrayInputStream inputStream = new ByteArrayInputStream(
                    ret.toString().getBytes(Encoding.CHARSET));
            return new WebResourceResponse("application/json", "UTF-8", inputStream);
        }

        /**
         * Used as a plain acknowledgement for messages that need no data back.
         */
        public final WebResourceResponse createEmptyResponse() {
            // Empty response.
            ByteArrayInputStream inputStream = new ByteArrayInputStream(new byte[0]);
            return new WebResourceResponse("text/plain", "UTF-8", inputStream);
        }

        /**
         * Reads format "af" and slot "sl", selects a candidate, creates an instance, and stores it
         * under a new iid. Replies with {"iid", "ad", "rs"}. Any missing or invalid field, or a
         * selection failure, returns an error response and stores nothing.
         */
        public final WebResourceResponse handleAdRequest(JSONObject json) {
            FiveAdFormat format;
            try {
                format = FiveAdFormat.get(json.getInt("af"));
                // An "af" code that FiveAdFormat.get does not recognise comes back as null and is
                // rejected here.
                if (format == null) {
                    logger.error(WebViewController.logTag(), "Invalid ad format");
                    return createErrorResponse(ErrorCode.WEBVIEW_INVALID_REQUEST);
                }
            } catch (Throwable e) {
                logger.logException(e);
                return createErrorResponse(ErrorCode.WEBVIEW_INVALID_REQUEST);
            }

            String slot;
            try {
                slot = json.getString("sl");
            } catch (Throwable e) {
                logger.logException(e);
                return createErrorResponse(ErrorCode.WEBVIEW_INVALID_REQUEST);
            }

            // Called with the same flag arguments as in handleBeacon, so both paths build the
            // context the same way for a given slot and format.
            AdContext adContext = adContextManager.createAdContext(slot, format, false, true);
            // Selection has two stages. A candidate failure is copied into selectAdResult so one
            // error path below handles both stages.
            Result<AdCandidate> candidateResult = adSelector.candidateSelector.select(adContext, adSelector.candidateSource);
            Result<AdInstance> selectAdResult;
            if (candidateResult.isSuccess) {
                selectAdResult = adSelector.instanceFactory.create(candidateResult.value);
            } else {
                selectAdResult = Result.failure(candidateResult.error);
            }
            if (!selectAdResult.isSuccess) {
                logger.logError(selectAdResult.error);
                // Unable to select ad
                ErrorBeacon errorBeacon = new ErrorBeacon(
                        null, adContext, selectAdResult.error, null, 0L);
                beaconSender.enqueueError(errorBeacon);
                return createErrorResponse(selectAdResult.error.errorCode);
            } else {
                AdInstance adInstance = selectAdResult.value;
                // Create an instance id to associate the ad with.
                String iid = adInstance.ad.adId + UUID.randomUUID().toString();
                // Stored before the reply is built, so the entry exists by the time the page can
                // use the iid.
                ads.put(iid, adInstance);
                // Return the response.
                try {
                    JSONObject ret = new JSONObject();
                    ret.put("iid", iid);
                    // Re-parses the stored raw JSON. If it is malformed, it throws here and the
                    // reply becomes WEBVIEW_INVALID_RESPONSE.
                    ret.put("ad", new JSONObject(adInstance.ad.rawJson));
                    // Enumerate resources
                    JSONArray rs = new JSONArray();
                    // Keeps the order of the ad's resources in the "rs" array.
                    for (AdResource adResource : adInstance.ad.resources) {
                        rs.put(createResourceJson(iid, adResource));
                    }
                    ret.put("rs", rs);

                    ByteArrayInputStream inputStream = new ByteArrayInputStream(
                            ret.toString().getBytes(Encoding.CHARSET));
                    return new WebResourceResponse("application/json", "UTF-8", inputStream);
                } catch (Throwable e) {
                    logger.logException(e);
                    return createErrorResponse(ErrorCode.WEBVIEW_INVALID_RESPONSE);
                }
            }
        }

        // creates resource json that contains actual resource url and proxy url
        public final JSONObject createResourceJson(String iid, AdResource resource)
                throws JSONException {
            // Produces {"key": url, "s": {"src": proxyPath}, "r": {"src": url}}. When the page
            // requests proxyPath, it comes back through shouldInterceptRequest as an SDK_SPECIFIED
            // message, and handleSdkSpecified streams the cached file.
            JSONObject resJson = new JSONObject();
            CacheEntry cacheEntry = storage.getCacheEntry(resource);
            resJson.put("key", resource.url);

            JSONObject from = new JSONObject();
            JSONObject msg = new JSONObject();

            // entity expected from JS
            msg.put("_", WebMessageType.SDK_SPECIFIED.value);
            msg.put("__", SdkMessageType.STREAM_SHARED_RESOURCE.value);
            msg.put("iid", iid);
            // handleSdkSpecified matches this value by string equality against
            // storage.getCacheEntry paths, so both places must get the same local path for a
            // resource.
            msg.put("lp", cacheEntry.getLocalPath());

            try {
                // The leading '/' makes the path root-relative on the page's origin.
                // UnsupportedEncodingException is the only checked failure; it is rethrown
                // unchecked and becomes WEBVIEW_INVALID_RESPONSE in handleAdRequest's catch.
                from.put("src", "/_/_fivewv_/_" + URLEncoder.encode(msg.toString(), "UTF-8"));
            } catch (Throwable t) {
                throw new RuntimeException(t);
            }

            resJson.put("s", from);

            JSONObject to = new JSONObject();
            to.put("src", resource.url);
            resJson.put("r", to);

            return resJson;
        }

        public final WebResourceResponse handleSdkSpecified(JSONObject msgJson) {
            int sdkSpecifiedMessageType;
            try {
                // The subtype sits under "__", next to the "_" type that routed the message here.
                sdkSpecifiedMessageType = msgJson.getInt("__");
            } catch (Throwable e) {
                logger.logException(e);
                return createErrorResponse(ErrorCode.WEBVIEW_INVALID_REQUEST);
            }
            SdkMessageType sdkMessageType = null;
            try {
                // Same linear scan as the outer dispatch. An unmatched value is thrown and caught
                // right away, so it is answered with WEBVIEW_INVALID_REQUEST.
                for (SdkMessageType type : SdkMessageType.values()) {
                    if (type.value == sdkSpecifiedMessageType) {
                        sdkMessageType = type;
                        break;
                    }
                }
                if (sdkMessageType == null) {
                    throw new UnknownTypeException(ErrorCode.ENUM_UNKNOWN_WEB_VIEW_SDK_SPECIFIED_MESSAGE_TYPE,
                            sdkSpecifiedMessageType);
                }
            } catch (Throwable e) {
                logger.logException(e);
                return createErrorResponse(ErrorCode.WEBVIEW_INVALID_REQUEST);
            }

            switch (sdkMessageType) {
                case STREAM_VAST_VIDEO:
                case STREAM_VAST_COMPANION:
                case STREAM_SHARED_RESOURCE: {
                    // Output the requested resource as a stream to the user.
                    final String iid;
                    final String localPath;
                    try {
                        iid = msgJson.getString("iid");
                        localPath = msgJson.getString("lp");
                    } catch (Throwable e) {
                        logger.logException(e);
                        return createErrorResponse(ErrorCode.WEBVIEW_INVALID_REQUEST);
                    }
                    // Find the ads instance.
                    AdInstance adInstance = ads.get(iid);
                    if (adInstance == null) {
                        logger.error(WebViewController.logTag(), "ad is not found for instanceId: " + iid);
                        return createErrorResponse(ErrorCode.WEBVIEW_INVALID_REQUEST);
                    }
                    // Find the resource from the ads instance by localPath.
                    if (localPath == null) {
                        logger.error(WebViewController.logTag(), "given localPath is null " + iid);
                        return createErrorResponse(ErrorCode.WEBVIEW_INVALID_REQUEST);
                    }
                    // "lp" is opened only after it equals the cache path of one of this instance's
                    // resources. Any other path falls through to the not-found error. The first
                    // matching resource wins.
                    for (AdResource adResource : adInstance.ad.resources) {
                        CacheEntry cacheEntry = storage.getCacheEntry(adResource);
                        String filePath = cacheEntry.getLocalPath();
                        if (localPath.equals(filePath)) {
                            // We found the resource associated with the local path. Create the stream.
                            try {
                                File file = new File(filePath);
                                // The MIME type comes from the path's extension. For an extension
                                // the platform does not know, getMimeTypeFromExtension returns
                                // null, and the response is sent with a null MIME type.
                                String extension = MimeTypeMap.getFileExtensionFromUrl(localPath);
                                String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                                // Fails with FileNotFoundException when the cached file is gone,
                                // which is answered with STORAGE_ERROR.
                                FileInputStream inputStream = new FileInputStream(file);
                                return new WebResourceResponse(mimetype, "binary", inputStream);
                            } catch (Throwable e) {
                                logger.logException(e);
                                return createErrorResponse(ErrorCode.STORAGE_ERROR);
                            }
                        }
                    }
                    // We weren't able to find the resource.
                    logger.error(WebViewController.logTag(), "resource not found for localPath: " + localPath);
                    return createErrorResponse(ErrorCode.WEBVIEW_INVALID_REQUEST);
                }
                // Known subtypes other than the three streaming ones need no data, so they are
                // only acknowledged.
                default:
                    // Other message types get an empty response.
                    return createEmptyResponse();
            }
        }

        /**
         * Needs "t", "sl", "af", "iid", "v", "its" and "pt". Any missing or invalid field returns
         * WEBVIEW_INVALID_REQUEST before any beacon is recorded. REDIRECT is handed to a
         * background thread. Every other type is queued as a NORMAL beacon.
         */
        public final WebResourceResponse handleBeacon(JSONObject msgJson) {
            // get necessary info
            BeaconType beaconType;
            try {
                // Whatever fromValue throws for an unknown value is caught here and answered as an
                // invalid request.
                beaconType = BeaconType.fromValue(msgJson.getInt("t"));
            } catch (Throwable e) {
                logger.logException(e);
                return createErrorResponse(ErrorCode.WEBVIEW_INVALID_REQUEST);
            }
            FiveAdFormat adFormat;
            {
                String slot;
                try {
                    slot = msgJson.getString("sl");
                } catch (Throwable t) {
                    logger.logException(t);
                    return createErrorResponse(ErrorCode.WEBVIEW_INVALID_REQUEST);
                }
                try {
                    adFormat = FiveAdFormat.get(msgJson.getInt("af"));
                    if (adFormat == null) {
                        logger.error(WebViewController.logTag(), "invalid ad format");
                        return createErrorResponse(ErrorCode.WEBVIEW_INVALID_REQUEST);
                    }
                } catch (Throwable t) {
                    logger.logException(t);
                    return createErrorResponse(ErrorCode.WEBVIEW_INVALID_REQUEST);
                }
                AdContext adContext = adContextManager.createAdContext(slot, adFormat, false, true);
                AdInstance adInstance;
                final String iid;
                {
                    try {
                        iid = msgJson.getString("iid");
                    } catch (Throwable t) {
                        logger.logException(t);
                        return createErrorResponse(ErrorCode.WEBVIEW_INVALID_REQUEST);
                    }
                    boolean isV1;
                    try {
                        // Only the value 1 sets the flag. It is passed in the same Beacon
                        // constructor position here and, as useHttps, in handleRedirect.
                        isV1 = msgJson.getInt("v") == 1;
                    } catch (Throwable t) {
                        logger.logException(t);
                        return createErrorResponse(ErrorCode.WEBVIEW_INVALID_REQUEST);
                    }
                    long impressionTimeMs;
                    try {
                        impressionTimeMs = msgJson.getLong("its");
                    } catch (Throwable t) {
                        logger.logException(t);
                        return createErrorResponse(ErrorCode.WEBVIEW_INVALID_REQUEST);
                    }
                    int adPageType;
                    try {
                        adPageType = msgJson.getInt("pt");
                    } catch (Throwable t) {
                        logger.logException(t);
                        return createErrorResponse(ErrorCode.WEBVIEW_INVALID_REQUEST);
                    }
                    // Checked only after every field has parsed, so a malformed message reports
                    // the field error even when the iid is also unknown.
                    adInstance = ads.get(iid);
                    if (adInstance == null) {
                        logger.error(WebViewController.logTag(), "ad is not found for instanceId: " + iid);
                        return createErrorResponse(ErrorCode.WEBVIEW_INVALID_REQUEST);
                    }
                    // record beacon
                    if (beaconType == BeaconType.REDIRECT) {
                        Runnable run = new Task() {
                            @Override
                            public void execute() {
                                handleRedirect(adInstance.ad, adContext,
                                        impressionTimeMs, isV1, adPageType);
                            }
                        };
                        // Moves the beacon URL building off the interceptor thread; handleRedirect
                        // then posts the activity launches to the main thread.
                        new Thread(run).start(); // handle the redirect off the calling thread

                        return createEmptyResponse();
                    }
                    beaconSender.enqueue(new Beacon(adInstance.ad, adContext,
                            beaconType, BeaconMode.NORMAL,
                            isV1, false,
                            adPageType, impressionTimeMs,
                            -1));
                }

                // on impression, inform impression tracker
                if (beaconType == BeaconType.IMPRESSION ||
                        beaconType == BeaconType.VIMP ||
                        beaconType == BeaconType.VIEW_THROUGH)
                    impressionTracker.notifyImpression();

                return createEmptyResponse();
            }
        }

        public final void handleRedirect(
                final Ad ad,
                final AdContext adContext,
                final long impressionTimeMs,
                final boolean useHttps,
                final int adPageType
        ) {
            // Built with the same arguments the normal beacon path uses, with the type fixed to
            // REDIRECT.
            final Beacon beacon = new Beacon(ad, adContext,
                    BeaconType.REDIRECT, BeaconMode.NORMAL,
                    useHttps, false,
                    adPageType, impressionTimeMs,
                    -1);
            // Both flags are set before the URL is built, so the intent's URL reflects false for
            // both. Setting isSentBySdk to true later happens after the URL string exists, so only
            // the queued beacon carries true.
            beacon.isServerRedirect = false;
            beacon.isSentBySdk = false;

            final Uri uri = Uri.parse(urlBuilder.buildBeaconUrl(beacon));
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // context is a plain Context rather than an Activity, and starting an activity from
            // such a context needs FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Runnable run = new Task() {
                @Override
                public void execute() {
                    // With no redirect type, nothing is launched or queued.
                    if (ad.redirectType == null) {
                        return;
                    }
                    // properly execute redirect
                    switch(ad.redirectType) {
                        case REDIRECT_IN_BROWSER:
                            // open the beacon URL in the browser
                            context.startActivity(intent);
                            break;
                        // Neither a launch nor a beacon happens from the SDK for this type.
                        case REDIRECT_IN_WEBVIEW:
                            // nothing to do here
                            break;
                        case REDIRECT_TO_APP:
                            // Queues the beacon first, then tries the app link. Without an app
                            // URL, only the browser intent is opened and nothing is queued.
                            if (ad.redirectAppUrl != null) {
                                // we have redirect app url which is intent format
                                beacon.isSentBySdk = true;
                                beaconSender.enqueue(beacon);

                                try {
                                    // Parses an "intent:" style URI. Adding BROWSABLE and clearing
                                    // the component and selector makes the target resolve through
                                    // activities that accept browsable links, not through an
                                    // explicit component named in the URI.
                                    Intent it = Intent.parseUri(ad.redirectAppUrl, Intent.URI_INTENT_SCHEME);
                                    it.addCategory(Intent.CATEGORY_BROWSABLE);
                                    it.setComponent(null);
                                    // As for the beacon URL: started from a non-Activity Context.
                                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                        it.setSelector(null);
                                    }
                                    // If no activity handles the parsed intent, the exception
                                    // lands in the catch below and the beacon URL is opened
                                    // instead.
                                    context.startActivity(it);
                                } catch (Throwable t) {
                                    // fall back to the beacon URL
                                    logger.logException(t);
                                    context.startActivity(intent);
                                }
                            } else {
                                // no redirect app url, open the beacon URL instead
                                context.startActivity(intent);
                            }
                            break;
                        case BEACON:
                            // Only queues the beacon; no activity is started.
                            beacon.isSentBySdk = true;
                            beaconSender.enqueue(beacon);
                            break;
                        default:
                            break;
                    }
                }
            };

            // Runs the switch on the main thread, where the activity launches happen. A new
            // main-looper Handler is created for each redirect.
            new Handler(Looper.getMainLooper()).post(run);

        }

        /**
         * Replies with {"adRequest": url, "webViewMediaIds": [...]}. The request URL is built from
         * a fresh request context on every call.
         */
        public final WebResourceResponse createEnvResponse() {
            Map<String, Object> map = new HashMap<>();
            map.put("adRequest", urlBuilder.buildAdRequestUrl(adContextManager.createRequestContext()));
            MediaConfig mediaConfig = cache.getState().mediaConfig;
            JSONArray mediaIds;
            // A missing media config or id list yields an empty array, so the page always gets an
            // array.
            if (mediaConfig == null || mediaConfig.webViewMediaIds == null) {
                mediaIds = new JSONArray();
            } else {
                mediaIds = new JSONArray(mediaConfig.webViewMediaIds);
            }
            map.put("webViewMediaIds", mediaIds);

            JSONObject ret = new JSONObject(map);

            ByteArrayInputStream inputStream = new ByteArrayInputStream(
                    ret.toString().getBytes(Encoding.CHARSET));
            return new WebResourceResponse("application/json", "UTF-8", inputStream);
        }

        /**
         * API 21 overload. It turns the request into its URL string so both overloads share one
         * dispatch. Anything thrown there, including from a null URL, is logged and the request is
         * not intercepted.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view,
                                                          WebResourceRequest request) {
            try {
                Uri uri = request.getUrl();
                return shouldInterceptRequest(view, uri.toString());
            } catch (Throwable e) {
                // null leaves the request to the webview
                logger.logException(e);
                return null;
            }
        }
    }
}
