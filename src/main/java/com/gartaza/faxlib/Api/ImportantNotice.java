/*
 * Gson fills these fields; a missing visible field reads as false.
 */
package com.gartaza.faxlib.Api;

/**
 * The service's important notice: shown while visible, a page at url; hash tells one notice from
 * the next.
 */
public class ImportantNotice {
    public boolean visible;
    public String hash;
    public String url;
}
