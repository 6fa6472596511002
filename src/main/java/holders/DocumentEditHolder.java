/*
 * View holder for a document row in edit mode. It differs from DocumentHolder in its layout and in
 * carrying a delete button where that row has a menu button.
 */
package holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartaza.fax886.R;

import views.BaseViewHolder;

/**
 * An editable document row (edit mode): thumbnail, title, size and a delete button.
 */
public class DocumentEditHolder extends BaseViewHolder {
    public ImageView thumbnailView;
    public TextView titleView;
    public TextView sizeView;
    public View checkIcon;
    public View deleteButton;

    @Override
    protected int getLayoutId() {
        return R.layout.row_document_edit;
    }

    @Override
    protected void bindViews(View root) {
        thumbnailView = root.findViewById(R.id.thumbnailView);
        titleView = root.findViewById(R.id.titleView);
        sizeView = root.findViewById(R.id.sizeView);
        // checkIcon is typed as a plain View, so through this field only generic View properties
        // such as visibility can be set.
        checkIcon = root.findViewById(R.id.checkIcon);
        deleteButton = root.findViewById(R.id.deleteButton);
    }
}
