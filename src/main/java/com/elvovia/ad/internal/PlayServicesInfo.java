/*
 * Reads the installed Google Play Services version from the package manager, and the display
 * metrics from the context's resources. getUnitSize is derived from getDisplayInfo, so both always
 * reflect the metrics at the time of the call.
 */
package com.elvovia.ad.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import com.elvovia.ad.internal.util.Result;

/** The installed Google Play Services and the display, as the SDK's ResourceProvider. */
public class PlayServicesInfo implements ResourceProvider {
    public final Context context;

    public PlayServicesInfo(Context context) {
        this.context = context;
    }

    public Result<Integer> getGooglePlayServicesVersion() {
        try {
            return Result.success(context.getPackageManager()
                    .getPackageInfo("com.google.android.gms", 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package becomes a failure Result with PLAY_SERVICES_NOT_FOUND instead of
            // an exception.
            return Result.failure(new AdError(ErrorCode.PLAY_SERVICES_NOT_FOUND, e));
        }
    }

    @Override
    public DisplayInfo getDisplayInfo() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new DisplayInfo(metrics.widthPixels, metrics.heightPixels, metrics.density);
    }

    @Override
    public int getUnitSize() {
        // 8 dp, so controls keep their size across densities.
        return Math.max(1, Math.round(8 * getDisplayInfo().density));
    }

    @Override
    public void update() {
        // Nothing is kept: every call reads the display afresh.
    }
}
