/*
 * View holder for a recipient row of the compose list. bindViews looks up the name and number
 * texts, the free label and a contact button for the adapter to fill, show or hide.
 */
package holders;

import android.view.View;
import android.widget.TextView;

import com.gartaza.fax886.R;

import views.BaseViewHolder;

/**
 * A recipient row of the compose list: name, number, free label and its menu button.
 */
public class RecipientHolder extends BaseViewHolder {
    public TextView nameView;
    public TextView numberView;
    public View freeLabel;
    public View contactButton;

    @Override
    protected int getLayoutId() {
        return R.layout.row_recipient;
    }

    @Override
    protected void bindViews(View root) {
        nameView = root.findViewById(R.id.nameView);
        numberView = root.findViewById(R.id.numberView);
        // These are plain View fields, so the adapter can toggle or click them but not set their
        // text.
        freeLabel = root.findViewById(R.id.freeLabel);
        contactButton = root.findViewById(R.id.contactButton);
    }
}
