/*
 * Binds a section header row from detail_header_row into two public text fields, the section title
 * and its count, looked up once from the root.
 */
package q4;

import android.view.View;
import android.widget.TextView;

import com.gartaza.fax886.R;

import views.BaseViewHolder;

/**
 * A section header of the job details.
 */
public class HeaderHolder extends BaseViewHolder {
    public TextView title;
    public TextView count;

    @Override
    protected int getLayoutId() {
        return R.layout.detail_header_row;
    }

    @Override
    protected void bindViews(View root) {
        // title and count are separate views, so the count can be set apart from the title.
        title = root.findViewById(R.id.header_title);
        count = root.findViewById(R.id.header_count);
    }
}
