/*
 * A Result of Void whose value is always null, so only isSuccess and error carry meaning. Its
 * constructor is private, so only the factories below make instances.
 */
package com.elvovia.ad.internal.util;

import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.ErrorCode;

/** A result that carries no value. */
public class SimpleResult extends Result<Void> {
    private SimpleResult(boolean isSuccess, AdError error) {
        super(isSuccess, null, error);
    }

    public static SimpleResult success() {
        return new SimpleResult(true, null);
    }

    public static SimpleResult failure(AdError error) {
        return new SimpleResult(false, error);
    }

    /**
     * Wraps a bare code in an AdError whose message is the code's name; for example, STORAGE_ERROR
     * gives the message "STORAGE_ERROR".
     */
    public static SimpleResult failure(ErrorCode errorCode) {
        return failure(new AdError(errorCode, errorCode.name()));
    }
}
