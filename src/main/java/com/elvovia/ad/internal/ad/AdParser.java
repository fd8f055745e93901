/*
 * Turns one ad JSON string into an Ad, or into a failure Result carrying INVALID_AD_JSON. parse
 * makes a fresh instance per call because the instance's resources map collects every URL met
 * while walking the JSON. The movie comes first, then the format sections in the order banner,
 * video, interstitial, native, each with its nested assets, layouts and images. That map's values
 * become Ad.resources, and one AdResource object is reused wherever a URL recurs. Static helpers
 * read values that hold no resource; only instance helpers register URLs.
 */
package com.elvovia.ad.internal.ad;

import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.ad.custom_layout.ActionItem;
import com.elvovia.ad.internal.ad.custom_layout.ActionKind;
import com.elvovia.ad.internal.ad.custom_layout.CustomLayout;
import com.elvovia.ad.internal.ad.custom_layout.ItemContent;
import com.elvovia.ad.internal.ad.custom_layout.ItemSource;
import com.elvovia.ad.internal.ad.custom_layout.LayoutItem;
import com.elvovia.ad.internal.ad.custom_layout.SlideshowConfig;
import com.elvovia.ad.internal.util.Result;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The one parser of the ad JSON that the server sends and the storage keeps. Every key is
 * optional but adId; enums are named by their constants.
 */
public class AdParser {
    /** One resource per URL, in the order the ad names them, so the movie comes first. */
    private final Map<String, AdResource> resources = new LinkedHashMap<>();

    /**
     * Each call parses with its own AdParser, so no URL from one ad leaks into another ad's
     * resources.
     */
    public static Result<Ad> parse(String rawJson) {
        try {
            // rawJson is kept verbatim in the Ad, not re-serialized from the parsed object.
            return Result.success(new AdParser().ad(new JSONObject(rawJson), rawJson));
        } catch (JSONException | IllegalArgumentException e) {
            // A broken JSON or an unknown enum name rejects the ad rather than the caller.
            return Result.failure(new AdError(ErrorCode.INVALID_AD_JSON, e));
        }
    }

    private Ad ad(JSONObject o, String rawJson) throws JSONException {
        // getString throws for a missing adId, so an ad without one fails the whole parse.
        String adId = o.getString("adId");
        // Read before any format section, so the movie is the first URL registered and therefore
        // the first entry of resources.
        AdResource movie = resource(o, "movie");
        JSONObject c;
        // c is reused for each format section. A missing or non-object section leaves that
        // format's config null, and banner and video read the same fields in the same order.
        BannerAdConfig banner = (c = o.optJSONObject("banner")) == null ? null
                : new BannerAdConfig(orientation(c), c.optBoolean("showControls"),
                        c.optBoolean("soundEnabled"), layoutMode(c), actionType(c), progress(c),
                        skip(c), sound(c), seek(c));
        VideoAdConfig video = (c = o.optJSONObject("video")) == null ? null
                : new VideoAdConfig(orientation(c), c.optBoolean("showControls"),
                        c.optBoolean("soundEnabled"), layoutMode(c), actionType(c), progress(c),
                        skip(c), sound(c), seek(c));
        // Interstitial and native add portrait and landscape layouts and images; only interstitial
        // reads playPause, and neither reads layoutMode.
        InterstitialAdConfig interstitial = (c = o.optJSONObject("interstitial")) == null ? null
                : new InterstitialAdConfig(orientation(c), c.optBoolean("showControls"),
                        c.optBoolean("soundEnabled"), actionType(c), progress(c), skip(c),
                        sound(c), playPause(c), seek(c), layout(c, "portraitLayout"),
                        layout(c, "landscapeLayout"), resource(c, "portraitImage"),
                        resource(c, "landscapeImage"));
        NativeAdConfig nativeConfig = (c = o.optJSONObject("native")) == null ? null
                : new NativeAdConfig(orientation(c), c.optBoolean("showControls"),
                        c.optBoolean("soundEnabled"), actionType(c), progress(c), skip(c),
                        sound(c), seek(c), layout(c, "portraitLayout"),
                        layout(c, "landscapeLayout"), resource(c, "portraitImage"),
                        resource(c, "landscapeImage"));
        // resources is copied only after every section has been read, so it holds every URL the ad
        // names. Width and height default to 0, and redirectType stays null when absent, unlike
        // the config enums, which all have defaults.
        return new Ad(adId, rawJson, new AdSize(o.optInt("width"), o.optInt("height")),
                o.optLong("expireAt", Long.MAX_VALUE), movie,
                new ArrayList<>(resources.values()),
                enumOf(RedirectType.class, o, "redirectType", null), string(o, "redirectAppUrl"),
                banner, video, interstitial, nativeConfig);
    }

    private static String string(JSONObject o, String key) throws JSONException {
        // isNull is true for an absent key too, and keeps a JSON null from reading as "null".
        return o.isNull(key) ? null : o.getString(key);
    }

    /**
     * A present name must match a constant exactly, case included; otherwise Enum.valueOf throws
     * IllegalArgumentException and parse rejects the ad. An absent or null key yields
     * defaultValue, which may itself be null.
     */
    private static <E extends Enum<E>> E enumOf(Class<E> type, JSONObject o, String key,
            E defaultValue) throws JSONException {
        String name = string(o, key);
        return name == null ? defaultValue : Enum.valueOf(type, name);
    }

    // Defaults where AdLayout switches on the constant, so an absent key never reaches a null.
    private static Orientation orientation(JSONObject c) throws JSONException {
        return enumOf(Orientation.class, c, "orientation", Orientation.AUTO);
    }

