/*
 * The timestamp stays a string; nothing here parses it.
 */
package com.gartaza.faxlib.Api;

/**
 * When the service cancelled the job (UTC "yyyy-MM-dd'T'HH:mm:ss'Z'").
 */
public class CancelResult {
    public String cancelledAt;
}
