/*
 * Binds the action button row. getLayoutId names its layout, and bindViews looks up its one view,
 * the label, from the given root.
 */
package q4;

import android.view.View;
import android.widget.TextView;

import com.gartaza.fax886.R;

import views.BaseViewHolder;

/**
 * An action button of the job details.
 */
public class ButtonHolder extends BaseViewHolder {
    public TextView labelView;

    @Override
    protected int getLayoutId() {
        return R.layout.detail_button_row;
    }

    @Override
    protected void bindViews(View root) {
        // The button_label id is shared with CenterButtonHolder; each holder looks it up in its
        // own layout.
        labelView = root.findViewById(R.id.button_label);
    }
}
