/*
 * Checks AdParser.parse on three kinds of input: the full sample ad from stubs/sample/ads.json, a
 * minimal ad that relies on defaults, and inputs that must fail with INVALID_AD_JSON. The sample
 * test walks each config section and the custom layouts. It uses assertSame where a layout item
 * must hold the very AdResource object the parser made, not an equal copy.
 */
package com.elvovia.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.ad.ActionTrigger;
import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.ad.AdParser;
import com.elvovia.ad.internal.ad.Alignment;
import com.elvovia.ad.internal.ad.InterstitialAdConfig;
import com.elvovia.ad.internal.ad.LayoutMode;
import com.elvovia.ad.internal.ad.Orientation;
import com.elvovia.ad.internal.ad.RedirectType;
import com.elvovia.ad.internal.ad.custom_layout.ActionKind;
import com.elvovia.ad.internal.ad.custom_layout.CustomLayout;
import com.elvovia.ad.internal.util.Result;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class AdParserTest {
    private static final String CDN = "https://cdn.adserver.example/";

    @Test
    public void parsesEveryPartOfAnAd() throws Exception {
        // The first sample ad is re-serialized by JSONObject, so rawJson can be compared with
        // exactly the text that was parsed.
        String json = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/sample/ads.json")),
                "UTF-8")).getJSONArray("ads").getJSONObject(0).toString();
        Ad ad = AdParser.parse(json).value;

        assertEquals("sample-1", ad.adId);
        assertEquals(json, ad.rawJson);
        assertEquals(320, ad.adSize.width);
        assertEquals(4102444800000L, ad.expireAt);
        assertEquals(RedirectType.REDIRECT_IN_BROWSER, ad.redirectType);
        assertNull(ad.redirectAppUrl);
        // Movie first, then each other URL once: thumb, skip, sound, play, pause, slides, action.
        assertSame(ad.movie, ad.resources.get(0));
        // Nine resources: the movie plus eight distinct URLs (thumb, skip, sound, play, pause, two
        // slide images and action). Each URL is counted once however often it is referenced.
        assertEquals(9, ad.resources.size());

        assertEquals(LayoutMode.PAUSE_RESUME, ad.bannerConfig.layoutMode);
        assertEquals(Alignment.TOP_RIGHT, ad.bannerConfig.skipConfig.alignment);
        assertEquals(CDN + "skip.png", ad.bannerConfig.skipConfig.asset.url);
        assertEquals(1, ad.bannerConfig.skipConfig.position.margin);
        assertEquals(ActionTrigger.WITH_PROGRESS, ad.bannerConfig.soundConfig.trigger);
        assertEquals(Integer.valueOf(0), ad.bannerConfig.progressConfig.visibility);
        assertEquals(Orientation.LANDSCAPE, ad.videoConfig.orientation);
        assertEquals(2, ad.videoConfig.seekConfig.thumbnails);
        assertEquals(320, ad.nativeConfig.landscapeLayout.width);

        InterstitialAdConfig interstitial = ad.interstitialConfig;
        assertEquals(CDN + "pause.png", interstitial.playPauseConfig.pauseAsset.url);
        CustomLayout layout = interstitial.portraitLayout;
        assertEquals(180, layout.width);
        // The first item's source has a null resource, which marks the movie, and the item has a
        // black background.
        assertNull(layout.items.get(0).content.source.resource);
        assertEquals("#000000", layout.items.get(0).backgroundColor);
        assertSame(interstitial.portraitImage, layout.items.get(1).content.source.resource);
        assertEquals(2, layout.items.get(2).content.slideshow.images.size());
        assertEquals(1000, layout.items.get(2).content.slideshow.intervalMillis);
        assertEquals(ActionKind.OPEN_URL, layout.actions.get(2).kind);
        assertEquals(CDN + "action.png", layout.actions.get(2).image.url);
    }

    @Test
    public void absentKeysTakeTheDefaultsThatAdLayoutSwitchesOn() {
        // A JSON null for redirectAppUrl reads as null, the same as an absent key. With no movie
        // and no resources, expireAt falls back to Long.MAX_VALUE, so the ad never expires.
        Ad ad = AdParser.parse("{\"adId\":\"a\",\"video\":{\"skip\":{}},\"redirectAppUrl\":null}").value;
        assertEquals(Orientation.AUTO, ad.videoConfig.orientation);
        assertEquals(LayoutMode.NONE, ad.videoConfig.layoutMode);
        assertEquals(ActionTrigger.ALWAYS, ad.videoConfig.skipConfig.trigger);
        assertNull(ad.redirectAppUrl);
        assertNull(ad.movie);
        assertEquals(0, ad.resources.size());
        assertEquals(Long.MAX_VALUE, ad.expireAt);
    }

    @Test
    public void brokenJsonUnknownEnumAndMissingIdFail() {
        // Four failures: cut-off JSON, an unknown redirectType, an unknown action kind nested
        // inside the native portrait layout, and a missing adId.
        for (String json : new String[] {"{\"adId\":", "{\"adId\":\"a\",\"redirectType\":\"NOPE\"}",
                "{\"adId\":\"a\",\"native\":{\"portraitLayout\":{\"actions\":[{\"kind\":\"X\"}]}}}",
                "{\"width\":1}"}) {
            Result<Ad> result = AdParser.parse(json);
            // The json is passed as the assertion message, so a failure names the input that
            // parsed.
            assertFalse(json, result.isSuccess);
            assertEquals(ErrorCode.INVALID_AD_JSON, result.error.errorCode);
        }
    }
}
