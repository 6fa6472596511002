/*
 * Gson fills one price row by field name; getRate returns the BigDecimal rate, which keeps decimal
 * prices exact.
 */
package com.gartaza.faxlib.Api;

import java.math.BigDecimal;

/**
 * One row of the price table: the rate per page for fax numbers starting with prefix (digits
 * with the country code, e.g. "1800"), in the country countryCode.
 */
public class PhoneNumberInfo {
    public String prefix;
    public String countryCode;
    public BigDecimal rate;

    public BigDecimal getRate() {
        return rate;
    }
}
