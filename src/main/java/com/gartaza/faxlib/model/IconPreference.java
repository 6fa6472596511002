/*
 * A preference row whose icon can be shown or hidden before or after binding. setIconVisibility
 * records the wanted visibility and applies it to whatever view is held at the time. onBindView
 * then swaps in the row's real icon view and applies the recorded value again.
 */
package com.gartaza.faxlib.model;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * A preference row with an icon view, used for the signed-in account with its photo.
 */
public class IconPreference extends Preference {
    // Until the row is bound, an unattached view stands in, so a caller may set it up early.
    View iconView;
    int iconVisibility = View.VISIBLE;

    public IconPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        iconView = new ImageView(context);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        iconView = view.findViewById(android.R.id.icon);
        // An icon that the layout already hides or removes stays that way; only a visible one
        // takes the recorded visibility.
        if (iconView.getVisibility() == View.VISIBLE) {
            iconView.setVisibility(iconVisibility);
        }
    }

    public View getIconView() {
        return iconView;
    }

    public void setIconVisibility(int visibility) {
        iconVisibility = visibility;
        iconView.setVisibility(visibility);
    }
}
