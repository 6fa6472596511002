/*
 * Adds redeem settings and the limited flag to the notice fields, all filled by Gson from the
 * status reply's options.
 */
package com.gartaza.faxlib.Api;

/**
 * The service's options for the user: the important notice, the redeem settings, and whether the
 * service is limited here (then the app offers no monthly plan and no FAQ; ApiManager.getServerConfig).
 */
public class FaxOptions extends ImportantNotice {
    public RedeemSettings redeem;
    public boolean limited;
}
