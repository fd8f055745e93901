/*
 * Either a success with a value and a null error, or a failure with an AdError and a null value;
 * isSuccess tells which. The fields are final, so a Result never changes after it is made.
 */
package com.elvovia.ad.internal.util;

import com.elvovia.ad.internal.AdError;

/** A value, or the error that kept it from being made. */
public class Result<T> {
    public final boolean isSuccess;
    public final T value;
    public final AdError error;

    /**
     * Protected so that SimpleResult can reuse it while other code goes through the factories.
     */
    protected Result(boolean isSuccess, T value, AdError error) {
        this.isSuccess = isSuccess;
        this.value = value;
        this.error = error;
    }

    public static <T> Result<T> success(T value) {
        return new Result<>(true, value, null);
    }

    public static <T> Result<T> failure(AdError error) {
        return new Result<>(false, null, error);
    }
}
