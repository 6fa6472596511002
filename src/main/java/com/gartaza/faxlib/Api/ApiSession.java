package com.gartaza.faxlib.Api;

/**
 * ProgressView under the name PurchaseVerifier uses.
 */
public interface ApiSession extends ProgressView {
}
