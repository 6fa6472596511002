/*
 * Gson fills the credit fields by name; BigDecimal keeps fractional credits exact, and JsonParcel
 * lets a quota travel in an Intent or Bundle.
 */
package com.gartaza.faxlib.Api;

import android.os.Parcelable;

import java.math.BigDecimal;

/**
 * The user's credits: paid credits, free credits, and the credit type ("M": a monthly quota).
 */
public class Quota extends JsonParcel {
    public BigDecimal credits;
    public BigDecimal freeCredits;
    public String creditType;

    public static final Parcelable.Creator<Quota> CREATOR = creator(Quota.class);
}
