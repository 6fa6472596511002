/*
 * Binds a document row's progress bar, check mark, name, size and thumbnail from its layout into
 * public fields. Each lookup runs once, when bindViews gets the root, so code that shows the row
 * reads these fields instead of searching the view again.
 */
package q4;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartaza.fax886.R;

import views.BaseViewHolder;

/**
 * A document of a job in the job details.
 */
public class DocumentHolder extends BaseViewHolder {
    public ProgressBar progress;
    public ImageView checkmark;
    public TextView nameText;
    public TextView sizeText;
    public ImageView thumbnail;

    @Override
    protected int getLayoutId() {
        return R.layout.detail_document_row;
    }

    @Override
    protected void bindViews(View root) {
        // Each field stays null when its id is missing from detail_document_row.
        progress = root.findViewById(R.id.document_progress);
        checkmark = root.findViewById(R.id.document_checkmark);
        nameText = root.findViewById(R.id.document_name);
        sizeText = root.findViewById(R.id.document_size);
        thumbnail = root.findViewById(R.id.document_thumbnail);
    }
}
