/*
 * Makes a TextureView whose drawing surface is handed to a PlayerController. When the texture
 * becomes available, a Surface wrapping it goes to controller.setSurface, and when the texture is
 * destroyed the controller gets null. attach stores this view in a CustomLayoutView's renderer
 * field so that layout can place it.
 */
package com.elvovia.ad;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

/** The movie's view: a TextureView whose surface goes to the player. */
public class Renderer extends TextureView {
    public final PlayerController controller;

    public Renderer(Context context, final PlayerController controller) {
        super(context);
        this.controller = controller;
        setSurfaceTextureListener(new SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                // A new Surface is made each time a texture becomes available, so a texture
                // recreated after destruction reaches the player again.
                controller.setSurface(new Surface(texture));
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                // The player must not draw into a released texture.
                controller.setSurface(null);
                // Returning true lets the TextureView release the SurfaceTexture itself once this
                // callback returns.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
    }

    /** Hands this movie view to the layout that places it. */
    public void attach(CustomLayoutView view) {
        view.renderer = this;
    }
}
