package q4;

import app.holders.ProductRow;

/**
 * ProductRow under the name FormattedListAdapter uses.
 */
public class FormattedViewHolder extends ProductRow {
}