    private static LayoutMode layoutMode(JSONObject c) throws JSONException {
        return enumOf(LayoutMode.class, c, "layoutMode", LayoutMode.NONE);
    }

    private static ActionType actionType(JSONObject c) throws JSONException {
        return enumOf(ActionType.class, c, "actionType", ActionType.NONE);
    }

    /**
     * A control with no trigger key gets ALWAYS, just as one with no alignment gets CENTER.
     */
    private static ActionTrigger trigger(JSONObject o) throws JSONException {
        return enumOf(ActionTrigger.class, o, "trigger", ActionTrigger.ALWAYS);
    }

    private static Alignment alignment(JSONObject o) throws JSONException {
        return enumOf(Alignment.class, o, "alignment", Alignment.CENTER);
    }

    private AdResource resource(JSONObject o, String key) throws JSONException {
        return resource(string(o, key));
    }

    /**
     * Returns the AdResource already registered for a URL seen before, so two keys naming one URL
     * share one object and Ad.resources lists it once; a null URL registers nothing.
     */
    private AdResource resource(String url) {
        if (url == null) {
            return null;
        }
        AdResource resource = resources.get(url);
        if (resource == null) {
            resource = new AdResource(url);
            // LinkedHashMap keeps first-seen order, so seeing a URL again does not move it.
            resources.put(url, resource);
        }
        return resource;
    }

    /**
     * A missing position gives null rather than a zero Position; inside a present one, absent
     * fields read as 0.
     */
    private static Position position(JSONObject o) {
        JSONObject p = o.optJSONObject("position");
        return p == null ? null
                : new Position(p.optInt("width"), p.optInt("height"), p.optInt("margin"));
    }

    private static ProgressConfig progress(JSONObject c) throws JSONException {
        JSONObject p = c.optJSONObject("progress");
        // visibility is nullable: an absent or null key gives null rather than 0, while a value
        // getInt cannot read as a number fails the parse.
        return p == null ? null : new ProgressConfig(p.optBoolean("visible"),
                p.isNull("visibility") ? null : p.getInt("visibility"));
    }

    /**
     * Skip and sound read the same keys; a missing asset or position passes through as null.
     */
    private SkipConfig skip(JSONObject c) throws JSONException {
        JSONObject k = c.optJSONObject("skip");
        return k == null ? null
                : new SkipConfig(resource(k, "asset"), position(k), alignment(k), trigger(k));
    }

    private SoundConfig sound(JSONObject c) throws JSONException {
        JSONObject k = c.optJSONObject("sound");
        return k == null ? null
                : new SoundConfig(resource(k, "asset"), position(k), alignment(k), trigger(k));
    }

    private PlayPauseConfig playPause(JSONObject c) throws JSONException {
        JSONObject k = c.optJSONObject("playPause");
        // The pause image is registered before the play image.
        return k == null ? null : new PlayPauseConfig(resource(k, "pauseAsset"),
                resource(k, "playAsset"), position(k), alignment(k), trigger(k));
    }

    private static SeekConfig seek(JSONObject c) throws JSONException {
        JSONObject k = c.optJSONObject("seek");
        // thumbnails defaults to 0, which SeekBarLayout turns into an empty thumbnail row.
        return k == null ? null : new SeekConfig(position(k), trigger(k), k.optInt("thumbnails"));
    }

    /**
     * A layout is read in two passes, items and then actions, so its item images are registered
     * before its action images.
     */
    private CustomLayout layout(JSONObject c, String key) throws JSONException {
        JSONObject l = c.optJSONObject(key);
        if (l == null) {
            return null;
        }
        List<LayoutItem> items = new ArrayList<>();
        JSONArray array = l.optJSONArray("items");
        // A missing items array gives an empty list, and an element that is not an object fails
        // the parse through getJSONObject.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            JSONObject slideshow = item.optJSONObject("slideshow");
            ItemContent content;
            if (slideshow != null) {
                List<AdResource> images = new ArrayList<>();
                JSONArray urls = slideshow.optJSONArray("images");
                for (int j = 0; urls != null && j < urls.length(); j++) {
                    // Images keep their listed order and their repeats: each entry is added to the
                    // slideshow even when its URL was seen before, though only one AdResource
                    // exists for that URL.
                    images.add(resource(urls.getString(j)));
                }
                content = ItemContent.of(new SlideshowConfig(images,
                        slideshow.optBoolean("loop"), slideshow.optLong("intervalMillis")));
            } else {
                // An item with no image shows the ad's movie.
                content = ItemContent.of(new ItemSource(resource(item, "image")));
            }
            // Position and size default to 0 and backgroundColor to null; the values are taken as
            // given, with no check that they fit inside the layout.
            items.add(new LayoutItem(content, item.optInt("x"), item.optInt("y"),
                    item.optInt("z"), item.optInt("width"), item.optInt("height"),
                    string(item, "backgroundColor")));
        }
        List<ActionItem> actions = new ArrayList<>();
        array = l.optJSONArray("actions");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject action = array.getJSONObject(i);
            // An action without a kind becomes ActionKind.NONE; its url and image are each
            // optional and may be null.
            actions.add(new ActionItem(
                    enumOf(ActionKind.class, action, "kind", ActionKind.NONE),
                    action.optInt("x"), action.optInt("y"), action.optInt("z"),
                    action.optInt("width"), action.optInt("height"), string(action, "url"),
                    resource(action, "image")));
        }
        // Layout width and height default to 0; items and actions are always non-null lists,
        // though possibly empty.
        return new CustomLayout(l.optInt("width"), l.optInt("height"), items, actions);
    }
}
