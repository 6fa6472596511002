/*
 * Lets implementers receive price results through onPriceQueryResult: the inherited onResult
 * passes both arguments on unchanged, so only that method needs writing.
 */
package fax;

import com.gartaza.faxlib.Api.FaxNumbersResponse;

/**
 * fax.app.PriceQueryCallback under the name InAppActivity uses.
 */
public interface PriceQueryCallback extends fax.app.PriceQueryCallback {
    void onPriceQueryResult(Boolean success, FaxNumbersResponse document);

    @Override
    default void onResult(Boolean success, FaxNumbersResponse document) {
        onPriceQueryResult(success, document);
    }
}
