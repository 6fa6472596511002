/*
 * Adapts the price-query callback to a typed one: the inherited onResult casts the document to T
 * unchecked and forwards it, so implementers write only onResponse.
 */
package common;

import com.gartaza.faxlib.Api.FaxNumbersResponse;

import fax.app.PriceQueryCallback;

/**
 * PriceQueryCallback under the name ActivityHistoryDetails uses; T is the price document.
 */
public interface ResponseCallback<T extends FaxNumbersResponse> extends PriceQueryCallback {
    void onResponse(Boolean success, T document);

    @SuppressWarnings("unchecked")
    @Override
    default void onResult(Boolean success, FaxNumbersResponse document) {
        onResponse(success, (T) document);
    }
}
