/*
 * Runs the example activity end to end against the local ad server and prints the view tree. The
 * server starts, Play Services is installed, and building the activity runs onCreate, which starts
 * the preload. Once every file is cached, the movie is registered with the MediaPlayer shadow and
 * showAd is called. Two seconds of main-looper time then pass before the AdView's ad, playing
 * state and children are printed. The server is stopped whatever happens.
 */
package com.elvovia.ad.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.elvovia.ad.AdView;
import com.elvovia.ad.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import adserver.AdServer;

/** Runs the example against the stand-in ad server and prints what the ad view shows. */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        AdServer server = TestSupport.startServer();
        try {
            // Installation must come before setup, because onCreate initializes the manager.
            TestSupport.installPlayServices(1);
            ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            TestSupport.waitUntil(() -> TestSupport.allDownloaded(activity.adManager));
            // The host's MediaPlayer stand-in plays the cached movie as a 10 s clip.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity.adManager.adStorage
                    .getCacheEntry(activity.adManager.adCache.getState().adData.ads.get(0).movie)
                    .getLocalPath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
            activity.showAd();
            // Two seconds of main-looper time let the player prepare the registered clip and
            // start.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
            // Child 1, because the WebView added in onCreate is child 0.
            AdView adView = (AdView) activity.root.getChildAt(1);
            System.out.println("AdView shows ad " + adView.ad.adId + ", playing "
                    + adView.controller.playback.isPlaying() + ":");
            print(adView, "  ");
        } finally {
            // Stopping in finally frees the server's ports even when an assertion fails.
            server.stop();
        }
    }

    /**
     * Prints depth first, indenting two more spaces per level and marking any child that is not
     * VISIBLE, whether INVISIBLE or GONE, as hidden.
     */
    private static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x"
                + view.getHeight() + (view.getVisibility() == View.VISIBLE ? "" : " hidden"));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
