/*
 * View holder for a recipient row in edit mode. It finds the name and number texts and the delete
 * button.
 */
package holders;

import android.view.View;
import android.widget.TextView;

import com.gartaza.fax886.R;

import views.BaseViewHolder;

/**
 * An editable recipient row (edit mode): name, number and a delete button.
 */
public class RecipientEditHolder extends BaseViewHolder {
    public TextView nameView;
    public TextView numberView;
    public View deleteButton;

    @Override
    protected int getLayoutId() {
        return R.layout.row_recipient_edit;
    }

    @Override
    protected void bindViews(View root) {
        nameView = root.findViewById(R.id.nameView);
        numberView = root.findViewById(R.id.numberView);
        // This row has no free label or contact button, so code shared with RecipientHolder may
        // use only the two texts.
        deleteButton = root.findViewById(R.id.deleteButton);
    }
}
