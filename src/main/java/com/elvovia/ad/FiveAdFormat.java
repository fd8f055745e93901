/*
 * Lists the four formats with the fixed numbers 1 to 4 and looks a format up by its number.
 */
package com.elvovia.ad;

/** The ad formats; value is the number ad pages send as "af". */
public enum FiveAdFormat {
    BANNER(1),
    VIDEO(2),
    INTERSTITIAL(3),
    NATIVE(4);

    public final int value;

    FiveAdFormat(int value) {
        this.value = value;
    }

    /** Null when no format has that value. */
    public static FiveAdFormat get(int value) {
        // A linear search over the constants: for example, 3 gives INTERSTITIAL and 0 gives null.
        for (FiveAdFormat format : values()) {
            if (format.value == value) {
                return format;
            }
        }
        return null;
    }
}
