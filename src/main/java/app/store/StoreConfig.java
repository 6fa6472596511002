/*
 * Defines the store screen's callbacks and gives them a second set of names: each default method
 * forwards straight to one abstract callback, so implementers write only the abstract ones and
 * callers may use either name.
 */
package app.store;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The store screen's configuration: its product list adapter and the billing callbacks.
 * InAppActivity calls them as attach, setItems, handleActivityResult and release.
 */
public interface StoreConfig {
    void onPurchasesLoaded(List<IdentifiedItem> purchases);

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    BaseAdapter getAdapter();

    void onCreate(AppCompatActivity activity);

    void onDestroy();

    void onItemClick(AdapterView<?> parent, View view, int position, long id);

    default void attach(AppCompatActivity activity) {
        onCreate(activity);
    }

    default void setItems(List<? extends IdentifiedItem> items) {
        // Copying gives the implementation its own list typed as List<IdentifiedItem>, so later
        // changes to the caller's list do not reach it.
        onPurchasesLoaded(new ArrayList<IdentifiedItem>(items));
    }

    default boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return onActivityResult(requestCode, resultCode, data);
    }

    default void release() {
        onDestroy();
    }
}
