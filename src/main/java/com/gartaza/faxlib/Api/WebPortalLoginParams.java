/*
 * Body that WebPortalLoginTask posts to /portal/link; the one-argument constructor leaves page
 * null.
 */
package com.gartaza.faxlib.Api;

/**
 * Asks for a login link to the web portal; page names the portal page to open (null: its start).
 */
public class WebPortalLoginParams {
    public String token;
    public String page;

    public WebPortalLoginParams(String token) {
        this.token = token;
    }

    public WebPortalLoginParams(String token, String page) {
        this.token = token;
        this.page = page;
    }
}
