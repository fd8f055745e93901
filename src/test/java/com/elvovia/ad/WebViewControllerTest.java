/*
 * Tests of the WebView interceptor, which the SDK installs so that ad pages can reach it. A page
 * sends a message as URL-encoded JSON appended to MSG, and the "_" field picks the kind of
 * message. The interceptor answers with a WebResourceResponse whose body is JSON, raw bytes, an
 * empty string or an error object. The tests cover the ad request, resource and video streaming,
 * beacons and redirects, releasing an ad, the ping, the environment query, logging, viewability
 * reports and rejected messages. Tests that need cached ads call ad(), which swaps in a manager
 * started with the server's ads.
 */
package com.elvovia.ad;

import static com.elvovia.ad.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.*;
import adserver.AdServer;
import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.ad.AdParser;
import com.elvovia.ad.internal.context.AdContext;
import com.google.common.io.ByteStreams;
import java.net.URLEncoder;
import java.nio.file.*;
import java.time.Duration;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Ad page messages sent to the interceptor as a WebView does. */
@RunWith(RobolectricTestRunner.class)
public class WebViewControllerTest {
    /**
     * AD is the message ad() sends; its af and sl fields give the format and the slot.
     */
    static final String MSG = "https://page.example/_/_fivewv_/_", AD = "{\"_\":1,\"af\":1,\"sl\":\"s\"}";
    static final String INVALID = err(ErrorCode.WEBVIEW_INVALID_REQUEST);
    Application app = RuntimeEnvironment.getApplication();
    AdServer server;
    /**
     * JUnit builds a new instance for each test, so every test starts with a fresh manager and
     * WebView.
     */
    AdManager m = newAdManager();
    WebView wv = new WebView(app);
    WebViewController.DefaultRequestInterceptor in;

    /**
     * setupWebView with false hands back the interceptor, which the tests then call directly, with
     * no page loaded.
     */
    @Before public void setUp() throws Exception {
        server = startServer();
        in = (WebViewController.DefaultRequestInterceptor) m.adPlayerManager.setupWebView(wv, false);
    }

    @After public void tearDown() {
        server.stop();
    }

    // An AD_REQUEST's answer, on an AdManager holding the server's ads.
    JSONObject ad() throws Exception {
        // The manager is replaced, so the interceptor is rebuilt for it; otherwise messages would
        // still reach the old manager with its empty cache.
        m = startWithAds();
        in = (WebViewController.DefaultRequestInterceptor) m.adPlayerManager.setupWebView(wv, false);
        return new JSONObject(body(r(AD)));
    }

    WebResourceResponse r(String json) throws Exception {
        // URLEncoder escapes the JSON's quotes and braces, so the message fits in the URL.
        return in.shouldInterceptRequest(wv, MSG + URLEncoder.encode(json, "UTF-8"));
    }

    static byte[] bytes(WebResourceResponse r) throws Exception {
        return ByteStreams.toByteArray(r.getData());
    }

    static String body(WebResourceResponse r) throws Exception {
        return new String(bytes(r), "UTF-8");
    }

    static String err(ErrorCode c) {
        // Error answers carry only the code's int form, for example {"errorCode":N}.
        return "{\"errorCode\":" + c.code.toInt() + "}";
    }

    static String beacon(int t, String iid) {
        // The iid has to come from an earlier ad answer; the invalidRequests test shows that an
        // unknown iid, or a type of 9, is rejected.
        return "{\"_\":2,\"t\":" + t + ",\"sl\":\"s\",\"af\":1,\"iid\":\"" + iid + "\",\"v\":1,\"its\":5,\"pt\":1}";
    }

    void waitBeacons(int n) throws Exception {
        waitUntil(() -> server.beacons().size() == n);
    }

    @Test public void setupWebView() throws Exception {
        WebView page = new WebView(app);
        // With true no interceptor is returned, yet JavaScript is enabled and the installed client
        // still answers messages such as the ping below.
        assertNull(m.adPlayerManager.setupWebView(page, true));
        assertTrue(page.getSettings().getJavaScriptEnabled());
        String ping = MSG + URLEncoder.encode("{\"_\":4}", "UTF-8");
        assertNotNull(shadowOf(page).getWebViewClient().shouldInterceptRequest(page, ping));
    }

    @Test public void viewability() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        WebView v = new WebView(a);
        a.setContentView(v);
        // Robolectric's WebView ignores setFrame: give it a frame.
        ReflectionHelpers.setField(v, "mRight", 300);
        ReflectionHelpers.setField(v, "mBottom", 400);
        m.adPlayerManager.setupWebView(v, false);
        String js = "javascript:window.five__document_viewable = ";
        // Within 500 ms the controller has reported the attached, framed view as viewable through
        // a javascript: URL.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(js + "true;", shadowOf(v).getLastLoadedUrl());
        v.setVisibility(View.GONE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        // Once the view is GONE, the next report, within 250 ms, says false.
        assertEquals(js + "false;", shadowOf(v).getLastLoadedUrl());
        a.setContentView(new View(a)); // detached: the reports stop
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        // After the view is detached, the test expects no task left on the main looper, showing
        // that the periodic report was not rescheduled.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        v.setVisibility(View.VISIBLE);
        a.setContentView(v); // attached again: they start again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(js + "true;", shadowOf(v).getLastLoadedUrl());
    }

