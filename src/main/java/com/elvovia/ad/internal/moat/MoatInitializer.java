/*
 * Writes one debug line under Logger.TAG. The line shows the config's adEnabled flag, or the word
 * "none" when the config is null, so a null config is accepted.
 */
package com.elvovia.ad.internal.moat;

import android.util.Log;

import android.content.Context;

import com.elvovia.ad.Logger;
import com.elvovia.ad.internal.media_config.MediaConfig;

/**
 * A stand-in: it would start the Moat measurement SDK, which this build does not have, so it only
 * logs what it is given.
 */
public class MoatInitializer {
    public static void initialize(Context context, MediaConfig mediaConfig) {
        Log.d(Logger.TAG, "Moat stand-in: media config "
                + (mediaConfig == null ? "none" : "adEnabled=" + mediaConfig.adEnabled));
    }
}
