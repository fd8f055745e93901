/*
 * Bundles what a slideshow needs from its host view: a Context for making views, a Handler, and an
 * ImageViewFactory that turns an AdResource into the ImageView that shows it.
 */
package com.elvovia.ad;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;

import com.elvovia.ad.internal.ad.AdResource;

/** What a slideshow needs from the view that shows it. */
public class SlideshowHost {
    public interface ImageViewFactory {
        ImageView createImageView(Context context, AdResource resource);
    }

    public final Context context;
    public final Handler handler;
    public final ImageViewFactory imageViewFactory;

    public SlideshowHost(Context context, Handler handler, ImageViewFactory imageViewFactory) {
        this.context = context;
        this.handler = handler;
        this.imageViewFactory = imageViewFactory;
    }
}
