/*
 * The long-click listener only records which row is held; onTouchEvent then drives the drag until
 * the finger lifts. Moves go through swap one step at a time, so each step is a single exchange
 * with a neighbour that the adapter can follow.
 */
package com.gartaza.faxlib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.fax.ItemMoveListener;

/**
 * A ListView whose rows are reordered by dragging: a long press picks a row up, and while the
 * finger moves over other rows it moves there one step at a time. Each step tells the adapter
 * (an ItemMoveListener) and moves the element in the adapter's ArrayAdapter list.
 */
public class DynamicListView extends ListView {
    /**
     * The row currently held, or INVALID_POSITION when no drag is running; it follows the row as
     * the row moves.
     */
    private int draggedPosition = INVALID_POSITION;

    public DynamicListView(Context context) {
        super(context);
        init();
    }

    public DynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DynamicListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                draggedPosition = position;
                // Consuming the long click keeps it from also being handled as an ordinary click.
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (draggedPosition == INVALID_POSITION) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The row under the finger; between rows or outside the list this is
                // INVALID_POSITION and nothing moves.
                int position = pointToPosition((int) event.getX(), (int) event.getY());
                if (position != INVALID_POSITION) {
                    // Walks one step at a time: with row 2 held and the finger over row 5, it
                    // swaps 2 with 3, then 3 with 4, then 4 with 5, and ends holding row 5.
                    while (draggedPosition != position) {
                        int next = draggedPosition + (position > draggedPosition ? 1 : -1);
                        swap(draggedPosition, next);
                        draggedPosition = next;
                    }
                }
                // Consuming the move keeps the list from scrolling while a row is held.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                draggedPosition = INVALID_POSITION;
                break;
        }
        return super.onTouchEvent(event);
    }

    @SuppressWarnings("unchecked")
    private void swap(int from, int to) {
        ArrayAdapter<Object> adapter = (ArrayAdapter<Object>) getAdapter();
        if (adapter instanceof ItemMoveListener) {
            ((ItemMoveListener) adapter).onItemMove(from, to);
        }
        Object item = adapter.getItem(from);
        adapter.remove(item);
        adapter.insert(item, to);
    }
}
