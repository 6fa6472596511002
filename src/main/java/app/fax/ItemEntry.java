package app.fax;

import fax.app.JobStatus;

/**
 * Pairs a list item with its position and size. Only item and position have getters.
 */
public class ItemEntry {
  JobStatus item;
  int position;
  int size;

  public ItemEntry(JobStatus item, int position, int size) {
    this.item = item;
    this.position = position;
    this.size = size;
  }

  public JobStatus getItem() {
    return item;
  }

  public int getPosition() {
    return position;
  }
}
