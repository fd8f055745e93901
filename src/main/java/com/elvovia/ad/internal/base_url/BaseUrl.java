/*
 * Holds one fixed base address as a final instance field.
 */
package com.elvovia.ad.internal.base_url;

/** Where ads are requested and beacons sent. */
public class BaseUrl {
    public final String url = "https://ad.adserver.example";
}
