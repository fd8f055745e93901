/*
 * Supplies the display size, its density and the pixel size of one Position unit, from which
 * control sizes are computed.
 */
package com.elvovia.ad.internal;

/** The display facts that controls are sized from. */
public interface ResourceProvider {
    DisplayInfo getDisplayInfo();

    /** Pixels of one Position unit. */
    int getUnitSize();

    /** Reads the display again. */
    void update();
}
