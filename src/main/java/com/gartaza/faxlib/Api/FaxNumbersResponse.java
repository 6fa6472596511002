/*
 * Price document made Parcelable through JsonParcel; Gson leaves a list null when the reply omits
 * it, as a notModified answer does, so check notModified before reading the lists.
 */
package com.gartaza.faxlib.Api;

import android.os.Parcelable;

import java.util.List;

/**
 * The price document: rates per number prefix (entries), per country (prices), the credit
 * products (numbers) and the document's version. notModified answers a query that sent the
 * current version; such an answer carries no lists.
 */
public class FaxNumbersResponse extends JsonParcel {
    public List<PhoneNumberInfo> entries;
    public List<Country> prices;
    public List<FaxItemEntry> numbers;
    public String version;
    public boolean notModified;

    /**
     * Android finds a Parcelable's creator by the static field name CREATOR.
     */
    public static final Parcelable.Creator<FaxNumbersResponse> CREATOR = creator(FaxNumbersResponse.class);
}
