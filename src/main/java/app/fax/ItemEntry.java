package app.fax;

import fax.app.ListItem;

/**
 * The job details' status row: the job's status, its recipient count and its pending count.
 */
public class ItemEntry {
  ListItem item;
  int recipientCount;
  int pendingCount;

  public ItemEntry(ListItem item, int recipientCount, int pendingCount) {
    this.item = item;
    this.recipientCount = recipientCount;
    this.pendingCount = pendingCount;
  }

  public ListItem getItem() {
    return item;
  }

  public int getRecipientCount() {
    return recipientCount;
  }
}
