package com.elvovia.ad.internal;

import android.content.Context;

import com.elvovia.ad.internal.util.Result;

/** The installed Google Play Services and the display, as the SDK's ResourceProvider. */
public class PlayServicesInfo implements ResourceProvider {
    public final Context context;

    public PlayServicesInfo(Context context) {
        this.context = context;
    }

    public Result<Integer> getGooglePlayServicesVersion() {
        throw new UnsupportedOperationException("TODO");
    }

    @Override
    public DisplayInfo getDisplayInfo() {
        throw new UnsupportedOperationException("TODO");
    }

    @Override
    public int getUnitSize() {
        throw new UnsupportedOperationException("TODO");
    }

    @Override
    public void update() {
        throw new UnsupportedOperationException("TODO");
    }
}
