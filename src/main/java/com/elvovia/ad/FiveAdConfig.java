/*
 * Holds the app id given at construction; it has no other settings.
 */
package com.elvovia.ad;

/** The app's settings for the SDK. */
public class FiveAdConfig {
    public final String appId;

    public FiveAdConfig(String appId) {
        this.appId = appId;
    }
}
