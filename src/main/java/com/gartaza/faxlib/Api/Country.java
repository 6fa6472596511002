/*
 * Price-table row filled from JSON and made Parcelable through JsonParcel; the rate is a
 * BigDecimal, so no rounding happens on parse.
 */
package com.gartaza.faxlib.Api;

import android.os.Parcelable;

import java.math.BigDecimal;

/**
 * A country of the price table: ISO code, dial prefix ("+886"), name and rate per page. flagResId
 * is the flag drawable the app picks; the service does not send it.
 */
public class Country extends JsonParcel {
    public String countryCode;
    public String prefix;
    public String name;
    public BigDecimal rate;
    public int flagResId;

    /**
     * Android finds a Parcelable's creator by the static field name CREATOR, so this field must
     * keep that name.
     */
    public static final Parcelable.Creator<Country> CREATOR = creator(Country.class);
}
