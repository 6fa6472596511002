/*
 * Binds the status row of the job details: a status text, a detail text, an info icon, a retry
 * icon, and errorRow. All five are looked up once from the root and kept in public fields.
 */
package q4;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartaza.fax886.R;

import views.BaseViewHolder;

/**
 * The status row of the job details.
 */
public class StatusHolder extends BaseViewHolder {
    /**
     * Typed as View rather than as a widget, so only View methods are available on it without a
     * cast.
     */
    public View errorRow;
    public TextView statusText;
    public TextView detailText;
    public ImageView infoIcon;
    public ImageView retryIcon;

    @Override
    protected int getLayoutId() {
        return R.layout.detail_status_row;
    }

    @Override
    protected void bindViews(View root) {
        errorRow = root.findViewById(R.id.error_row);
        statusText = root.findViewById(R.id.status_text);
        detailText = root.findViewById(R.id.detail_text);
        infoIcon = root.findViewById(R.id.info_icon);
        retryIcon = root.findViewById(R.id.retry_icon);
    }
}
