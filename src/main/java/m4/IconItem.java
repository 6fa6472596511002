/*
 * Immutable data for one icon row, read by the adapter through the getters.
 */
package m4;

/**
 * One row of IconListAdapter: a drawable id, a name, an optional detail line and an optional tint
 * (-1 for none).
 */
public class IconItem {
    final int iconResId;
    final CharSequence name;
    final CharSequence detail;
    final int tint;

    public IconItem(int iconResId, CharSequence name, CharSequence detail, int tint) {
        this.iconResId = iconResId;
        this.name = name;
        this.detail = detail;
        this.tint = tint;
    }

    public int getIconResId() {
        return iconResId;
    }

    public CharSequence getName() {
        return name;
    }

    public boolean hasDetail() {
        // Null and empty both count as no detail, so the adapter can hide the line in either case.
        return detail != null && detail.length() > 0;
    }

    public CharSequence getDetail() {
        return detail;
    }

    public int getTint() {
        // The colour -1 (opaque white) cannot be told apart from no tint.
        return tint;
    }
}
