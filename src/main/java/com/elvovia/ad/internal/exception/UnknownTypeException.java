/*
 * Checked exception that carries an ErrorCode and the number that matched nothing.
 */
package com.elvovia.ad.internal.exception;

import com.elvovia.ad.internal.ErrorCode;

/** A number that names no constant of the enum it should select. */
public class UnknownTypeException extends Exception {
    public final ErrorCode errorCode;
    public final int value;

    public UnknownTypeException(ErrorCode errorCode, int value) {
        // The message is the code's string form, a colon and a space, then the value.
        super(errorCode + ": " + value);
        this.errorCode = errorCode;
        this.value = value;
    }
}