    @Test public void adScript() throws Exception {
        String url = "https://cdn.adserver.example/adscript.js";
        // The script URL is answered with the bytes of the sample folder's adscript-webview.js.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/sample/adscript-webview.js")),
                bytes(in.shouldInterceptRequest(wv, url)));
        server.failing = true;
        // A failing server gives a NETWORK_ERROR body, not an exception or a null response.
        assertEquals(err(ErrorCode.NETWORK_ERROR), body(in.shouldInterceptRequest(wv, url)));
    }

    @Test public void adRequest() throws Exception {
        JSONObject o = ad();
        assertEquals("sample-1", o.getJSONObject("ad").getString("adId"));
        // The answer lists 9 resources, the first keyed by the movie URL.
        assertEquals(9, o.getJSONArray("rs").length());
        assertEquals("https://cdn.adserver.example/movie.mp4", o.getJSONArray("rs").getJSONObject(0).getString("key"));
        // The page loads each resource from its "s" source, which the SDK streams from the cache.
        String src = o.getJSONArray("rs").getJSONObject(0).getJSONObject("s").getString("src");
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/sample/movie.mp4")),
                bytes(in.shouldInterceptRequest(wv, "https://page.example" + src)));
    }

    @Test public void noAd() throws Exception {
        installPlayServices(1);
        assertTrue(m.initialize().isSuccess);
        // The manager is initialized but nothing has been preloaded, so the request answers NO_AD,
        // and an error beacon follows.
        assertEquals(err(ErrorCode.NO_AD), body(r(AD)));
        waitBeacons(1);
        assertTrue(server.beacons().get(0).startsWith("/beacon/error?"));
    }

    @Test public void streamVastVideo() throws Exception {
        String iid = ad().getString("iid");
        String lp = m.adStorage.getCacheEntry(m.adCache.getState().adData.ads.get(0).movie).getLocalPath();
        // The message names the cached movie's local path and the iid the ad answer returned.
        JSONObject msg = new JSONObject().put("_", 6).put("__", 1).put("iid", iid).put("lp", lp);
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/sample/movie.mp4")), bytes(r(msg.toString())));
        // put changes msg in place; a path outside the cache is rejected as invalid, and no bytes
        // are streamed.
        assertEquals(INVALID, body(r(msg.put("lp", "/etc/hosts").toString())));
    }

    @Test public void beaconAndPreload() throws Exception {
        String iid = ad().getString("iid");
        Object state = m.adCache.getState();
        // The state is captured first, so the wait below can detect by identity that the beacon
        // set off a preload; the beacon itself answers with an empty body.
        assertEquals("", body(r(beacon(1, iid))));
        waitBeacons(1);
        assertTrue(server.beacons().get(0).startsWith("/beacon?"));
        waitUntil(() -> m.adCache.getState() != state);
    }

    @Test public void redirect() throws Exception {
        assertEquals("", body(r(beacon(4, ad().getString("iid")))));
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        // Type 4 opens the beacon URL in a started activity rather than sending it from the SDK.
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("https://ad.adserver.example/beacon?"));
        AdContext c = new AdContext("s", FiveAdFormat.BANNER, false, true);
        in.handleRedirect(AdParser.parse("{\"adId\":\"a\",\"redirectType\":\"REDIRECT_TO_APP\","
                + "\"redirectAppUrl\":\"intent://x#Intent;scheme=app;end\"}").value, c, 5, true, 1);
        waitBeacons(1);
        assertEquals("app://x", shadowOf(app).getNextStartedActivity().getDataString());
        in.handleRedirect(AdParser.parse("{\"adId\":\"a\",\"redirectType\":\"BEACON\"}").value, c, 5, true, 1);
        waitBeacons(2);
        assertTrue(server.beacons().get(1).contains("t=4"));
        // A BEACON redirect sends a beacon with t=4 and starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test public void releasePingEnvLog() throws Exception {
        String iid = ad().getString("iid");
        assertEquals("", body(r("{\"_\":3,\"iid\":\"" + iid + "\"}")));
        // After kind 3 releases the iid, a beacon for it is rejected.
        assertEquals(INVALID, body(r(beacon(1, iid))));
        byte[] pixel = bytes(r("{\"_\":4}"));
        // Kind 4 answers with an image that decodes to a width of 1 pixel.
        assertEquals(1, BitmapFactory.decodeByteArray(pixel, 0, pixel.length).getWidth());
        JSONObject env = new JSONObject(body(r("{\"_\":5}")));
        assertTrue(env.getString("adRequest").startsWith("https://ad.adserver.example/ad?"));
        // The environment answer includes the ad request URL and the cache's webViewMediaIds.
        assertEquals("[\"media-1\"]", env.getJSONArray("webViewMediaIds").toString());
        r("{\"_\":7,\"msg\":\"bad\"}");
        r("{\"_\":8,\"msg\":\"ok\"}");
        // Since && binds tighter than ||, the filter counts "bad" logged at ERROR and "ok" logged
        // at DEBUG, which proves kind 7 logs as an error and kind 8 as debug.
        assertEquals(2, ShadowLog.getLogsForTag(WebViewController.logTag()).stream().filter(l ->
                l.type == Log.ERROR && l.msg.equals("bad") || l.type == Log.DEBUG && l.msg.equals("ok")).count());
    }

    @Test public void invalidRequests() throws Exception {
        // In order: an unknown kind, malformed JSON, an ad request missing fields, a bad af, a bad
        // sub-kind, a bad beacon type, an unknown iid, and a release without an iid.
        for (String j : new String[] {"{\"_\":99}", "[", "{\"_\":1}", "{\"_\":1,\"af\":9}",
                "{\"_\":6,\"__\":9}", beacon(9, "x"), beacon(1, "x"), "{\"_\":3}"}) {
            assertEquals(INVALID, body(r(j)));
        }
        // A URL outside the message prefix gives null, which lets the WebView load it itself.
        assertNull(in.shouldInterceptRequest(wv, "https://page.example/"));
    }
}
