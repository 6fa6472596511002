package app.holders;

import android.view.View;
import android.widget.TextView;

import com.gartaza.fax886.R;

import views.BaseViewHolder;

/**
 * A product row of the credit store: title, price and description.
 */
public class ProductRow extends BaseViewHolder {
    public TextView title;
    public TextView price;
    public TextView description;

    @Override
    protected int getLayoutId() {
        return R.layout.product_row;
    }

    @Override
    protected void bindViews(View root) {
        title = root.findViewById(R.id.productTitle);
        price = root.findViewById(R.id.productPrice);
        description = root.findViewById(R.id.productDescription);
    }
}
