package m4;

/**
 * One row of IconListAdapter: a drawable id, a name, an optional detail line and an optional tint
 * (-1 for none).
 */
public class IconItem {
    final int iconName;
    final CharSequence name;
    final CharSequence detail;
    final int tint;

    public IconItem(int iconName, CharSequence name, CharSequence detail, int tint) {
        this.iconName = iconName;
        this.name = name;
        this.detail = detail;
        this.tint = tint;
    }

    public int getIconName() {
        return iconName;
    }

    public CharSequence getName() {
        return name;
    }

    public boolean hasDetail() {
        return detail != null && detail.length() > 0;
    }

    public CharSequence getDetail() {
        return detail;
    }

    public int getTint() {
        return tint;
    }
}
