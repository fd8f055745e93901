/*
 * An immutable snapshot of the display's pixel size and density; PlayServicesInfo makes a new one
 * on every call.
 */
package com.elvovia.ad.internal;

/** The display's size in pixels and its density. */
public class DisplayInfo {
    public final int widthPixels;
    public final int heightPixels;
    public final float density;

    public DisplayInfo(int widthPixels, int heightPixels, float density) {
        this.widthPixels = widthPixels;
        this.heightPixels = heightPixels;
        this.density = density;
    }
}
