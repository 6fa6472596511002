/*
 * WebPortalLoginTask parses the /portal/link reply into this.
 */
package com.gartaza.faxlib.Api;

/**
 * A login link to the web portal that works once.
 */
public class WebPortalLoginResult {
    public String url;
}
