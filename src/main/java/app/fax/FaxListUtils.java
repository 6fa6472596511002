/*
 * Static helpers that turn server fax entries into FaxItem records, index items by number and pull
 * out number lists; each keeps input order and returns a new list or map, which is empty for empty
 * input.
 */
package app.fax;

import com.gartaza.faxlib.Api.FaxItemEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.store.IdentifiedItem;
import records.FaxItem;

public class FaxListUtils {
    /**
     * Copies name, number, company and remark; sku is the number and rate the company's credits.
     * Output order follows input order.
     */
    public static List<FaxItem> toFaxItems(List<FaxItemEntry> faxItems) {
        List<FaxItem> items = new ArrayList<>();

        for (FaxItemEntry faxItem : faxItems) {
            FaxItem item = new FaxItem();
            item.name = faxItem.name;
            item.number = faxItem.number;
            item.company = faxItem.company;
            item.remark = faxItem.remark;
            item.sku = faxItem.number;
            // The company string is parsed as a decimal, so a null or non-numeric company throws
            // and aborts the whole conversion; "12.50" becomes a rate of 12.50.
            item.rate = new java.math.BigDecimal(faxItem.company);

            items.add(item);
        }

        return items;
    }

    // keeps the first item seen for each number
    public static <T extends IdentifiedItem> HashMap<String, T> indexByNumber(List<T> faxItems) {
        HashMap<String, T> map = new HashMap<>();

        for (T faxItem : faxItems) {
            // A null number is allowed as a HashMap key, so it is also kept once, like any other
            // number.
            if (map.containsKey(faxItem.number) == false) {
                map.put(faxItem.number, faxItem);
            }
        }

        return map;
    }

    public static List<String> extractNumbers(List<FaxItemEntry> faxItems) {
        List<String> numbers = new ArrayList<>();

        // Duplicates and nulls are copied through unchanged, one number per entry, in input order.
        for (FaxItemEntry faxItem : faxItems) {
            numbers.add(faxItem.number);
        }

        return numbers;
    }

    public static List<String> extractNumbersFromItems(List<? extends IdentifiedItem> faxItems) {
        List<String> numbers = new ArrayList<>();

        for (IdentifiedItem faxItem : faxItems) {
            numbers.add(faxItem.number);
        }

        return numbers;
    }
}
