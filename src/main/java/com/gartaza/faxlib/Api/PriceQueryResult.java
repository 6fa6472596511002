package com.gartaza.faxlib.Api;

/**
 * FaxNumbersResponse under the name PriceQueryHelper uses.
 */
public class PriceQueryResult extends FaxNumbersResponse {
}
