/*
 * Holds a result and an optional error; success depends only on whether error is null.
 */
package com.gartaza.faxlib.Api;

/**
 * The data of a successful call, or the exception that ended it; a result built over a failure
 * (e.g. false) carries both. isSuccess tells which.
 */
public class ApiResponse<T> {
    final T data;
    final Exception error;

    public ApiResponse(T data) {
        this.data = data;
        this.error = null;
    }

    public ApiResponse(Exception error) {
        this.data = null;
        this.error = error;
    }

    /** A result that also carries the error that led to it. */
    public ApiResponse(T data, Exception error) {
        // Example: new ApiResponse<>(false, e) reports isSuccess() false while getData() still
        // returns false.
        this.data = data;
        this.error = error;
    }

    public boolean isSuccess() {
        // Data is not checked, so null data with no error still counts as a success.
        return error == null;
    }

    public T getData() {
        return data;
    }

    /**
     * isSuccessful and getResult are plain aliases of isSuccess and getData.
     */
    public boolean isSuccessful() {
        return isSuccess();
    }

    public T getResult() {
        return getData();
    }

    public Exception getError() {
        return error;
    }
}
