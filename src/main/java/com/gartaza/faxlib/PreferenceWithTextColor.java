package com.gartaza.faxlib;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A preference whose title has the colour given as android:textColor in the preference XML.
 */
public class PreferenceWithTextColor extends Preference {
    int textColor;

    public PreferenceWithTextColor(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textColor});
        textColor = a.getColor(0, 0);
        a.recycle();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        TextView title = view.findViewById(android.R.id.title);
        if (textColor != 0) {
            title.setTextColor(textColor);
        }
    }
}
