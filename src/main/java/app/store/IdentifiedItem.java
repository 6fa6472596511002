/*
 * Plain data holder with public mutable fields; nothing here sets defaults, so each field stays
 * null until something fills it.
 */
package app.store;

import java.math.BigDecimal;
import java.util.List;

/**
 * A product of the store and its price entry: the sku, the numbers it covers and its credit rate,
 * with the entry's name, number, company and remark.
 */
public class IdentifiedItem {
    public String sku;
    public List<String> numbers;
    public BigDecimal rate;
    public String name;
    public String number;
    public String company;
    public String remark;
}
