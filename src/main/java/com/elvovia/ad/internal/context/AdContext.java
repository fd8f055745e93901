/*
 * Immutable request context: slot ID, ad format and two further booleans, set once at
 * construction.
 */
package com.elvovia.ad.internal.context;

import com.elvovia.ad.FiveAdFormat;

/** The slot and format an ad is asked for. */
public class AdContext {
    public final String slotId;
    /**
     * Decides which per-format config AdSelectionCriteria requires of an ad.
     */
    public final FiveAdFormat format;
    public final boolean a;
    public final boolean b;

    public AdContext(String slotId, FiveAdFormat format, boolean a, boolean b) {
        this.slotId = slotId;
        this.format = format;
        this.a = a;
        this.b = b;
    }
}
