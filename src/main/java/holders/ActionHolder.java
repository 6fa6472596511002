/*
 * View holder for an action row of the compose list. It names the row layout and finds its label
 * view.
 */
package holders;

import android.view.View;
import android.widget.TextView;

import com.gartaza.fax886.R;

import views.BaseViewHolder;

/**
 * An action row of the compose list (add document, add recipient, import CSV): its label.
 */
public class ActionHolder extends BaseViewHolder {
    public TextView labelView;

    @Override
    protected int getLayoutId() {
        return R.layout.row_action;
    }

    @Override
    protected void bindViews(View root) {
        // Stays null if the layout has no view with this id.
        labelView = root.findViewById(R.id.labelView);
    }
}
