/*
 * PriceQueryTask fills both fields from the same JSON element.
 */
package com.gartaza.faxlib.Api;

/**
 * The price document as the service sent it (json, for storing) and parsed.
 */
public class PriceQueryResponse {
    public String json;
    public PriceQueryResult priceQueryResult;
}
