/*
 * Binds a recipient row from detail_recipient_row: a text view for the name and an image view for
 * the flag, both public fields assigned in bindViews from the given root.
 */
package q4;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartaza.fax886.R;

import views.BaseViewHolder;

/**
 * A recipient of a job in the job details.
 */
public class RecipientHolder extends BaseViewHolder {
    public TextView nameText;
    public ImageView flag;

    @Override
    protected int getLayoutId() {
        return R.layout.detail_recipient_row;
    }

    @Override
    protected void bindViews(View root) {
        nameText = root.findViewById(R.id.recipient_name);
        // Both ids must exist in detail_recipient_row; a missing one leaves its field null.
        flag = root.findViewById(R.id.recipient_flag);
    }
}
