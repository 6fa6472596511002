/*
 * One entry of VerifyResponse.items, filled by Gson field name.
 */
package com.gartaza.faxlib.Api;

/**
 * The service's verdict on one purchase, by its order id.
 */
public class VerifyItem {
    public String orderId;
    public boolean valid;
}
