package store;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import app.store.IdentifiedItem;

/**
 * app.store.StoreConfig under the names InAppActivity calls.
 */
public interface StoreConfig extends app.store.StoreConfig {
    default void attach(AppCompatActivity activity) {
        onCreate(activity);
    }

    default void setItems(List<? extends IdentifiedItem> items) {
        onPurchasesLoaded(new ArrayList<IdentifiedItem>(items));
    }

    default boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return onActivityResult(requestCode, resultCode, data);
    }

    default void release() {
        onDestroy();
    }
}
