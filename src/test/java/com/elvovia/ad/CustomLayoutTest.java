/*
 * Robolectric tests of the ad view's custom layout, run against the local ad server with an
 * AdManager whose cache already holds the served ads. Before each test the first ad's cached movie
 * is registered with the MediaPlayer shadow, and an activity is built to host the views. The
 * helpers lay views out at exact sizes, swap in a layout parsed from JSON, and click with the main
 * looper idled afterwards. The tests check where the layout and its children land in both
 * orientations, how action children route clicks, and how the slideshow switches images on a
 * timer.
 */
package com.elvovia.ad;

import static android.view.View.*;
import static android.view.View.MeasureSpec.*;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.*;

import com.elvovia.ad.internal.ad.AdParser;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class CustomLayoutTest {
    private AdServer server;
    private AdManager adManager;
    private Activity activity;
    /**
     * The click helper and the slideshow test share this main-looper shadow, which runs posted
     * tasks and timed callbacks only when a test idles it.
     */
    private final ShadowLooper looper = shadowOf(android.os.Looper.getMainLooper());

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        adManager = TestSupport.startWithAds();
        // The clip is registered as 10000 ms with no preparation delay, which gives seeks a
        // duration to scale by; this has to run after startWithAds, because the local path exists
        // only once the cache holds the ad.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(adManager.adStorage.getCacheEntry(
                adManager.adCache.getState().adData.ads.get(0).movie).getLocalPath()),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Stopping the server releases its sockets, so the next test's setUp can start a new one.
        server.stop();
    }

    // Portrait: 180x320 units fill 360x640.
    private AdView show(FiveAdFormat format) {
        AdView view = new AdView(activity, adManager, "slot-1", format);
        // A height of 800 leaves 160 spare pixels, so the centred 360x640 layout starts at y=80,
        // as the first test expects.
        lay(view, 360, 800);
        return view;
    }

    private static void lay(View view, int w, int h) {
        // EXACTLY specs force the given size whatever the view would ask for, so every asserted
        // position depends only on w and h.
        view.measure(makeMeasureSpec(w, EXACTLY), makeMeasureSpec(h, EXACTLY));
        view.layout(0, 0, w, h);
    }

    // A 40x10 layout as the server would send it.
    private static void setLayout(CustomLayoutView c, String items, String actions) {
        // The items and actions are spliced in raw, so callers pass comma-separated JSON objects,
        // or an empty string for none.
        c.setLayout(AdParser.parse("{'adId':'x','native':{'portraitLayout':{'width':40,"
                + "'height':10,'items':[" + items + "],'actions':[" + actions + "]}}}").value
                .nativeConfig.portraitLayout);
    }

    // Seeks complete on the main looper.
    private void click(View v) {
        v.performClick();
        // Idling after the click lets work the click posted finish before the caller asserts.
        looper.idle();
    }

    private static String box(View v) {
        // Formats a view as "left,top widthxheight", for example "0,80 360x640".
        return v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight();
    }

    @Test
    public void showsLayoutByShapeWithItsItems() {
        AdLayout a = show(FiveAdFormat.NATIVE).adLayout;
        CustomLayoutView c = a.customLayout;
        assertEquals("0,80 360x640", box(c));
        // At index 0 the thumbnail is drawn beneath every later child.
        assertEquals(0, a.indexOfChild(a.thumbnail));
        assertEquals("0,0 360x200", box(a.renderer));
        assertNotNull(((android.widget.ImageView) c.getChildAt(2)).getDrawable());
        assertEquals("0,200 180x440", box(c.getChildAt(2)));
        // A 16:9 movie fits its area, centred.
        a.resize(320, 180);
        lay(a, 360, 800);
        // A 16:9 movie in the 360x200 area is limited by height: 200*16/9 = 355.5 gives a width of
        // 355, and (360-355)/2 = 2.5 gives a left edge of 2.
        assertEquals("2,0 355x200", box(a.renderer));

        lay(a, 800, 360);
        // In landscape, the 640x360 layout is centred across 800 pixels: (800-640)/2 = 80.
        assertEquals("80,0 640x360", box(c));
        assertSame(c, a.renderer.getParent());
        // The sound action's image shows only with a fader.
        assertEquals(1, ((ViewGroup) c.getChildAt(5)).getChildCount());
        // setup gets only the playback state and nulls for the rest, and setLayout then rebuilds
        // the children from the current layout; after that, the sound action at child 5 has no
        // image.
        c.setup(a.playbackState, null, null, null, null);
        c.setLayout(c.layout);
        assertEquals(0, ((ViewGroup) c.getChildAt(5)).getChildCount());
    }

    @Test
    public void actionClicksReachTheAdView() {
        AdView view = show(FiveAdFormat.NATIVE);
        CustomLayoutView c = view.adLayout.customLayout;
        // Child 4's click starts an activity on a beacon URL that carries the ad, the slot and the
        // format.
        click(c.getChildAt(4));
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString()
                .contains("/beacon?ad=sample-1&sl=slot-1&af=4&t=4"));
        click(c.getChildAt(5));
        assertFalse(view.isSoundEnabled());
        click(c.getChildAt(6));
        assertEquals("https://www.adserver.example/landing",
                shadowOf(activity).getNextStartedActivity().getDataString());

        String[] kinds = {"PAUSE_RESUME", "PAUSE", "SEEK", "SKIP"};
        String actions = "";
        for(int i = 0; i < 4; i++) {
            // Each action is a 10x10 box at x = 0, 10, 20 and 30, filling the 40x10 layout;
            // substring(1) later drops the leading comma.
            actions += ",{'kind':'" + kinds[i] + "','x':" + i * 10 + ",'width':10,'height':10}";
        }
        setLayout(c, "", actions.substring(1));
        // At 400x100 the scale is 10, so each action becomes 100x100.
        lay(c, 400, 100);
        PlayerController p = view.controller;
        click(c.getChildAt(0));
        assertFalse(p.playback.isPlaying());
        // PAUSE_RESUME toggles, so a second click resumes; PAUSE, used next, only pauses.
        click(c.getChildAt(0));
        assertTrue(p.playback.isPlaying());
        click(c.getChildAt(1));
        assertFalse(p.playback.isPlaying());
        // A touch 1/4 across SEEK seeks to 1/4 of the movie.
        View seek = c.getChildAt(2);
        // The down event records x=25 in the 100-wide SEEK view, so the click that follows seeks
        // to 25/100 of 10000 ms, which is 2500.
        seek.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 25, 5, 0));
        click(seek);
        assertEquals(2500, p.player.getCurrentPosition());
        click(c.getChildAt(3));
        // SKIP goes to the end, which is the registered duration of 10000 ms.
        assertEquals(10000, p.player.getCurrentPosition());
    }

    @Test
    public void slideshowShowsImagesInTurnAndLoopsOrStops() {
        CustomLayoutView c = show(FiveAdFormat.NATIVE).adLayout.customLayout;
        ViewGroup slides = (ViewGroup) c.getChildAt(3);
        // The first idle runs the slideshow's start before the test reads the first image.
        looper.idle();
        View first = slides.getChildAt(0);
        looper.idleFor(1, SECONDS);
        assertEquals(INVISIBLE, first.getVisibility());
        assertEquals(VISIBLE, slides.getChildAt(1).getVisibility());
        looper.idleFor(1, SECONDS);
        // After a second interval the first image is visible again, now as child 1, so the served
        // slideshow loops.
        assertSame(first, slides.getChildAt(1));
        assertEquals(VISIBLE, first.getVisibility());

        String image = "'https://cdn.adserver.example/slide1.png'";
        // This gives two copies of one image at a 1000 ms interval and no looping field.
        setLayout(c, "{'width':10,'height':10,'slideshow':{'images':[" + image + ","
                + image + "],'intervalMillis':1000}}", "");
        slides = (ViewGroup) c.getChildAt(0);
        looper.idle();
        first = slides.getChildAt(0);
        // Without looping it stops on the last.
        looper.idleFor(2, SECONDS);
        // Two seconds cover both intervals, yet the first image stays hidden: the slideshow
        // stopped on the second one.
        assertEquals(INVISIBLE, first.getVisibility());
    }
}
