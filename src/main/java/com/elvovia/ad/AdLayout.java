/*
 * Hosts an ad inside a FrameLayout: a custom layout view, an optional cover image and player
 * controls (skip, sound, play/pause toggle, seek bar). All of these are driven by an AdSettings
 * built from one of four ad config types. initialize wires the custom layout to the renderer and
 * listeners, adds the image and layout view, then builds the controls. onMeasure picks the
 * portrait or landscape layout, sizes the layout view to fit, and calls setupControls again
 * whenever the measure specs change. Each control is registered in viewActions with a trigger that
 * decides when it attaches or shows, while updateProgress pushes playback position into the seek
 * bar and toggle icon.
 */
package com.elvovia.ad;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.elvovia.ad.internal.AdLayoutHost;
import com.elvovia.ad.internal.AdPlaybackView;
import com.elvovia.ad.internal.DisplayInfo;
import com.elvovia.ad.internal.ResourceProvider;
import com.elvovia.ad.internal.ad.ActionTrigger;
import com.elvovia.ad.internal.ad.ActionType;
import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.ad.AdResource;
import com.elvovia.ad.internal.ad.AdSize;
import com.elvovia.ad.internal.ad.Alignment;
import com.elvovia.ad.internal.ad.BannerAdConfig;
import com.elvovia.ad.internal.ad.InterstitialAdConfig;
import com.elvovia.ad.internal.ad.LayoutMode;
import com.elvovia.ad.internal.ad.NativeAdConfig;
import com.elvovia.ad.internal.ad.Orientation;
import com.elvovia.ad.internal.ad.PlayPauseConfig;
import com.elvovia.ad.internal.ad.Position;
import com.elvovia.ad.internal.ad.ProgressConfig;
import com.elvovia.ad.internal.ad.SeekConfig;
import com.elvovia.ad.internal.ad.SkipConfig;
import com.elvovia.ad.internal.ad.SoundConfig;
import com.elvovia.ad.internal.ad.VideoAdConfig;
import com.elvovia.ad.internal.ad.custom_layout.ActionItem;
import com.elvovia.ad.internal.ad.custom_layout.ActionKind;
import com.elvovia.ad.internal.ad.custom_layout.CustomLayout;
import com.elvovia.ad.internal.ad.custom_layout.ItemContent;
import com.elvovia.ad.internal.ad.custom_layout.ItemSource;
import com.elvovia.ad.internal.ad.custom_layout.LayoutItem;
import com.elvovia.ad.internal.cache.CacheHelper;
import com.elvovia.ad.internal.context.AdContext;
import com.elvovia.ad.internal.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdLayout extends FrameLayout implements AdPlaybackView, AdLayoutHost {

    public final Activity activity;
    public final PlaybackState playbackState;
    public final AdContext adContext;
    public final PlayerController controller;
    public final AdSettings settings;
    public final ResourceProvider resources;
    public final Renderer renderer;
    public ClickHandler.Listener tapListener;
    public CustomLayoutView.Listener actionListener;
    public final CustomLayoutView customLayout;
    public ImageView thumbnail;
    public final ViewFader.Fader fader;
    public final CacheHelper cache;


    /**
     * Every view passed to addActionView, mapped to its trigger; a view is registered here even
     * when its trigger does not attach it. onTap and setupControls read the keys, and this class
     * never removes entries.
     */
    public final Map<View, ActionTrigger> viewActions = new HashMap<>();
    public SeekBarLayout seekBarLayout = null;
    public FrameLayout toggleContainer = null;
    /**
     * One shared params object that makes each play/pause icon fill toggleContainer.
     */
    public final FrameLayout.LayoutParams fillParams =
            new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
    public View pauseView; // the view to show when the videos are playing
    public View playView; // the view to show when the videos are not playing

    /**
     * Rebuilds the controls by delegating to setupControls.
     */
    public void refresh() {
        setupControls();
    }

    @Override
    public void resize(int width, int height) {
        // Forwards only to the custom layout view; this layout's own size is unaffected.
        customLayout.resize(width, height);
    }

    /**
     * progress must be in the same unit as seekBarLayout.duration, and duration must be nonzero
     * when the bar is moved. Example: max 1000, progress 15000, duration 60000 gives 1000 * 15000
     * / 60000 = 250. Multiplying before dividing keeps integer truncation to the final step.
     */
    public void updateProgress(int progress) {
        SeekBarLayout seekBarLayout = this.seekBarLayout;
        if(seekBarLayout != null) {
            // While the user is dragging, the thumb is left alone so the update does not fight the
            // drag; the time label below still updates.
            if(!seekBarLayout.seeking) {
                SeekBar seekBar = seekBarLayout.seekBar;
                seekBar.setProgress(seekBar.getMax() * progress / seekBarLayout.duration);
            }
            seekBarLayout.timeLabel.setText(seekBarLayout.formatTime(progress));
            // Each thumbnail pair holds a timestamp and its view; a null frame leaves the view's
            // previous image in place.
            for(Pair<Long, ImageView> thumbnailPair : seekBarLayout.thumbnails) {
                Bitmap bitmap = seekBarLayout.getFrame(thumbnailPair.first);
                if(bitmap != null) {
                    thumbnailPair.second.setImageBitmap(bitmap);
                }
            }
        }
        // Runs even with no seek bar, so the toggle icon tracks play state on every progress tick.
        this.updateToggleView();
    }

    /**
     * Normalizes the four ad config types into one set of fields. Banner and video configs get one
     * generated layout for both orientations and no images. Interstitial and native configs use
     * their own layouts and images, falling back to portrait when the landscape one is null. Only
     * the interstitial config supplies a playPauseConfig.
     */
    public static class AdSettings {
        public final Orientation orientation;
        public final Boolean showControls;
        public final Boolean soundEnabled;
        public final ActionType actionType;
        public final ProgressConfig progressConfig;
        public final SkipConfig skipConfig;
        public final SoundConfig soundConfig;
        public final PlayPauseConfig playPauseConfig;
        public final SeekConfig seekConfig;
        public final CustomLayout portraitLayout, landscapeLayout;
        public final AdResource portraitImage, landscapeImage;

        /**
         * Builds a layout the size of the ad with one full-size content item, plus an optional
         * full-size action area chosen by layoutMode.
         */
        public final CustomLayout createLayout(
                LayoutMode layoutMode,
                Ad ad) {
            AdSize adSize = ad.adSize;
            int adWidth = adSize.width, adHeight = adSize.height;

            List<ActionItem> actions = new ArrayList<>();
            // NONE and DISPLAY_ELEMENTS get no action area. PAUSE_RESUME and REDIRECT get a
            // full-ad action of the matching kind, and any other mode gets a full-ad action whose
            // kind is null.
            if(layoutMode != LayoutMode.NONE && layoutMode != LayoutMode.DISPLAY_ELEMENTS) {
                ActionKind autoActionKind;
                switch(layoutMode) {
                    case PAUSE_RESUME: autoActionKind = ActionKind.PAUSE_RESUME; break;
                    case REDIRECT: autoActionKind = ActionKind.REDIRECT; break;
                    default: autoActionKind = null;
                }
                ActionItem action = new ActionItem(
                        autoActionKind,
                        0, 0, 1,
                        adWidth, adHeight, null, null);
                actions.add(action);
            }
            List<LayoutItem> items = new ArrayList<>();
            // The single content item is built from an ItemSource constructed with null.
            ItemContent content = ItemContent.of(new ItemSource(null));
            LayoutItem item = new LayoutItem(
                    content,
                    0, 0, 1,
                    adWidth, adHeight, null);
            items.add(item);

            return new CustomLayout(adWidth, adHeight, items, actions);
        }

        public AdSettings(final BannerAdConfig config, Ad ad) {
            this.orientation = config.orientation;
            this.showControls = config.showControls;
            this.soundEnabled = config.soundEnabled;
            LayoutMode layoutMode = config.layoutMode;
            this.actionType = config.actionType;
            this.progressConfig = config.progressConfig;
            this.skipConfig = config.skipConfig;
            this.soundConfig = config.soundConfig;
            this.playPauseConfig = null;
            this.seekConfig = config.seekConfig;
            // Both orientations share one instance, so the reference check in onMeasure never
            // swaps layouts for banners.
            this.portraitLayout = createLayout(layoutMode, ad);
            this.landscapeLayout = this.portraitLayout;
            this.portraitImage = this.landscapeImage = null;
        }

        public AdSettings(final VideoAdConfig config, Ad ad) {
            this.orientation = config.orientation;
            this.showControls = config.showControls;
            this.soundEnabled = config.soundEnabled;
            LayoutMode layoutMode = config.layoutMode;
            this.actionType = config.actionType;
            this.progressConfig = config.progressConfig;
            this.skipConfig = config.skipConfig;
            this.soundConfig = config.soundConfig;
            this.playPauseConfig = null;
            this.seekConfig = config.seekConfig;
            // Same single shared layout as the banner case, so rotation never swaps layouts here
            // either.
            this.portraitLayout = createLayout(layoutMode, ad);
            this.landscapeLayout = this.portraitLayout;
            this.portraitImage = this.landscapeImage = null;
        }

        public AdSettings(final InterstitialAdConfig interstitialAdConfig) {
            this.orientation = interstitialAdConfig.orientation;
            this.showControls = interstitialAdConfig.showControls;
            this.soundEnabled = interstitialAdConfig.soundEnabled;
            this.actionType = interstitialAdConfig.actionType;
            this.progressConfig = interstitialAdConfig.progressConfig;
            this.skipConfig = interstitialAdConfig.skipConfig;
            this.soundConfig = interstitialAdConfig.soundConfig;
            this.playPauseConfig = interstitialAdConfig.playPauseConfig;
            this.seekConfig = interstitialAdConfig.seekConfig;
            this.portraitLayout = interstitialAdConfig.portraitLayout;
            // A missing landscape layout falls back to the portrait one; the image at the next
            // field follows the same rule.
            this.landscapeLayout = interstitialAdConfig.landscapeLayout == null ?
                    this.portraitLayout : interstitialAdConfig.landscapeLayout;
            this.portraitImage = interstitialAdConfig.portraitImage;
            this.landscapeImage = interstitialAdConfig.landscapeImage == null ?
                    this.portraitImage : interstitialAdConfig.landscapeImage;
        }

        public AdSettings(final NativeAdConfig nativeAdConfig) {
            this.orientation = nativeAdConfig.orientation;
            this.showControls = nativeAdConfig.showControls;
            this.soundEnabled = nativeAdConfig.soundEnabled;
            this.actionType = nativeAdConfig.actionType;
            this.progressConfig = nativeAdConfig.progressConfig;
            this.skipConfig = nativeAdConfig.skipConfig;
            this.soundConfig = nativeAdConfig.soundConfig;
            this.playPauseConfig = null;
            this.seekConfig = nativeAdConfig.seekConfig;
            this.portraitLayout = nativeAdConfig.portraitLayout;
            // Same landscape-to-portrait fallback as the interstitial constructor, for both layout
            // and image.
            this.landscapeLayout = nativeAdConfig.landscapeLayout == null ?
                    this.portraitLayout : nativeAdConfig.landscapeLayout;
            this.portraitImage = nativeAdConfig.portraitImage;
            this.landscapeImage = nativeAdConfig.landscapeImage == null ?
                    this.portraitImage : nativeAdConfig.landscapeImage;
        }
    }


    /**
     * Only stores dependencies and creates the child views. Nothing is attached, set up or added
     * as a child until initialize runs.
     */
    public AdLayout(Activity act,
             AdManager adManager,
             PlaybackState playbackState,
             AdContext adContext,
             PlayerController controller,
             final AdSettings settings,
             final Renderer renderer,
             ClickHandler.Listener listener,
             CustomLayoutView.Listener actionListener,
             ViewFader.Fader fader) {
        super(act);

        this.activity = act;
        this.playbackState = playbackState;
        this.adContext = adContext;
        this.controller = controller;
        this.settings = settings;
        // Display info, unit size and seek bar resources all come from this provider.
        this.resources = adManager.playServices;
        this.renderer = renderer;
        this.tapListener = listener;
        this.actionListener = actionListener;

        this.customLayout = new CustomLayoutView(act, adManager);
        this.thumbnail = new ImageView(act);
        this.fader = fader;
        this.cache = adManager.cacheHelper;
    }

    /**
     * Returns an ActivityInfo orientation constant. AUTO follows the device rotation, LANDSCAPE
     * allows only landscape, and PORTRAIT allows only portrait.
     */
    public int getOrientation() {
        // The current display rotation decides between the normal and reverse variant of the
        // chosen orientation.
        Display display =
                ((WindowManager)activity.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        int rotation = display.getRotation();
        switch(settings.orientation) {
            // AUTO locks to whatever the device is showing now. For example, ROTATION_90 gives
            // LANDSCAPE and ROTATION_270 gives REVERSE_LANDSCAPE.
            case AUTO: {
                // decide the orientation from the device direction
                switch(rotation) {
                    case Surface.ROTATION_0:
                        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    case Surface.ROTATION_90:
                        return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    case Surface.ROTATION_180:
                        return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    case Surface.ROTATION_270:
                        return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    default:
                        // should not happen
                        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                }
            }
            // Only ROTATION_270 gives reverse landscape; every other rotation, including the
            // portrait ones, gives normal landscape.
            case LANDSCAPE: {
                // decide whether we should use landscape or upside-down landscape
                switch(rotation) {
                    case Surface.ROTATION_270:
                        return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    default:
                        return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                }
            }
            // Only ROTATION_180 gives reverse portrait; every other rotation gives normal
            // portrait.
            case PORTRAIT: {
                // decide whether we should use portrait or upside-down portrait
                switch(rotation) {
                    case Surface.ROTATION_180:
                        return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    default:
                        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                }
            }
            // Any other orientation value leaves the choice to the system.
            default:
                return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
    }

    /**
     * Call once after construction. It must run before onMeasure's layout sizing matters, because
     * the custom layout view is added here.
     */
    public void initialize() {
        // The host is assigned before setup so the custom layout can call back into this view.
        this.customLayout.host = this;
        this.customLayout.setup(
                this.playbackState, this.adContext, this.tapListener, this.actionListener,
                settings.showControls ? this.fader : null);
        this.renderer.attach(this.customLayout);

        // The image is chosen by the current width against height. Before the first layout pass
        // both are 0, so 0 > 0 is false and the portrait image is used.
        AdResource image = this.getWidth() > this.getHeight() ?
                this.settings.landscapeImage : this.settings.portraitImage;
        if(image != null) {
            // Replaces the placeholder ImageView created in the constructor with the view loaded
            // through the cache.
            this.thumbnail = this.cache.loadImage(this.activity, image);
            LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
            // Added before the custom layout view, so FrameLayout draws the image underneath it.
            this.addView(this.thumbnail, lp);
            this.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Starts at zero size and centered; onMeasure later replaces these params with the fitted
        // size.
        LayoutParams lp =
                new LayoutParams(0, 0, Gravity.CENTER);
        this.addView(this.customLayout, lp);
        this.setupControls();
    }

    public void setupControls() {
        // Stops tracking the views registered so far before new control views are created and
        // registered.
        ViewUtils.stopTracking(this.viewActions.keySet());

        // set up touch handler.
        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    onTap();
                }catch(Throwable t) {
                    ErrorReporter.report(t);
                }
            }
        });

        // create a skip button if required to do so.
        SkipConfig skipConfig = this.settings.skipConfig;
        // No skip config means no button, and a null view from createView also means no button.
        if(skipConfig != null) {
            View skipButton = ViewUtils.createView(
                    this.activity, this.cache, skipConfig.asset);
            if(skipButton != null) {
                skipButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            controller.skip();
                        }catch(Throwable t) {
                            ErrorReporter.report(t);
                        }
                    }
                });
                addPositionedView(
                        skipButton, skipConfig.position, skipConfig.alignment,
                        skipConfig.trigger);
            }
        }

        // create a sound button if required to do so.
        SoundConfig soundConfig = this.settings.soundConfig;
        if(soundConfig != null) {
            View soundButton = ViewUtils.createView(
                    this.activity, this.cache, soundConfig.asset);
            if(soundButton != null) {
                soundButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Applies the configured soundEnabled value through the controller.
                            controller.setSoundEnabled(settings.soundEnabled);
                        }catch(Throwable t) {
                            ErrorReporter.report(t);
                        }
                    }
                });
                addPositionedView(
                        soundButton, soundConfig.position, soundConfig.alignment,
                        soundConfig.trigger);
            }
        }

        // create a play/pause button.
        PlayPauseConfig playPauseConfig = this.settings.playPauseConfig;
        if(playPauseConfig != null) {
            // Both icons are created up front, and either may be null; updateToggleView copes with
            // a missing one.
            this.pauseView = ViewUtils.createView(
                    this.activity, this.cache, playPauseConfig.pauseAsset);
            this.playView = ViewUtils.createView(
                    this.activity, this.cache, playPauseConfig.playAsset);
            this.toggleContainer = new FrameLayout(this.activity);
            // Puts the right icon in the container before it is positioned, so the first frame
            // already matches the play state.
            updateToggleView();
            this.toggleContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Reads the current play state and sets its inverse.
                        boolean newIsPlaying = !AdLayout.this.controller.playback.isPlaying();
                        controller.playback.setPlayState(newIsPlaying);
                    }catch(Throwable t) {
                        ErrorReporter.report(t);
                    }
                }
            });
            this.addPositionedView(
                    this.toggleContainer, playPauseConfig.position, playPauseConfig.alignment,
                    playPauseConfig.trigger);
        }

        // create a seek bar if required to do so.
        SeekConfig seekConfig = this.settings.seekConfig;
        if(seekConfig != null) {
            this.seekBarLayout = new SeekBarLayout(
                    this.activity, this.controller, this.resources, seekConfig,
                    new SeekBarLayout.Listener() {
                        @Override
                        public void onProgressChanged(
                                SeekBar seekBar, int progress, boolean fromUser) {
                            // Only user drags seek. Programmatic setProgress calls from
                            // updateProgress arrive with fromUser false and skip this block.
                            if(fromUser) {
                                // Pauses first when seeking is allowed. For non-live players the
                                // content is also paused through the shared state reference, which
                                // may be null.
                                if(AdLayout.this.controller.canSeek()) AdLayout.this.controller.pause();
                                if(!AdLayout.this.controller.player.isLive()) {
                                    PlaybackState state = AdLayout.this.controller.playback.stateRef.get();
                                    if(state != null) {
                                        state.pauseContent();
                                    }
                                }
                                // Maps the bar position back to player time. Example: max 1000,
                                // progress 250, duration 60000 gives 15000.
                                controller.seekTo(
                                        progress * controller.player.getDuration() / seekBar.getMax());
                            }
                            // Runs on every progress change, programmatic or not, so impression
                            // tracking follows the seek bar.
                            ViewUtils.trackImpression(
                                    viewActions,
                                    AdLayout.this.seekBarLayout,
                                    AdLayout.this,
                                    AdLayout.this.settings.progressConfig);
                        }
                    });

            // The seek bar's own position is used rather than the config's, and it is always
            // aligned bottom-center.
            this.addPositionedView(this.seekBarLayout, this.seekBarLayout.position,
                    Alignment.BOTTOM_CENTER, seekConfig.trigger);
        }
    }

    /**
     * Keeps at most one icon in the container: the pause view while playing, the play view
     * otherwise. It does nothing until setupControls has created a toggle.
     */
    public final void updateToggleView() {
        if(this.toggleContainer == null || this.settings.playPauseConfig == null) return;
        if(controller.playback.isPlaying()) {
            // The videos are playing. show pause view.
            ViewUtils.removeFromParent(this.playView);
            // Returns if the icon is missing or already attached; adding a view that already has a
            // parent would throw.
            if(this.pauseView == null || this.pauseView.getParent() != null) return;
            this.toggleContainer.addView(this.pauseView, this.fillParams);
        } else {
            // the videos are not playing. show play view.
            ViewUtils.removeFromParent(this.pauseView);
            if(this.playView == null || this.playView.getParent() != null) return;
            this.toggleContainer.addView(this.playView, this.fillParams);
        }
    }

    /**
     * Last specs handled by onMeasure. They start at 0, so the first real measure pass always runs
     * the layout work.
     */
    public int lastWidthMeasureSpec, lastHeightMeasureSpec;

    // called when touched.
    public void onTap() {
        // A null action type makes taps do nothing.
        ActionType actionType = this.settings.actionType;
        if(actionType == null) return;
        switch(actionType) {
            case TOGGLE_PLAYBACK: {
                this.controller.playback.togglePlayback();
                break;
            }
            case SOUND: {
                this.controller.setSoundEnabled(this.settings.soundEnabled);
                break;
            }
            // If any ON_TAP view is attached, every ON_TAP view is made visible. Otherwise
            // impressions are tracked for every registered view.
            case SHOW_CONTROLS: {
                // check whether views that start on tap are present
                Map<View, ActionTrigger> allViews = this.viewActions;
                ProgressConfig progressConfig = this.settings.progressConfig;
                boolean isAnyOnTapViewPresent = false;
                for(Map.Entry<View, ActionTrigger> e : allViews.entrySet()){
                    View v = e.getKey();
                    ActionTrigger trigger = e.getValue();
                    // Only views registered with ON_TAP count, and only when they currently have a
                    // parent.
                    if(trigger != ActionTrigger.ON_TAP) continue;
                    if(v.getParent() != null) {
                        isAnyOnTapViewPresent = true;
                        break;
                    }
                }
                if(!isAnyOnTapViewPresent) {
                    // none present so track impressions of all views.
                    for(View v : allViews.keySet()) {
                        ViewUtils.trackImpression(allViews, v, this, progressConfig);
                    }
                } else {
                    // present so make the on-tap views visible.
                    for(Map.Entry<View, ActionTrigger> e : allViews.entrySet()){
                        View v = e.getKey();
                        ActionTrigger trigger = e.getValue();
                        if(trigger != ActionTrigger.ON_TAP) continue;
                        ViewUtils.setVisibility(v, View.VISIBLE);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            if (lastWidthMeasureSpec != widthMeasureSpec
                    || lastHeightMeasureSpec != heightMeasureSpec) {
                lastWidthMeasureSpec = widthMeasureSpec;
                lastHeightMeasureSpec = heightMeasureSpec;
                int w = MeasureSpec.getSize(widthMeasureSpec);
                int h = MeasureSpec.getSize(heightMeasureSpec);

                CustomLayout currentLayout = this.customLayout.layout;
                CustomLayout targetLayout;
                // Wider than tall selects landscape; a square or taller space selects portrait.
                if (w > h) {
                    targetLayout = this.settings.landscapeLayout;
                } else {
                    targetLayout = this.settings.portraitLayout;
                }

                // This is a reference comparison, so setLayout runs only when the chosen layout is
                // a different object.
                if(currentLayout != targetLayout) {
                    this.customLayout.setLayout(targetLayout);
                }

                // make the size of custom layout view conforms to the aspect ratio of the contents.
                CustomLayout layout = this.customLayout.layout;
                LayoutParams cParam;
                if(layout == null) {
                    // With no layout the view collapses to zero size.
                    cParam = new LayoutParams(0, 0);
                } else {
                    int layoutWidth = layout.width;
                    int layoutHeight = layout.height;
                    int videoWidth, videoHeight;
                    // Fits the layout inside w by h while keeping its aspect ratio, comparing
                    // cross-products to avoid a division. Example: 1080x1920 space with a
                    // 1920x1080 layout gives 1080*1080 < 1920*1920, so the size is 1080 by
                    // 1080*1080/1920 = 607.
                    if (w * layoutHeight < h * layoutWidth) {
                        videoWidth = w;
                        videoHeight = (w * layoutHeight) / layoutWidth;
                        cParam = new LayoutParams(videoWidth, videoHeight, Gravity.CENTER);
                    } else {
                        videoWidth = (h * layoutWidth) / layoutHeight;
                        videoHeight = h;
                        cParam = new LayoutParams(videoWidth, videoHeight, Gravity.CENTER);
                    }
                }
                this.customLayout.setLayoutParams(cParam);

                // Controls are rebuilt with each spec change so their params use the current
                // display info.
                this.setupControls();
            }
        } catch(Throwable t) {
            ErrorReporter.report(t);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Registers the view with its trigger and applies its params; whether it is added as a child
     * now depends on the trigger.
     */
    public void addActionView(
            final View view, final LayoutParams lp,
            final ActionTrigger trigger) {
        // Registration happens before any early return, so a view that is not attached is still
        // seen by onTap and clearTracking.
        this.viewActions.put(view, trigger);
        view.setLayoutParams(lp);
        // ALWAYS attaches at once. WITH_PROGRESS attaches only when a progress config exists and is
        // visible. Other triggers are only registered.
        switch(trigger) {
            case ALWAYS: {
                this.addView(view);
                break;
            }
            case WITH_PROGRESS: {
                ProgressConfig config = this.settings.progressConfig;
                // With no progress config, or one that is not visible, the view stays registered
                // but is never attached.
                if(config == null) return;
                if(!config.visible) return;
                this.addView(view);
                // An explicit visibility in the progress config overrides the attached view's
                // default.
                Integer visibility = this.settings.progressConfig.visibility;
                if(visibility != null) {
                    ViewUtils.setVisibility(view, visibility);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Positions a control from the display info and unit size, applies its alignment as gravity,
     * then hands it to addActionView.
     */
    public void addPositionedView(View view, Position position,
                                   Alignment alignment, ActionTrigger trigger) {
        DisplayInfo displayInfo = this.resources.getDisplayInfo();
        int unit = this.resources.getUnitSize();
        // The display info and unit size above are read before this update call.
        this.resources.update();
        FrameLayout.LayoutParams lp = ViewUtils.createLayoutParams(displayInfo, position, unit);
        ViewUtils.setGravity(lp, alignment);
        this.addActionView(view, lp, trigger);
    }

    public void clearCustomLayout() {
        // Removes only the custom layout view's children; viewActions and the controls are left as
        // they are.
        this.customLayout.removeAllViews();
    }

    public void clearTracking() {
        // Stops tracking the registered views but keeps their entries in viewActions.
        ViewUtils.stopTracking(this.viewActions.keySet());
    }
}
