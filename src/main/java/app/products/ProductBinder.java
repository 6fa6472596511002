/*
 * Adapts the generic FormattedItem.bind call to a product-specific bindPrices: implementers write
 * only bindPrices, and bind forwards the holder as the row and the rate map as a map of
 * IdentifiedItem.
 */
package app.products;

import java.text.DecimalFormat;
import java.util.HashMap;

import app.holders.ProductRow;
import app.store.IdentifiedItem;
import j4.FormattedItem;
import q4.FormattedViewHolder;
import r3.Rate;

/**
 * A product that binds its row; bind is FormattedItem's name for bindPrices.
 */
public interface ProductBinder extends FormattedItem {
    void bindPrices(ProductRow row, HashMap<String, IdentifiedItem> rates, DecimalFormat perPageFormat);

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    default void bind(FormattedViewHolder holder, HashMap<String, Rate> rates, DecimalFormat format) {
        // The raw cast hands over the same map object; its entries are not converted or checked
        // here.
        bindPrices(holder, (HashMap) rates, format);
    }
}
