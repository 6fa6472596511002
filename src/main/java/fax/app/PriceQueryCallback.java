/*
 * Callback through which a price query reports whether it worked, along with the returned
 * document.
 */
package fax.app;

import com.gartaza.faxlib.Api.FaxNumbersResponse;

/**
 * The outcome of PriceQueryHelper.queryPrice: success and the price document (null on failure).
 */
public interface PriceQueryCallback {
    void onResult(Boolean success, FaxNumbersResponse document);
}
