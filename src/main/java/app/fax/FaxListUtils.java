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
        List<FaxItem> faxItems2 = new ArrayList<>();

        for (FaxItemEntry faxItem : faxItems) {
            FaxItem faxItem2 = new FaxItem();
            faxItem2.name = faxItem.name;
            faxItem2.number = faxItem.number;
            faxItem2.company = faxItem.company;
            faxItem2.remark = faxItem.remark;
            faxItem2.sku = faxItem.number;
            faxItem2.rate = new java.math.BigDecimal(faxItem.company);

            faxItems2.add(faxItem2);
        }

        return faxItems2;
    }

    // keeps the first item seen for each number
    public static <T extends IdentifiedItem> HashMap<String, T> indexByNumber(List<T> faxItems) {
        // A null number is a valid HashMap key, so items without a number collapse to one entry.
        HashMap<String, T> map = new HashMap<>();

        for (T faxItem : faxItems) {
            if (map.containsKey(faxItem.number) == false) {
                map.put(faxItem.number, faxItem);
            }
        }

        return map;
    }

    /**
     * Keeps input order, duplicates and null numbers. A null list throws.
     */
    public static List<String> extractNumbers(List<FaxItemEntry> faxItems) {
        List<String> numbers = new ArrayList<>();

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
