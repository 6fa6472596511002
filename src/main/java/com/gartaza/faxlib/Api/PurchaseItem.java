/*
 * One entry of VerifyRequest.items; the service receives the store's purchase JSON and signature
 * exactly as passed to the constructor.
 */
package com.gartaza.faxlib.Api;

/**
 * A store purchase to verify: its type ("inapp"), the store's purchase JSON and signature.
 */
public class PurchaseItem {
    public String type;
    public String originalJson;
    public String signature;

    public PurchaseItem(String type, String originalJson, String signature) {
        this.type = type;
        this.originalJson = originalJson;
        this.signature = signature;
    }
}
