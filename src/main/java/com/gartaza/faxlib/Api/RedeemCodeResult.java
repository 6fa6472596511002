/*
 * RedeemCodeTask parses the /redeem reply into this with Gson.
 */
package com.gartaza.faxlib.Api;

/**
 * The account with the code's credits added.
 */
public class RedeemCodeResult {
    public UserInfo account;
}
