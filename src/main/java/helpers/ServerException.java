/*
 * Wraps the list of error codes the fax service returned, so callers can branch on the first code.
 */
package helpers;

import com.gartaza.faxlib.Api.ApiError;
import com.gartaza.faxlib.Api.ApiException;

import java.util.List;

/**
 * The fax service answered with error codes; getCode is the first one (1000: this version must be
 * updated, 1001: a newer version is offered).
 */
public class ServerException extends ApiException {
    public ServerException(List<ApiError> errors) {
        super(errors);
    }

    public int getCode() {
        // Needs at least one error, since get(0) on an empty list throws
        // IndexOutOfBoundsException. Any later errors are ignored.
        return getErrors().get(0).code;
    }
}
