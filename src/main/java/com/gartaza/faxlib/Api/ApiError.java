/*
 * One entry of the reply's errors array, filled by Gson from its code and message fields.
 */
package com.gartaza.faxlib.Api;

/**
 * One error the fax service answered with: its code and a message for the user.
 */
public class ApiError {
    public int code;
    public String message;
}
