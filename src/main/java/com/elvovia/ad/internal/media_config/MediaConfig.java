/*
 * Holds two server settings as given: whether ads are enabled, and the ids of media shown in
 * WebViews. Both are set once in the constructor.
 */
package com.elvovia.ad.internal.media_config;

import java.util.List;

/** What the server says about this app: ads on or off, and the media shown in WebViews. */
public class MediaConfig {
    public final boolean adEnabled;
    public final List<String> webViewMediaIds;

    public MediaConfig(boolean adEnabled, List<String> webViewMediaIds) {
        this.adEnabled = adEnabled;
        this.webViewMediaIds = webViewMediaIds;
    }
}
