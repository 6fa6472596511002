/*
 * Binds the centred row from its own layout and exposes a single label view. It has the same shape
 * as ButtonHolder and differs only in the layout it names.
 */
package q4;

import android.view.View;
import android.widget.TextView;

import com.gartaza.fax886.R;

import views.BaseViewHolder;

/**
 * The centred cancel button or cancelled label of the job details.
 */
public class CenterButtonHolder extends BaseViewHolder {
    public TextView labelView;

    @Override
    protected int getLayoutId() {
        return R.layout.detail_center_button_row;
    }

    @Override
    protected void bindViews(View root) {
        // Same view id as ButtonHolder's label, but looked up in this holder's own layout.
        labelView = root.findViewById(R.id.button_label);
    }
}
