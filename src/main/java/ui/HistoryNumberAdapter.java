/*
 * Adapts searchable history items to rows, with a check state per position kept by
 * SelectableAdapter. select, deselect, getSelections and clearSelections forward to
 * SelectableAdapter's check methods. createHolder and bindHolder supply the row and fill it,
 * marking checked rows as activated.
 */
package ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartaza.fax886.R;

import java.util.List;

import app.fax.ui.SearchableItem;
import app.fax.ui.SelectableAdapter;
import views.BaseViewHolder;

/**
 * The history details list: fax numbers (name) with their person (detail), searchable, with
 * SelectableAdapter's check marks under the names that screen uses.
 */
public class HistoryNumberAdapter extends SelectableAdapter<SearchableItem, HistoryNumberAdapter.Holder> {
    public HistoryNumberAdapter(Context context, List<SearchableItem> items) {
        super(context, items);
    }

    public void select(int position) {
        checkAt(position);
    }

    public void deselect(int position) {
        uncheckAt(position);
    }

    public List<SearchableItem> getSelections() {
        return getCheckedItems();
    }

    public void clearSelections() {
        clearChecked();
    }

    @Override
    public Holder createHolder(LayoutInflater inflater, ViewGroup parent) {
        // The Holder class is passed in, and BaseViewHolder.create returns a Holder for this
        // inflater and parent.
        return BaseViewHolder.create(Holder.class, inflater, parent);
    }

    @Override
    public void bindHolder(Holder holder, SearchableItem item, Boolean checked) {
        // nameText is bound to history_number and detailText to history_name, so item.name must
        // hold the fax number and item.detail the person.
        holder.nameText.setText(item.name);
        holder.detailText.setText(item.detail);
        // setActivated lets the row's look follow the check state. checked is unboxed here, so it
        // must not be null.
        holder.getRootView().setActivated(checked);
    }

    public static class Holder extends BaseViewHolder {
        TextView nameText;
        TextView detailText;

        @Override
        protected int getLayoutId() {
            return R.layout.history_number_row;
        }

        @Override
        protected void bindViews(View root) {
            nameText = root.findViewById(R.id.history_number);
            detailText = root.findViewById(R.id.history_name);
        }
    }
}
