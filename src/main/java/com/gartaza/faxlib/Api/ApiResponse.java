package com.gartaza.faxlib.Api;

/**
 * Either the data of a successful call or the exception that ended it.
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

    public boolean isSuccess() {
        return error == null;
    }

    public T getData() {
        return data;
    }

    public Exception getError() {
        return error;
    }
}
