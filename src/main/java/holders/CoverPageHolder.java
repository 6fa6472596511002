/*
 * View holder for the cover page on/off row, exposing its checkbox.
 */
package holders;

import android.view.View;
import android.widget.CompoundButton;

import com.gartaza.fax886.R;

import views.BaseViewHolder;

/**
 * The cover page on/off row of the compose list.
 */
public class CoverPageHolder extends BaseViewHolder {
    public CompoundButton checkBox;

    @Override
    protected int getLayoutId() {
        return R.layout.row_cover_page;
    }

    @Override
    protected void bindViews(View root) {
        // Any CompoundButton fits, so the layout may use a checkbox or a switch under this id.
        checkBox = root.findViewById(R.id.checkBox);
    }
}
