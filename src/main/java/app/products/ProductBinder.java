package app.products;

import java.text.DecimalFormat;
import java.util.HashMap;

import app.holders.ProductRow;
import app.store.IdentifiedItem;
import j4.FormattedItem;
import q4.FormattedViewHolder;

/**
 * A store product as a FormattedListAdapter row; bind is FormattedItem's name for bindPrices.
 */
public interface ProductBinder extends FormattedItem {
    void bindPrices(ProductRow row, HashMap<String, IdentifiedItem> rates, DecimalFormat perPageFormat);

    @Override
    @SuppressWarnings("unchecked")
    default void bind(FormattedViewHolder holder, HashMap<String, ? extends IdentifiedItem> rates, DecimalFormat format) {
        bindPrices(holder, (HashMap<String, IdentifiedItem>) rates, format);
    }
}
