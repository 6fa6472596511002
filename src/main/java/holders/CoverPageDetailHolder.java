/*
 * View holder for the cover page details row. It names the row layout, and bindViews looks up the
 * thumbnail, the three text fields and the preview button for the adapter to fill and listen to.
 */
package holders;

import android.view.View;
import android.widget.ImageView;

import com.gartaza.fax886.R;

import views.BaseViewHolder;

/**
 * The cover page row of the compose list: template thumbnail, subject, from and message, and a
 * preview button.
 */
public class CoverPageDetailHolder extends BaseViewHolder {
    public ImageView coverImage;
    public TextInput subjectInput;
    public TextInput fromInput;
    public TextInput messageInput;
    public View previewButton;

    @Override
    protected int getLayoutId() {
        return R.layout.row_cover_page_detail;
    }

    @Override
    protected void bindViews(View root) {
        coverImage = root.findViewById(R.id.coverImage);
        // The layout must use TextInput for these three ids. findViewById casts to the field type,
        // so a plain EditText would throw ClassCastException.
        subjectInput = root.findViewById(R.id.subjectInput);
        fromInput = root.findViewById(R.id.fromInput);
        messageInput = root.findViewById(R.id.messageInput);
        previewButton = root.findViewById(R.id.previewButton);
    }
}
