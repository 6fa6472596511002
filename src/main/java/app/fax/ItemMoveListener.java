/*
 * Callback reporting that an item moved from one position to another.
 */
package app.fax;

public interface ItemMoveListener {
  public void onItemMove(int fromPosition, int toPosition);
}
