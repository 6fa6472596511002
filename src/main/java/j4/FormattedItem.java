package j4;

import java.text.DecimalFormat;
import java.util.HashMap;

import app.store.IdentifiedItem;
import q4.FormattedViewHolder;

/**
 * A row of FormattedListAdapter: binds itself to the row's views with the rates by number and the
 * shared price format (either may be null).
 */
public interface FormattedItem {
    void bind(FormattedViewHolder holder, HashMap<String, ? extends IdentifiedItem> rates, DecimalFormat format);
}
