/*
 * Gson serializes this request body for PriceQueryTask, which posts it to the service's /prices
 * path.
 */
package com.gartaza.faxlib.Api;

/**
 * Asks for the price document; version is the one stored ("" for none).
 */
public class PriceQueryRequest {
    public String accountId;
    public String version;

    public PriceQueryRequest(String accountId, String version) {
        this.accountId = accountId;
        this.version = version;
    }
}
