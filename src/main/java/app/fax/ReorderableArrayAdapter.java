/*
 * Array adapter whose stable item IDs come from a string-to-position map. Moves swap IDs in that
 * map and leave the list untouched.
 */
package app.fax;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.HashMap;
import java.util.List;

public class ReorderableArrayAdapter extends ArrayAdapter<String> implements ItemMoveListener {
  HashMap<String, Integer> positionMap;
  final int emptyId = -1;

  public ReorderableArrayAdapter(Context context, int resource, List<String> objects) {
    super(context, resource, objects);
    positionMap = new HashMap<>();
    for (int i = 0; i < objects.size(); i++) {
      positionMap.put(objects.get(i), i);
    }
  }

  @Override
  public void onItemMove(int fromPosition, int toPosition) {
    synchronized (positionMap) {
      String from = this.getItem(fromPosition);
      String to = this.getItem(toPosition);
      // Swaps the two strings' IDs; for example, a move from 0 to 2 gives item 0 ID 2 and item 2
      // ID 0.
      positionMap.put(from, toPosition);
      positionMap.put(to, fromPosition);
    }
  }

  @Override
  public long getItemId(int position) {
    // Out-of-range positions get -1. With duplicate strings the map keeps the last index, so the
    // duplicates share one ID.
    if(position < 0 || position >= getCount()) return emptyId;
    String item = this.getItem(position);
    return positionMap.get(item);
  }

  @Override
  public boolean hasStableIds() {
    return true;
  }
}
