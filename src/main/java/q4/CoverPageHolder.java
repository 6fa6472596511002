/*
 * Binds a cover page row. getLayoutId names its layout, and bindViews looks up the image, three
 * editable text fields and the send button from the given root. It stores them in public fields
 * for the code that fills the row.
 */
package q4;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.gartaza.fax886.R;

import views.BaseViewHolder;

/**
 * The cover page of a job in the job details.
 */
public class CoverPageHolder extends BaseViewHolder {
    public ImageView image;
    public EditText title;
    public EditText subject;
    public EditText message;
    public Button sendButton;

    @Override
    protected int getLayoutId() {
        return R.layout.detail_cover_page_row;
    }

    @Override
    protected void bindViews(View root) {
        // All five lookups search the same root, so each id must exist in detail_cover_page_row or
        // its field stays null.
        image = root.findViewById(R.id.cover_image);
        title = root.findViewById(R.id.cover_title);
        subject = root.findViewById(R.id.cover_subject);
        message = root.findViewById(R.id.cover_message);
        sendButton = root.findViewById(R.id.cover_send_button);
    }
}
