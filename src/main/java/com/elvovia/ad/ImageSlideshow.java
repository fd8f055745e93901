/*
 * Shows a slideshow's images one at a time in a FrameLayout. Each ImageView is created the first
 * time its slide comes up, and the task reschedules itself on the host's handler after
 * intervalMillis. It stops after the last image, or cycles forever when loop is set.
 */
package com.elvovia.ad;

import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elvovia.ad.internal.ad.AdResource;
import com.elvovia.ad.internal.ad.custom_layout.SlideshowConfig;

public class ImageSlideshow extends RepeatingTask {
    public final SlideshowHost slideshowParams;
    public final SlideshowConfig slideshowConfig;
    public final FrameLayout layout;

    public final ImageView[] imageViews;
    /**
     * Index of the next image to show. It stays at images.size() once a non-looping show has
     * ended.
     */
    public int currentIndex;

    public ImageSlideshow(
            final SlideshowHost slideshowParams,
            final SlideshowConfig slideshowConfig,
            final FrameLayout layout) {
        super();
        this.slideshowParams = slideshowParams;
        this.slideshowConfig = slideshowConfig;
        this.layout = layout;

        this.imageViews = new ImageView[slideshowConfig.images.size()];
        this.currentIndex = 0;
    }

    @Override
    public void show() {
        ImageView imageView = imageViews[currentIndex];
        // Views are cached in imageViews, so on later passes of a loop the existing view is reused
        // rather than created again.
        if (imageView == null && slideshowConfig.images.size() > currentIndex) {
            final AdResource imageSource = slideshowConfig.images.get(currentIndex);
            imageView = imageViews[currentIndex] =
                    slideshowParams.imageViewFactory.createImageView(
                            slideshowParams.context,
                            imageSource);
        }

        for (int i = 0; i < layout.getChildCount(); i++) {
            ViewUtils.hideView(layout.getChildAt(i));
        }
        // When looping the view is already there, hidden: it is moved on top and shown again.
        ViewUtils.removeFromParent(imageView);
        imageView.setVisibility(ImageView.VISIBLE);
        layout.addView(imageView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        currentIndex++;
        // wrap around when looping is enabled
        if (currentIndex >= slideshowConfig.images.size() && slideshowConfig.loop) {
            currentIndex = 0;
        }

        // Without looping the index ends at size, so no further post is made and the last image
        // stays visible.
        if (currentIndex < slideshowConfig.images.size()) {
            slideshowParams.handler.postDelayed(this, slideshowConfig.intervalMillis);
        }
    }
}
