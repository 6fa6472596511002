/*
 * Each row binds its own views, reading from the shared rate table keyed by string and formatting
 * with the given format.
 */
package j4;

import java.text.DecimalFormat;
import java.util.HashMap;

import q4.FormattedViewHolder;
import r3.Rate;

/**
 * A row of FormattedListAdapter that binds itself, given the rate table and the per-page format.
 */
public interface FormattedItem {
    void bind(FormattedViewHolder holder, HashMap<String, Rate> rates, DecimalFormat format);
}
