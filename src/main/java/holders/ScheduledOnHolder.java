/*
 * View holder for the scheduled-on row. bindViews finds the title text and the text that shows the
 * chosen date.
 */
package holders;

import android.view.View;
import android.widget.TextView;

import com.gartaza.fax886.R;

import views.BaseViewHolder;

/**
 * The scheduled-on row of the compose list: title and the date set.
 */
public class ScheduledOnHolder extends BaseViewHolder {
    public TextView titleView;
    public TextView valueView;

    @Override
    protected int getLayoutId() {
        return R.layout.row_scheduled_on;
    }

    @Override
    protected void bindViews(View root) {
        titleView = root.findViewById(R.id.titleView);
        // Stays null if the layout has no view with this id.
        valueView = root.findViewById(R.id.valueView);
    }
}
