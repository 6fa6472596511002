package q4;

import android.view.View;
import android.widget.TextView;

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
        title = (TextView) root.findViewById(R.id.product_title);
        price = (TextView) root.findViewById(R.id.product_price);
        description = (TextView) root.findViewById(R.id.product_description);
    }
}
