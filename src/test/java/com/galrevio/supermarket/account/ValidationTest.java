/*
 * Checks Validation's four rules against a table of inputs. Each case builds a fresh themed
 * TextInputLayout and TextInputEditText, runs one rule, and reads back the error the layout shows.
 * The table therefore records both pass or fail and which of the two messages a failure sets.
 * check also asserts that the rule's boolean result matches whether an error was set.
 */
package com.galrevio.supermarket.account;

import static org.junit.Assert.assertEquals;

import android.view.ContextThemeWrapper;

import com.galrevio.supermarket.R;
import com.galrevio.supermarket.utils.Validation;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Validation's rules: which input passes, and which of its two messages a failure shows. */
@RunWith(RobolectricTestRunner.class)
public class ValidationTest {

    /** Runs the rule on the input; returns "ok", or the message ("empty"/"wrong") it set. */
    private static String check(char rule, String input) {
        // The Material text input widgets are built on a context wrapped with AppTheme, since they
        // are meant to be inflated under a Material theme.
        ContextThemeWrapper c = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        TextInputLayout layout = new TextInputLayout(c);
        TextInputEditText text = new TextInputEditText(c);
        text.setText(input);
        boolean ok;
        switch (rule) {
            case 't': ok = Validation.validateText(layout, text, "empty"); break;
            case 'p': ok = Validation.validatePhone(layout, text, "empty", "wrong"); break;
            case 'm': ok = Validation.validateEmail(layout, text, "empty", "wrong"); break;
            // Every other letter, 'w' in the table, selects the password rule.
            default: ok = Validation.validatePassword(layout, text, "empty", "wrong");
        }
        // No error on the layout reads as "ok"; otherwise the result is the message the rule
        // passed in.
        String error = layout.getError() == null ? "ok" : layout.getError().toString();
        assertEquals(rule + " '" + input + "'", ok, "ok".equals(error));
        return error;
    }

    @Test
    public void rules() {
        // The table records, for example, that whitespace-only input counts as empty, that a
        // ten-digit phone without the leading zero passes even with surrounding spaces while
        // 0101234567 and 02012345678 fail, and that a five-character password fails while six
        // characters pass.
        String[][] cases = {
                {"t", "", "empty"}, {"t", "   ", "empty"}, {"t", "Mona", "ok"},
                {"p", "", "empty"}, {"p", "01012345678", "ok"}, {"p", " 1012345678 ", "ok"},
                {"p", "0101234567", "wrong"}, {"p", "101234567", "wrong"}, {"p", "02012345678", "wrong"},
                {"m", " ", "empty"}, {"m", "sara@mail.example", "ok"}, {"m", "a.b+c@x.co", "ok"},
                {"m", "sara@", "wrong"}, {"m", "sara@mail", "wrong"},
                {"w", "  ", "empty"}, {"w", "12345", "wrong"}, {"w", "123456", "ok"},
        };
        for (String[] c : cases) {
            assertEquals(c[0] + " '" + c[1] + "'", c[2], check(c[0].charAt(0), c[1]));
        }
    }
}
