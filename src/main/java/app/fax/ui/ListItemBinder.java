/*
 * Creates and fills rows for a drag-select list of FavoriteItem entries. In selection mode a row
 * shows its drag handle and checkbox, and it is highlighted when the adapter's selected set
 * contains the item. Otherwise the row shows the action button. Each bind also points the action
 * button and the holder at the current ItemListener. It sets the name, the formatted numbers and a
 * number count, and tags the row view with the item.
 */
package app.fax.ui;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.fax.ImageIds;
import app.fax.LayoutIds2;
import app.fax.ResourceIds;
import app.fax.ViewIds;
import app.model.FavoriteItem;
import fax.app.ApiManager;
import fax.app.FaxNumberFormatter;

/**
 * Binds FavoriteItem rows. Every visible state is reset on each bind because views are recycled between
 * items.
 */
public class ListItemBinder implements ViewBinder<FavoriteItem, FavoriteViewHolder> {
    /**
     * May stay null. Action button clicks are then ignored.
     */
    ItemListener listener = null;

    @Override
    public void bindView(DragSelectAdapter<FavoriteItem, FavoriteViewHolder> adapter, final FavoriteViewHolder holder, FavoriteItem item, boolean selectionMode) {
        if (selectionMode) {
            holder.handleView.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.actionButton.setVisibility(View.GONE);

            // Selection comes from the adapter's selectedItems, so the highlight and check follow
            // that set and not the row's old state.
            if (adapter.selectedItems.contains(item)) {
                holder.rowLayout.setBackgroundColor(Color.LTGRAY);
                holder.checkBox.setChecked(true);
            } else {
                holder.rowLayout.setBackgroundColor(Color.TRANSPARENT);
                holder.checkBox.setChecked(false);
            }
        } else {
            holder.handleView.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.GONE);
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.rowLayout.setBackgroundColor(Color.TRANSPARENT);
            holder.checkBox.setChecked(false);
        }
        // The listener field is read at click time, not bind time, so a later setListener also
        // reaches rows bound earlier.
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null)
                    listener.onItemDetails(holder, v);
            }
        });
        // The holder keeps the reference that is current at bind time. Only a rebind updates it.
        holder.listener = listener;
        holder.titleView.setText(item.name);
        String detail = FaxNumberFormatter.format(item);
        holder.detailView.setText(detail);
        int itemNumbersCount = item.getNumbers().size();

        // More than one number picks the multi icon. Zero or one picks the single icon.
        int iconId = itemNumbersCount > 1 ? ImageIds.iconMulti : ImageIds.iconSingle;
        // The count is passed into the faxNumberCount string, so 3 numbers passes 3.
        String countText = ApiManager.getInstance().getString(ResourceIds.faxNumberCount, itemNumbersCount);
        holder.countView.setText(countText);
        holder.iconView.setImageResource(iconId);

        // FavoriteViewHolder reads the item back from this tag on click.
        holder.itemView.setTag(item);
    }

    /**
     * Returns false, so each view holder is created with long-press drag turned off.
     */
    public boolean isDragOnLongPress() {
        return false;
    }

    public int getDragHandleId() {
        return ViewIds.viewIdHandle;
    }

    public int getItemLayoutId() {
        return LayoutIds2.layoutItem;
    }

    @Override
    public FavoriteViewHolder createViewHolder(DragSelectAdapter<FavoriteItem, FavoriteViewHolder> adapter, ViewGroup parent) {
        // Inflated with attachToRoot false, because the list attaches the row view itself.
        final View view = LayoutInflater.from(parent.getContext()).inflate(getItemLayoutId(), parent, false);
        return new FavoriteViewHolder(adapter, view, getDragHandleId(), isDragOnLongPress());
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    /**
     * Same as setListener. Both set the same field.
     */
    public void setItemListener(ItemListener listener) {
        setListener(listener);
    }
}
