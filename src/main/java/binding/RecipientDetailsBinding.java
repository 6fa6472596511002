/*
 * Supplies the recipient details layout id and keeps references to its rows and text views in
 * public fields.
 */
package binding;

import android.view.View;
import android.widget.TextView;

import com.gartaza.fax886.R;

import views.BaseViewHolder;

/**
 * The views of RecipientDetailsActivity's layout.
 */
public class RecipientDetailsBinding extends BaseViewHolder {
    public View nameRow;
    public TextView nameText;
    public TextView numberText;
    public TextView statusText;
    public TextView countText;
    public View dateRow;
    public TextView dateText;
    public View resultRow;
    public View reasonRow;
    public TextView reasonText;
    public View csidRow;
    public TextView csidText;

    @Override
    protected int getLayoutId() {
        // The root passed to bindViews must come from this layout, or the lookups below find
        // nothing.
        return R.layout.activityRecipientDetails;
    }

    @Override
    protected void bindViews(View root) {
        // Every field stays null until bindViews runs; findViewById returns null for an id the
        // layout lacks, so a missing view shows only when its field is used.
        nameRow = root.findViewById(R.id.nameRow);
        nameText = root.findViewById(R.id.nameText);
        numberText = root.findViewById(R.id.numberText);
        statusText = root.findViewById(R.id.statusText);
        countText = root.findViewById(R.id.countText);
        dateRow = root.findViewById(R.id.dateRow);
        dateText = root.findViewById(R.id.dateText);
        resultRow = root.findViewById(R.id.resultRow);
        reasonRow = root.findViewById(R.id.reasonRow);
        reasonText = root.findViewById(R.id.reasonText);
        csidRow = root.findViewById(R.id.csidRow);
        csidText = root.findViewById(R.id.csidText);
    }
}
