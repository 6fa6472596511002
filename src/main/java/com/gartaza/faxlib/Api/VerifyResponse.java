/*
 * VerifyTask parses the /purchase/verify reply into this with Gson, matching JSON keys to field
 * names.
 */
package com.gartaza.faxlib.Api;

import java.util.List;

/**
 * A verdict per purchase, in the order sent; the account after the verified purchases' credits
 * were added; a message for the user.
 */
public class VerifyResponse {
    public List<VerifyItem> items;
    public UserInfo account;
    public String message;
}
