/*
 * Gson fills both fields by name from the service's JSON.
 */
package com.gartaza.faxlib.Api;

/**
 * Whether the user may redeem a code now; message says why not.
 */
public class RedeemSettings {
    public boolean enabled;
    public String message;
}
