/*
 * Declares the row callbacks a drag-list holder forwards to its screen. The two boolean results
 * are what the holder returns to the drag library in place of its default handling, as
 * FavoriteViewHolder shows.
 */
package app.fax.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Row events of the drag lists (FavoritesFragment's and OrderableListActivity's), sent by the row
 * holders and binders: a tap, a long press, a touch, and the row's details (more) button.
 */
public interface ItemListener<VH> {
    void onItemClicked(VH holder, View view);

    boolean onItemLongClicked(VH holder, View view);

    boolean onItemTouch(VH holder, View view, MotionEvent motionEvent);

    void onItemDetails(VH holder, View view);
}
