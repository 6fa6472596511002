/*
 * Gson fills it from the delete call's data element: the new account and its session.
 */
package com.gartaza.faxlib.Api;

/**
 * What deleting the account leaves: a fresh account for the device, and its session token.
 */
public class DeleteAccountResult {
    public UserInfo account;
    public String session;
}
