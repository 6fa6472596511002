/*
 * Supplies ProductRow's layout through getLayoutId and assigns the title, price and description
 * fields it inherits from the views of that layout.
 */
package q4;

import android.view.View;

import app.holders.ProductRow;

import com.gartaza.fax886.R;

/**
 * The product row's layout (product_row) and views.
 */
public class FormattedViewHolder extends ProductRow {
    @Override
    protected int getLayoutId() {
        return R.layout.product_row;
    }

    @Override
    protected void bindViews(View root) {
        // These fields are declared in ProductRow; this class only assigns them.
        title = root.findViewById(R.id.product_title);
        price = root.findViewById(R.id.product_price);
        description = root.findViewById(R.id.product_description);
    }
}
