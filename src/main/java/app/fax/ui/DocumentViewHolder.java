/*
 * Binds one attachment row of a draggable list: the constructor looks up its views, and click,
 * long-click and touch events go first to the shared DragSelectAdapter's state and then to an
 * optional ItemListener. Every click reads selectionMode and selectedItems through the adapter
 * field.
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
import model.Attachment;

/**
 * Row holder for Attachment items. In selection mode a click toggles the item in the adapter's
 * selectedItems before the listener is told.
 */
public class DocumentViewHolder extends DragItemAdapter.ViewHolder {
    TextView titleView;
    TextView subtitleView;
    TextView dateView;
    ImageView iconView;
    ImageButton moreButton;
    LinearLayout container;
    CheckBox checkBox;
    ImageView selectedIcon;
    /**
     * The owning adapter, shared by all its holders; selection lives there, not in the holder.
     */
    DragSelectAdapter<Attachment, DocumentViewHolder> adapter;
    /**
     * Stays null until set from outside; every event method checks it before use.
     */
    ItemListener listener;

    /**
     * handleId and dragOnLongPress go straight to the drag library's holder.
     */
    public DocumentViewHolder(DragSelectAdapter<Attachment, DocumentViewHolder> adapter, final View itemView, int handleId, boolean dragOnLongPress) {
        // The drag library's holder wires the drag handle and long-press drag from these two
        // arguments.
        super(itemView, handleId, dragOnLongPress);

        // Views are looked up once per holder and reused for every item the holder later binds.
        titleView = (TextView)itemView.findViewById(ViewIds.titleText);
        subtitleView = (TextView)itemView.findViewById(ViewIds.subtitleText);
        dateView = (TextView)itemView.findViewById(ViewIds.dateText);
        iconView = (ImageView)itemView.findViewById(ViewIds.thumbnailImage);
        checkBox = (CheckBox)itemView.findViewById(ViewIds.checkBox);
        moreButton = (ImageButton)itemView.findViewById(ViewIds.moreButton);
        selectedIcon = (ImageView)itemView.findViewById(ViewIds.selectedIcon);
        container = (LinearLayout)itemView.findViewById(ViewIds.container);

        this.adapter = adapter;
    }

    @Override
    public void onItemClicked(View view) {
        if (adapter.selectionMode) {
            System.out.print("onItemClicked");
            // Relies on the tag holding the bound Attachment, as set in ItemViewBinder.bindView.
            Attachment item = (Attachment)view.getTag();

            // A second click removes the item, so the set holds each item at most once.
            if (!adapter.selectedItems.contains(item)) {
                adapter.selectedItems.add(item);
            } else {
                adapter.selectedItems.remove(item);
            }
        }
        // The listener, when set, is called in both modes, after the selection toggle.
        if (listener != null) {
            this.listener.onItemClicked(this, view);
        }
        // A full refresh redraws every row's selected state.
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onItemLongClicked(View view) {
        // Without a listener the library's default handling applies.
        if (listener != null) {
            return this.listener.onItemLongClicked(this, view);
        }
        return super.onItemLongClicked(view);
    }

    @Override
    public boolean onItemTouch(View view, MotionEvent e) {
        // Touch events follow the same rule as long clicks: the listener's return value decides
        // whether the event counts as handled.
        if (listener != null) {
            return this.listener.onItemTouch(this, view, e);
        }
        return super.onItemTouch(view, e);
    }
}
