/*
 * View holder for a section header row. bindViews finds the title, the count text and an action
 * view for the adapter to fill and wire up.
 */
package holders;

import android.view.View;
import android.widget.TextView;

import com.gartaza.fax886.R;

import views.BaseViewHolder;

/**
 * A section header of the compose list: title, count and a clear-all action.
 */
public class HeaderHolder extends BaseViewHolder {
    public TextView titleView;
    public TextView countView;
    public View actionView;

    @Override
    protected int getLayoutId() {
        return R.layout.row_header;
    }

    @Override
    protected void bindViews(View root) {
        titleView = root.findViewById(R.id.titleView);
        countView = root.findViewById(R.id.countView);
        // Typed as a plain View, so any clickable view may carry this id in the layout.
        actionView = root.findViewById(R.id.actionView);
    }
}
