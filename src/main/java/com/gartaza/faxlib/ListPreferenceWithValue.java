/*
 * List preference whose row layout has an extra text view showing the label of the selected entry.
 * Each constructor swaps in that layout, and onBindView fills the view from getEntry every time
 * the row is bound.
 */
package com.gartaza.faxlib;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import app.fax.LayoutIds2;
import app.ViewIds;

/**
 * An {@link ListPreference} that shows its selected entry in a separate text view.
 */
public class ListPreferenceWithValue extends ListPreference {

    //*************************************************************
    // ListPreferenceWithValue(Context, AttributeSet)
    //*************************************************************
    public ListPreferenceWithValue(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(LayoutIds2.preferenceWithValueLayoutId);
    }

    //*************************************************************
    // ListPreferenceWithValue(Context)
    //*************************************************************
    public ListPreferenceWithValue(Context context) {
        super(context);
        setLayoutResource(LayoutIds2.preferenceWithValueLayoutId);
    }

    //*************************************************************
    // ListPreferenceWithValue(Context, AttributeSet, int)
    //*************************************************************
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ListPreferenceWithValue(Context context, AttributeSet attrs, int defStyleAttr) {
        // @TargetApi only quiets lint; this three-argument super constructor exists from API 21
        // on, so code running on older devices must use the other constructors.
        super(context, attrs, defStyleAttr);
        setLayoutResource(LayoutIds2.preferenceWithValueLayoutId);
    }

    //*************************************************************
    // onBindView(View)
    //*************************************************************
    private TextView valueView;
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // getEntry gives the display label for the current value rather than the stored value
        // itself; if the layout lacks this id, no label is shown.
        valueView = view.findViewById(ViewIds.valueViewId);
        if(valueView != null) {
            valueView.setText(getEntry());
        }
    }

}
