/*
 * Checks the text in Material input fields. On failure each method shows the given message on the
 * enclosing layout and returns false. Each method trims the text before the empty test, so a field
 * of only spaces counts as empty. A passing check returns true without clearing an error already
 * on the layout, and only validateText moves focus to the field. Objects.requireNonNull throws if
 * a field's getText returns null.
 */
package com.galrevio.supermarket.utils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Objects;

public class Validation {
    public static boolean validateText(TextInputLayout layout, TextInputEditText editText, String errorMsg) {
        if (Objects.requireNonNull(editText.getText()).toString().trim().isEmpty()) {
            layout.setError(errorMsg);
            editText.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    public static boolean validateEmail(TextInputLayout layout, TextInputEditText editText, String emptyErrorMsg, String invalidErrorMsg) {
        if (Objects.requireNonNull(editText.getText()).toString().trim().isEmpty()) {
            layout.setError(emptyErrorMsg);
            return false;
        } else if (!editText.getText().toString().trim().matches("^[\\w-_\\.+]*[\\w-_\\.]\\@([\\w]+\\.)+[\\w]+[\\w]$")) {
            layout.setError(invalidErrorMsg);
            return false;
        } else {
            return true;
        }
    }

    public static boolean validatePhone(TextInputLayout layout, TextInputEditText editText, String emptyErrorMsg, String invalidErrorMsg) {
        if (Objects.requireNonNull(editText.getText()).toString().trim().isEmpty()) {
            layout.setError(emptyErrorMsg);
            return false;
        } else if (!(Objects.requireNonNull(editText.getText()).toString().trim().startsWith("01") || Objects.requireNonNull(editText.getText()).toString().trim().startsWith("1"))) {
            layout.setError(invalidErrorMsg);
            return false;
        } else if (Objects.requireNonNull(editText.getText()).toString().trim().startsWith("01")) {
            if (Objects.requireNonNull(editText.getText()).toString().trim().length() != 11) {
                layout.setError(invalidErrorMsg);
                return false;
            } else {
                return true;
            }
        } else {
            if (Objects.requireNonNull(editText.getText()).toString().trim().length() != 10) {
                layout.setError(invalidErrorMsg);
                return false;
            } else {
                return true;
            }

        }
    }

    public static boolean validatePassword(TextInputLayout layout, TextInputEditText editText, String emptyErrorMsg, String invalidErrorMsg) {
        if (Objects.requireNonNull(editText.getText()).toString().trim().isEmpty()) {
            layout.setError(emptyErrorMsg);
            return false;
        } else if (Objects.requireNonNull(editText.getText()).toString().length() < 6) {
            layout.setError(invalidErrorMsg);
            return false;
        } else {
            return true;
        }
    }
}
