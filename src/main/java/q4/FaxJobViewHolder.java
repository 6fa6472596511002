/*
 * Binds one row of the fax job list: a thumbnail, a status icon, and four text views for pages,
 * status, date and summary, all looked up from the root in bindViews. The public position field is
 * not set here; the code that binds the row writes it.
 */
package q4;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartaza.fax886.R;

import views.BaseViewHolder;

/**
 * A row of the fax job list.
 */
public class FaxJobViewHolder extends BaseViewHolder {
    /** The list position this row was last bound to. */
    public int position;
    public ImageView thumbnail;
    public ImageView statusIcon;
    public TextView pagesView;
    public TextView statusView;
    public TextView dateView;
    public TextView summaryView;

    @Override
    protected int getLayoutId() {
        return R.layout.fax_job_row;
    }

    @Override
    protected void bindViews(View root) {
        // Unlike the detail rows, these ids carry no row prefix, and all of them must be present
        // in fax_job_row.
        thumbnail = root.findViewById(R.id.thumbnail);
        statusIcon = root.findViewById(R.id.status_icon);
        pagesView = root.findViewById(R.id.pages_view);
        statusView = root.findViewById(R.id.status_view);
        dateView = root.findViewById(R.id.date_view);
        summaryView = root.findViewById(R.id.summary_view);
    }
}
