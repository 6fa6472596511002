package com.gartaza.faxlib.controls;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A phone number field holding the full number with its dial prefix ("+886 2 1234 5678"). An
 * empty field starts with the prefix; a new prefix replaces the old one at the front.
 */
public class JPhoneNumberTextField extends EditText {
    String prefix = "";
    PhoneNumberFieldDelegate delegate;

    public JPhoneNumberTextField(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_PHONE);
        setSingleLine(true);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (delegate != null) {
                    String newPrefix = delegate.onNumberChanged(JPhoneNumberTextField.this, s.toString());
                    if (newPrefix != null) {
                        prefix = newPrefix;
                    }
                }
            }
        });
    }

    public void setJPhoneNumberTextFieldDelegate(PhoneNumberFieldDelegate delegate) {
        this.delegate = delegate;
    }

    /** Shows number, or the prefix alone when number is empty. */
    public void setNumber(String number, String prefix) {
        this.prefix = prefix == null ? "" : prefix;
        setText(number == null || number.isEmpty() ? this.prefix : number);
        setSelection(getText().length());
    }

    public void setPrefix(String prefix) {
        String text = getText().toString();
        String old = this.prefix;
        this.prefix = prefix == null ? "" : prefix;
        if (!old.isEmpty() && text.startsWith(old)) {
            setText(this.prefix + text.substring(old.length()));
        } else if (text.isEmpty()) {
            setText(this.prefix);
        }
        setSelection(getText().length());
    }
}
