package com.gartaza.faxlib.Api;

/**
 * The service's options for the user: the important notice and the redeem settings.
 */
public class FaxOptions extends ImportantNotice {
    public RedeemSettings redeem;
}
