/*
 * Lists icon-and-label rows for a ListView from IconItem entries, given directly or built from
 * parallel label and icon arrays. Each getView resolves the icon, fills the name, shows or hides
 * the detail line and can tint the icon.
 */
package app.fax.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import androidx.core.graphics.drawable.DrawableCompat;
import m4.IconItem;
import app.fax.LayoutIds2;
import app.fax.ViewIds;

public class IconListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<IconItem> items;

    public IconListAdapter(Context context, ArrayList<IconItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * One row per label, with the icon at the same position and no detail or tint.
     */
    public IconListAdapter(Context context, String[] labels, Integer[] icons) {
        this(context, new ArrayList<IconItem>());
        // The loop runs over labels, so icons needs at least as many entries as labels or indexing
        // icons throws.
        for (int i = 0; i < labels.length; i++) {
            // A tint of -1 marks an untinted row, as getView checks.
            items.add(new IconItem(icons[i], labels[i], null, -1));
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * AppCompatDrawableManager is a restricted AppCompat API, so the lint warning is suppressed
     * here.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(LayoutIds2.iconListItem, null);
        }
        ImageView imageView = (ImageView) view.findViewById(ViewIds.iconImage);
        TextView textViewName = (TextView) view.findViewById(ViewIds.nameText);
        TextView textViewDetail = (TextView) view.findViewById(ViewIds.detailText);

        Drawable drawable = androidx.appcompat.widget.AppCompatDrawableManager.get().getDrawable(context, items.get(position).getIconResId());
        imageView.setImageDrawable(drawable);
        textViewName.setText(items.get(position).getName());

        IconItem iconItem = items.get(position);
        if (iconItem.hasDetail()) {
            textViewDetail.setText(iconItem.getDetail());
            textViewDetail.setVisibility(View.VISIBLE);
        } else {
            // The detail view must be hidden because a recycled row may still show a previous
            // item's detail.
            textViewDetail.setVisibility(View.GONE);
        }
        // Because -1 is the sentinel, the int color -1 (opaque white, 0xFFFFFFFF) cannot be used
        // as a tint.
        if (iconItem.getTint() != -1) {
            if (drawable != null) {
                // Wrapping lets tint work on older API levels, and SRC_IN paints the tint over the
                // icon's shape. The wrapped result is set again because it may be a different
                // object.
                drawable = DrawableCompat.wrap(drawable);
                DrawableCompat.setTint(drawable, iconItem.getTint());
                DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_IN);
                imageView.setImageDrawable(drawable);
            }
        }
        return view;
    }
}
