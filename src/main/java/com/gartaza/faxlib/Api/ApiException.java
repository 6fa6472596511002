/*
 * Carries either a plain message with an empty error list, or the service's error list with the
 * first error's message as its own.
 */
package com.gartaza.faxlib.Api;

import java.util.ArrayList;
import java.util.List;

/**
 * A call the fax service refused (see helpers.ServerException) or answered with no readable reply.
 */
public class ApiException extends Exception {
    final List<ApiError> errors;

    public ApiException(String message) {
        super(message);
        this.errors = new ArrayList<>();
    }

    public ApiException(List<ApiError> errors) {
        // The list must not be empty: get(0) throws IndexOutOfBoundsException otherwise.
        super(errors.get(0).message);
        this.errors = errors;
    }

    public List<ApiError> getErrors() {
        return errors;
    }
}
