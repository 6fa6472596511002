/*
 * Binds a label-and-value row from detail_key_value_row. Once bindViews has run on the root, it
 * exposes the two text views as the public fields key and value.
 */
package q4;

import android.view.View;
import android.widget.TextView;

import com.gartaza.fax886.R;

import views.BaseViewHolder;

/**
 * A label and its value in the job details.
 */
public class KeyValueHolder extends BaseViewHolder {
    public TextView key;
    public TextView value;

    @Override
    protected int getLayoutId() {
        return R.layout.detail_key_value_row;
    }

    @Override
    protected void bindViews(View root) {
        key = root.findViewById(R.id.key_text);
        value = root.findViewById(R.id.value_text);
    }
}
