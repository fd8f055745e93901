/*
 * Holds one failure as an ErrorCode, a message and an optional cause. The constructor taking only
 * a cause uses String.valueOf(cause) as the message, which is "null" for a null cause; the one
 * taking only a message leaves the cause null.
 */
package com.elvovia.ad.internal;

public class AdError {
    public final ErrorCode errorCode;
    public final String message;
    public final Throwable cause;

    public AdError(ErrorCode errorCode, String message, Throwable cause) {
        this.errorCode = errorCode;
        this.message = message;
        this.cause = cause;
    }

    public AdError(ErrorCode errorCode, String message) {
        this(errorCode, message, null);
    }

    public AdError(ErrorCode errorCode, Throwable cause) {
        this(errorCode, String.valueOf(cause), cause);
    }
}
