/*
 * Activity that shows a fixed set of sample strings in a drag-to-reorder list, using a
 * ReorderableArrayAdapter on a DynamicListView in single-choice mode.
 */
package com.gartaza.faxlib;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

import app.fax.LayoutIds2;
import app.fax.ReorderableArrayAdapter;
import app.SampleItems;
import app.ViewIds;

public class ListViewDraggingAnimation extends Activity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds2.draggingLayoutId);

        /* Copy the sample items into the list */
        ArrayList<String> itemArrayList = new ArrayList<String>();
        // Items are copied into a new growable list, so the adapter never works on the shared
        // SampleItems.items array.
        for (int i = 0; i < SampleItems.items.length; i++) {
            itemArrayList.add(SampleItems.items[i]);
        }

        final ReorderableArrayAdapter adapter = new ReorderableArrayAdapter(this,
                LayoutIds2.itemLayoutId, itemArrayList);

        final DynamicListView listView = (DynamicListView) findViewById(ViewIds.draggableListViewId);
        listView.setAdapter(adapter);
        listView.setChoiceMode(DynamicListView.CHOICE_MODE_SINGLE);
    }
}
