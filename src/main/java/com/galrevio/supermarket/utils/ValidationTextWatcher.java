package com.galrevio.supermarket.utils;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Clears the error that Validation put on a TextInputLayout as soon as the user edits its text.
 */
public class ValidationTextWatcher implements TextWatcher {
    private final TextInputLayout layout;

    public ValidationTextWatcher(TextInputLayout layout) {
        this.layout = layout;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Runs on each change, so the error goes with the first edited character.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Checked first so that typing with no error shown does not call setError(null) on every
        // keystroke.
        if (layout.getError() != null) {
            layout.setError(null);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
