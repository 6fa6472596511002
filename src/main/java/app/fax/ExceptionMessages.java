/*
 * Turns an exception into one user-facing message string, choosing by exception type; getMessage
 * is a plain alias of getErrorMessage.
 */
package app.fax;

import com.gartaza.faxlib.Api.ApiError;
import com.gartaza.faxlib.Api.ApiException;

import fax.app.ApiManager;

public class ExceptionMessages {
  public static String getErrorMessage(Exception e) {
    String message = "unknown exception";
    if (e != null) {
      if (e instanceof ApiException) {
        ApiException apiException = (ApiException) e;
        // The first API error's text wins; only an empty error list falls back to the exception's
        // own message, and then to the default.
        if (apiException.getErrors().size() > 0) {
          ApiError firstError = (ApiError) apiException.getErrors().get(0);
          message = firstError.message;
        } else if (apiException.getMessage() != null) {
          message = apiException.getMessage();
        }
      } else if (e instanceof java.net.UnknownHostException) {
        message = ApiManager.getInstance().getString(ResourceIds.networkUnavailable);
      } else {
        // May return null when the exception has no message; a null argument yields the default
        // text.
        message = e.getMessage();
      }
    }
    return message;
  }

  public static String getMessage(Exception e) {
    return getErrorMessage(e);
  }
}
