/*
 * Single callback taking an ApiResponse that holds either data or an error.
 */
package com.gartaza.faxlib.Api;

/**
 * Receives the outcome of a call to the fax service, on the main thread.
 */
public interface ApiCallback<T> {
    void onResult(ApiResponse<T> response);
}
