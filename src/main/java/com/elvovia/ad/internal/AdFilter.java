/*
 * Tells whether a cached ad may still be used: isValid is true only while now is before the ad's
 * expireAt, so an ad expiring at that exact instant is already invalid.
 */
package com.elvovia.ad.internal;

import com.elvovia.ad.FiveAdConfig;
import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.system.DeviceInfo;

/** Decides which cached ads may still be used. */
public class AdFilter {
    public final DeviceInfo deviceInfo;
    public final FiveAdConfig config;

    public AdFilter(DeviceInfo deviceInfo, FiveAdConfig config) {
        this.deviceInfo = deviceInfo;
        this.config = config;
    }

    public boolean isValid(Ad ad, long now) {
        return now < ad.expireAt;
    }
}
