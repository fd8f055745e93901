/*
 * Builds an ImageView that shows a resource's file, found through AdStorage's cache entry.
 */
package com.elvovia.ad.internal.cache;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.elvovia.ad.Logger;
import com.elvovia.ad.internal.ad.AdResource;
import com.elvovia.ad.internal.storage.AdStorage;

/** The one image loader: an ImageView of a resource's cached file. */
public class CacheHelper {
    public final Logger logger;
    public final AdStorage adStorage;

    public CacheHelper(Logger logger, AdStorage adStorage) {
        this.logger = logger;
        this.adStorage = adStorage;
    }

    public ImageView loadImage(Context context, AdResource resource) {
        ImageView view = new ImageView(context);
        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded,
        // which leaves the view with no image instead of failing.
        view.setImageBitmap(
                BitmapFactory.decodeFile(adStorage.getCacheEntry(resource).getLocalPath()));
        return view;
    }
}
