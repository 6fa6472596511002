/*
 * View holder for a document row of the compose list. bindViews looks up the thumbnail, the title
 * and size texts, a check icon and the menu button for the adapter to fill.
 */
package holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartaza.fax886.R;

import views.BaseViewHolder;

/**
 * A document row of the compose list: thumbnail, title, size and its menu button.
 */
public class DocumentHolder extends BaseViewHolder {
    public ImageView thumbnailView;
    public TextView titleView;
    public TextView sizeView;
    public View checkIcon;
    public View moreButton;

    @Override
    protected int getLayoutId() {
        return R.layout.row_document;
    }

    @Override
    protected void bindViews(View root) {
        thumbnailView = root.findViewById(R.id.thumbnailView);
        titleView = root.findViewById(R.id.titleView);
        sizeView = root.findViewById(R.id.sizeView);
        checkIcon = root.findViewById(R.id.checkIcon);
        // Same ids as the edit row except this button, so code shared by both rows can rely only
        // on the first four fields.
        moreButton = root.findViewById(R.id.moreButton);
    }
}
