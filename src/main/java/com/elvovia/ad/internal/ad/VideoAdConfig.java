/*
 * Immutable settings for showing an ad as video, with the same fields as the banner config:
 * orientation, two boxed flags, a layout mode, an action type and one config per control.
 * AdSelectionCriteria counts an ad for the video format only when its videoConfig is non-null.
 */
package com.elvovia.ad.internal.ad;

public class VideoAdConfig {
    public final Orientation orientation;
    /**
     * Boxed, so null is possible; unboxing a null throws NullPointerException.
     */
    public final Boolean showControls;
    public final Boolean soundEnabled;
    public final LayoutMode layoutMode;
    public final ActionType actionType;
    public final ProgressConfig progressConfig;
    public final SkipConfig skipConfig;
    public final SoundConfig soundConfig;
    public final SeekConfig seekConfig;

    public VideoAdConfig(Orientation orientation, Boolean showControls, Boolean soundEnabled,
            LayoutMode layoutMode, ActionType actionType, ProgressConfig progressConfig,
            SkipConfig skipConfig, SoundConfig soundConfig, SeekConfig seekConfig) {
        this.orientation = orientation;
        this.showControls = showControls;
        this.soundEnabled = soundEnabled;
        this.layoutMode = layoutMode;
        this.actionType = actionType;
        this.progressConfig = progressConfig;
        this.skipConfig = skipConfig;
        this.soundConfig = soundConfig;
        this.seekConfig = seekConfig;
    }
}
