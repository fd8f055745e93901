/*
 * Immutable settings for showing an ad full screen. Beyond the fields the banner and video configs
 * share, it adds a play/pause control and, for each orientation, a custom layout and an image.
 * AdSelectionCriteria treats an ad as showable in the interstitial format only when the ad's
 * interstitialConfig is non-null.
 */
package com.elvovia.ad.internal.ad;

import com.elvovia.ad.internal.ad.custom_layout.CustomLayout;

public class InterstitialAdConfig {
    public final Orientation orientation;
    /**
     * Boxed, so null is possible besides true and false; unboxing a null throws
     * NullPointerException.
     */
    public final Boolean showControls;
    public final Boolean soundEnabled;
    public final ActionType actionType;
    public final ProgressConfig progressConfig;
    public final SkipConfig skipConfig;
    public final SoundConfig soundConfig;
    public final PlayPauseConfig playPauseConfig;
    public final SeekConfig seekConfig;
    /**
     * One layout and one image are kept for each orientation, so the pair matching the screen can
     * be chosen.
     */
    public final CustomLayout portraitLayout;
    public final CustomLayout landscapeLayout;
    public final AdResource portraitImage;
    public final AdResource landscapeImage;

    public InterstitialAdConfig(Orientation orientation, Boolean showControls,
            Boolean soundEnabled, ActionType actionType, ProgressConfig progressConfig,
            SkipConfig skipConfig, SoundConfig soundConfig, PlayPauseConfig playPauseConfig,
            SeekConfig seekConfig, CustomLayout portraitLayout, CustomLayout landscapeLayout,
            AdResource portraitImage, AdResource landscapeImage) {
        this.orientation = orientation;
        this.showControls = showControls;
        this.soundEnabled = soundEnabled;
        this.actionType = actionType;
        this.progressConfig = progressConfig;
        this.skipConfig = skipConfig;
        this.soundConfig = soundConfig;
        this.playPauseConfig = playPauseConfig;
        this.seekConfig = seekConfig;
        this.portraitLayout = portraitLayout;
        this.landscapeLayout = landscapeLayout;
        this.portraitImage = portraitImage;
        this.landscapeImage = landscapeImage;
    }
}
