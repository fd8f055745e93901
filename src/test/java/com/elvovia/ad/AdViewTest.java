/*
 * Robolectric tests of AdView and AdLayout over ads served locally. setUp starts the server and an
 * AdManager that already holds ads, and registers the first ad's cached movie with
 * ShadowMediaPlayer. It then builds an Activity. Time moves only when the test idles the main
 * looper, so playback position, the seek bar and the end of the movie follow the idled
 * milliseconds.
 */
package com.elvovia.ad;

import static com.elvovia.ad.FiveAdFormat.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import com.elvovia.ad.internal.ad.*;
import com.elvovia.ad.internal.ad.custom_layout.ActionItem;
import java.time.Duration;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {
    adserver.AdServer server;
    AdManager adManager;
    Activity activity;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        adManager = TestSupport.startWithAds();
        String movie = adManager.adStorage.getCacheEntry(
                adManager.adCache.getState().adData.ads.get(0).movie).getLocalPath();
        // MediaInfo(10000, 0) gives a duration of 10000 ms and no preparation delay. It is keyed
        // by the movie's local path, so the player reads the cached file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(movie),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() { server.stop(); }

    static void idle(long ms) {
        // Runs whatever the main looper has due within the next ms milliseconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // VIDEO has two ads: asked again until the rich sample-1 comes up.
    AdLayout show(FiveAdFormat format) {
        AdView view;
        do view = new AdView(activity, adManager, "slot", format);
        while(!view.ad.adId.equals("sample-1"));
        activity.setContentView(view);
        idle(0);
        return view.adLayout;
    }

    static View control(AdLayout layout, ActionTrigger trigger) {
        // Returns some view that viewActions maps to the trigger; get() throws when there is none.
        return layout.viewActions.keySet().stream()
                .filter(v -> layout.viewActions.get(v) == trigger).findFirst().get();
    }

    @Test
    public void controlsFollowPlayback() {
        AdLayout layout = show(INTERSTITIAL);
        PlayerController controller = layout.controller;
        int children = layout.getChildCount();
        layout.refresh(); // controls set up again replace the old ones
        assertEquals(children, layout.getChildCount());
        ViewGroup toggle = layout.toggleContainer;
        // The ad starts playing, so the tap pauses it and the toggle then shows the play view.
        toggle.performClick();
        assertSame(layout.playView, toggle.getChildAt(0));
        controller.playback.togglePlayback();
        assertSame(layout.pauseView, toggle.getChildAt(0));
        idle(11000); // to the end
        assertSame(layout.playView, toggle.getChildAt(0));

        controller.setSoundEnabled(false);
        control(layout, ActionTrigger.WITH_PROGRESS).performClick(); // sound: as configured
        assertTrue(controller.isSoundEnabled());
        controller.playback.setPlayState(true);
        // Skip stops playback and jumps to the end, so the position equals the 10000 ms duration.
        control(layout, ActionTrigger.ALWAYS).performClick(); // skip
        idle(0);
        assertFalse(controller.playback.isPlaying());
        assertEquals(10000, controller.player.getCurrentPosition());
    }

    @Test
    public void seekBarFollowsProgressAndDragSeeks() {
        AdLayout layout = show(VIDEO);
        SeekBar bar = layout.seekBarLayout.seekBar;
        idle(2500);
        // 2500 ms of 10000 gives 250 on a scale whose end is 1000. Dragging to 600 seeks to 6000
        // ms, which is shown as 0:06.
        assertEquals(250, bar.getProgress());
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 600, true); // drag
        idle(0);
        assertEquals("0:06", layout.seekBarLayout.timeLabel.getText().toString());
    }

    @Test
    public void tapActsByActionType() {
        AdLayout layout = show(BANNER); // TOGGLE_PLAYBACK
        // BANNER's tap pauses playback, VIDEO's tap turns sound back on, and INTERSTITIAL's tap
        // attaches the toggle controls that were detached until then.
        layout.performClick();
        assertFalse(layout.controller.playback.isPlaying());
        layout = show(VIDEO); // SOUND
        layout.controller.setSoundEnabled(false);
        layout.performClick();
        assertTrue(layout.controller.isSoundEnabled());
        layout = show(INTERSTITIAL); // SHOW_CONTROLS
        assertNull(layout.toggleContainer.getParent());
        layout.performClick();
        assertTrue(layout.toggleContainer.isShown());
    }

    @Test
    public void orientationBySettingAndRotation() {
        AdLayout[] layouts = {show(BANNER), show(VIDEO),
                show(INTERSTITIAL)}; // AUTO, LANDSCAPE, PORTRAIT
        // After the last show, PORTRAIT's interstitial requests 1.
        assertEquals(1, activity.getRequestedOrientation());
        // By rotation; ActivityInfo: 1 portrait, 0 landscape, 9 and 8 reversed.
        int[] expected = {1, 0, 1, 0, 0, 1, 9, 0, 9, 8, 8, 1};
        for(int i = 0; i < 12; i++) {
            // i / 3 is the rotation from 0 to 3, and i % 3 picks AUTO, LANDSCAPE or PORTRAIT. AUTO
            // follows the rotation (1, 0, 9, 8), LANDSCAPE gives 0 except 8 at rotation 3, and
            // PORTRAIT gives 1 except 9 at rotation 2.
            shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(i / 3);
            assertEquals(expected[i], layouts[i % 3].getOrientation());
        }
    }

    @Test
    public void bannerAndVideoBuildOneItemLayoutByMode() {
        for(LayoutMode mode : LayoutMode.values()) {
            String c = "{\"layoutMode\":\"" + mode + "\"}";
            Ad ad = AdParser.parse("{\"adId\":\"a\",\"width\":320,\"height\":180,\"banner\":"
                    + c + ",\"video\":" + c + "}").value;
            for(AdLayout.AdSettings s : new AdLayout.AdSettings[] {
                    new AdLayout.AdSettings(ad.bannerConfig, ad),
                    new AdLayout.AdSettings(ad.videoConfig, ad)}) {
                assertSame(s.portraitLayout, s.landscapeLayout);
                assertNull(s.portraitLayout.items.get(0).content.source.resource); // the movie
                // PAUSE_RESUME, REDIRECT: one such action over the whole ad.
                for(ActionItem a : s.portraitLayout.actions) {
                    assertEquals(mode + " 180", a.kind + " " + a.height);
                }
                // A mode whose ordinal mod 3 is 0 gets no action, so ordinals 0 and 3 give 0 and
                // ordinal 1 gives 1.
                assertEquals(mode.ordinal() % 3 == 0 ? 0 : 1, s.portraitLayout.actions.size());
            }
        }
    }

    @Test
    public void idleWithoutAdOrMovie() {
        // A manager that was never initialized has no ad, so the view adds no children. A
        // controller built from nulls ignores play requests and cannot seek.
        assertEquals(0, new AdView(activity, TestSupport.newAdManager(), "slot",
                BANNER).getChildCount());
        PlayerController idle = new PlayerController(null, null);
        idle.playback.setPlayState(true);
        assertFalse(idle.playback.isPlaying() || idle.canSeek());
    }
}
