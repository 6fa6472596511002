/*
 * Holds one favourite row of a drag-and-drop list and turns its clicks, long clicks and touches
 * into selection changes and listener calls. The constructor looks up the row's child views once,
 * and the drag library's holder callbacks then deliver the events. In selection mode a click
 * toggles the row's item in the owning adapter's selectedItems before the listener hears of it,
 * and every click then rebinds the whole list. listener is assigned from outside; while it is
 * null, long clicks and touches keep the library's default behaviour.
 */
package app.fax.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.woxthebox.draglistview.DragItemAdapter;

import app.fax.ViewIds;
import app.model.FavoriteItem;

/**
 * Row holder for favourite items. The view lookups happen once here, and the row's FavoriteItem is read back
 * from the item view's tag, which ListItemBinder sets.
 */
public class FavoriteViewHolder extends DragItemAdapter.ViewHolder {
    TextView titleView;
    TextView detailView;
    TextView countView;
    ImageView iconView;
    CheckBox checkBox;
    ImageButton actionButton;
    ImageView handleView;
    LinearLayout rowLayout;
    /**
     * Set after construction. While null, a click only updates the selection, and long clicks and
     * touches go to the superclass.
     */
    ItemListener listener;
    DragSelectAdapter<FavoriteItem, FavoriteViewHolder> adapter;

    /**
     * handleResId and dragOnLongPress pass unchanged to DragItemAdapter.ViewHolder.
     */
    public FavoriteViewHolder(DragSelectAdapter<FavoriteItem, FavoriteViewHolder> adapter, final View itemView, int handleResId, boolean dragOnLongPress) {
        super(itemView, handleResId, dragOnLongPress);
        // Each lookup is cast straight to its view type, so a view with one of these ids must have
        // that type. A layout without the id leaves the field null.
        this.titleView = (TextView) itemView.findViewById(ViewIds.viewIdTitle);
        this.detailView = (TextView) itemView.findViewById(ViewIds.viewIdDetail);
        this.countView = (TextView) itemView.findViewById(ViewIds.viewIdCount);
        this.iconView = (ImageView) itemView.findViewById(ViewIds.viewIdIcon);
        this.checkBox = (CheckBox) itemView.findViewById(ViewIds.viewIdCheckBox);
        this.actionButton = (ImageButton) itemView.findViewById(ViewIds.viewIdActionButton);
        this.handleView = (ImageView)itemView.findViewById(ViewIds.viewIdHandle);
        this.rowLayout = (LinearLayout)itemView.findViewById(ViewIds.viewIdRow);
        this.adapter = adapter;
    }

    /**
     * In selection mode a click toggles the row's item in selectedItems, so the toggle relies on
     * FavoriteItem equality. The whole list is then rebound so the checkbox and background follow the
     * selection.
     */
    @Override
    public void onItemClicked(View view) {
        if (adapter.selectionMode) {
            System.out.print("onItemClicked");
            FavoriteItem f = (FavoriteItem) view.getTag();
            if (!adapter.selectedItems.contains(f)) {
                adapter.selectedItems.add(f);
            } else {
                adapter.selectedItems.remove(f);
            }
        }
        // The listener runs after the toggle, so it already sees the updated selectedItems.
        if (listener != null)
            listener.onItemClicked(this, view);
        // This sits outside the selectionMode check, so every click rebinds all rows, whether or
        // not selection mode is on.
        adapter.notifyDataSetChanged();
    }

    /**
     * Without a listener, long click and touch fall back to the drag library's default handling.
     */
    @Override
    public boolean onItemLongClicked(View view) {
        return listener != null ? listener.onItemLongClicked(this, view) : super.onItemLongClicked(view);
    }

    @Override
    public boolean onItemTouch(View view, MotionEvent motionEvent) {
        return listener != null ? listener.onItemTouch(this, view, motionEvent) : super.onItemTouch(view, motionEvent);
    }

}
