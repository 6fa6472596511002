/*
 * Checks an address against Android's EMAIL_ADDRESS pattern; isValidEmail is just another name for
 * isValid.
 */
package app.fax;

import android.util.Patterns;

/**
 * Checks the e-mail address a user types.
 */
public class EmailValidator {
    public static boolean isValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public static boolean isValidEmail(String email) {
        return isValid(email);
    }
}
