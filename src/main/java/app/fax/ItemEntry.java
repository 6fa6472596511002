package app.fax;

import fax.app.ListItem;

/**
 * Pairs a list item with its position and size. Only item and position have getters.
 */
public class ItemEntry {
  ListItem item;
  int position;
  int size;

  public ItemEntry(ListItem item, int position, int size) {
    this.item = item;
    this.position = position;
    this.size = size;
  }

  public ListItem getItem() {
    return item;
  }

  public int getPosition() {
    return position;
  }
}
