/*
 * Preference whose row layout carries an extra text view that mirrors the stored text, plus a
 * switch that stops typing in the dialog's edit box. Each constructor swaps in the custom row
 * layout and remembers the edit box's original input type. setInputDisabled toggles between
 * TYPE_NULL and that saved type. onBindView caches the value view each time the row is bound, and
 * setText pushes every new value into it, so the row stays current after the dialog saves.
 */
package com.gartaza.faxlib;

import android.content.Context;
import android.preference.EditTextPreference;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import app.fax.LayoutIds2;
import app.ViewIds;

/**
 * An {@link EditTextPreference} that shows its current value in a separate text view.
 */
public class EditTextPreferenceWithValue extends EditTextPreference {

    /**
     * Input type the edit box had right after construction, restored when input is re-enabled; it
     * is captured once, so later direct changes to the edit box's type are not remembered here.
     */
    int defaultInputType;
    boolean inputDisabled;


    //*************************************************************
    // EditTextPreferenceWithValue(Context, AttributeSet)
    //*************************************************************
    public EditTextPreferenceWithValue(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(LayoutIds2.preferenceWithValueLayoutId);
        defaultInputType = getEditText().getInputType();
        if (inputDisabled) {
            getEditText().setInputType(InputType.TYPE_NULL);
        }
    }

    //*************************************************************
    // EditTextPreferenceWithValue(Context)
    //*************************************************************
    public EditTextPreferenceWithValue(Context context) {
        super(context);
        setLayoutResource(LayoutIds2.preferenceWithValueLayoutId);
        defaultInputType = getEditText().getInputType();
        if (inputDisabled) {
            getEditText().setInputType(InputType.TYPE_NULL);
        }
    }

    /**
     * TYPE_NULL clears the input type so the edit box takes no typed text; passing false puts back
     * the type captured at construction, not whatever type was set on the edit box since.
     */
    public void setInputDisabled(boolean disabled) {
        inputDisabled = disabled;
        if (disabled) {
            getEditText().setInputType(InputType.TYPE_NULL);
        } else {
            getEditText().setInputType(defaultInputType);
        }
    }

    //*************************************************************
    // EditTextPreferenceWithValue(Context, AttributeSet, int)
    //*************************************************************
    public EditTextPreferenceWithValue(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(LayoutIds2.preferenceWithValueLayoutId);
        defaultInputType = getEditText().getInputType();
        if (inputDisabled) {
            getEditText().setInputType(InputType.TYPE_NULL);
        }
    }

    //*************************************************************
    // onBindView(View)
    //*************************************************************
    private TextView valueView;
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // Cached so setText can refresh the label later; it stays null until the row has been
        // bound once, or if the layout lacks this id, and then setText only changes the stored
        // value.
        valueView = view.findViewById(ViewIds.valueViewId);
        if(valueView != null) {
            valueView.setText(getText());
        }
    }

    //*************************************************************
    // onDialogClosed(boolean)
    //*************************************************************
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // On a positive result the base class reads the edit box and calls setText when the change
        // listener accepts, which lands in the override below and refreshes the label; a negative
        // result leaves both unchanged.
        super.onDialogClosed(positiveResult);
        // Nothing to do here.
    }

    //*************************************************************
    // setText(String)
    //*************************************************************
    @Override
    public void setText(String text)
    {
        super.setText(text);

        // Before the first bind valueView is null, so the new value only appears once onBindView
        // runs.
        if(valueView != null) {
            valueView.setText(getText());
        }
    }
}
