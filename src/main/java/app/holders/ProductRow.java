/*
 * Holds public title, price and description fields; concrete subclasses provide the layout and
 * bind them.
 */
package app.holders;

import android.widget.TextView;

import views.BaseViewHolder;

/**
 * A product row of the store's list: title, price and description.
 */
public abstract class ProductRow extends BaseViewHolder {
    public TextView title;
    public TextView price;
    public TextView description;
}
