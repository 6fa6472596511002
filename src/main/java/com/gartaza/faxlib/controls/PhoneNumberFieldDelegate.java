package com.gartaza.faxlib.controls;

/**
 * Told of each change of a phone number field's text; returns the dial prefix the field should
 * now show.
 */
public interface PhoneNumberFieldDelegate {
    String onNumberChanged(JPhoneNumberTextField field, String number);
}
