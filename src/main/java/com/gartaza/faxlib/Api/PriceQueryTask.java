/*
 * Posts a PriceQueryRequest to /prices on a background thread through ServerTask and keeps the
 * reply twice, as text and as a parsed PriceQueryResult.
 */
package com.gartaza.faxlib.Api;

import android.content.Context;

import com.google.gson.JsonElement;

public class PriceQueryTask extends ServerTask<PriceQueryRequest, PriceQueryResponse> {
    public PriceQueryTask(Context context, ProgressHandler progress) {
        super(context, progress);
    }

    @Override
    PriceQueryResponse call(PriceQueryRequest request) throws Exception {
        JsonElement data = ApiClient.post(context, "/prices", request);
        PriceQueryResponse response = new PriceQueryResponse();
        // toString renders the element back to JSON text for storing.
        response.json = data.toString();
        response.priceQueryResult = ApiClient.gson.fromJson(data, PriceQueryResult.class);
        return response;
    }
}
