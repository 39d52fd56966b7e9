/*
 * Drives LoginActivity against the seeded backend reset by TestSupport.backend(). One test logs in
 * and checks the profile stored in SharedPreferenceManager. The other walks the form's checks in
 * order and ends with the server refusing the password. The static helpers are shared by the other
 * account tests, which import logIn, type, text, error, snackbar and clickAndWait.
 */
package com.galrevio.supermarket.account;

import static com.galrevio.supermarket.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.galrevio.supermarket.R;
import com.galrevio.supermarket.TestSupport;
import com.galrevio.supermarket.model.storage.SharedPreferenceManager;
import com.galrevio.supermarket.ui.login.LoginActivity;
import com.galrevio.supermarket.ui.main.MainActivity;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The login job: the form's checks, a refused password, a successful login. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** Logs in through LoginActivity; returns the MainActivity intent, null when refused. */
    static Intent logIn(String phone, String password) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.et_phone, phone);
        type(a, R.id.et_password, password);
        a.findViewById(R.id.btn_login).performClick();
        // The login reply arrives on a network thread, so waitUntil runs the main looper until
        // either outcome shows: a started activity on success, or a Snackbar on refusal. Peeking
        // leaves the intent in place for the get below.
        waitUntil("login reply", () -> shadowOf(a).peekNextStartedActivity() != null
                || snackbar(a) != null);
        // Null when only the Snackbar came, since nothing was started; callers use that to tell a
        // refusal apart.
        return shadowOf(a).getNextStartedActivity();
    }

    /** Clicks the button and returns the intent of the activity it starts. */
    static Intent clickAndWait(Activity a, int button) {
        a.findViewById(button).performClick();
        waitUntil("next screen", () -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static CharSequence error(Activity a, int layoutId) {
        return ((TextInputLayout) a.findViewById(layoutId)).getError();
    }

    /** The text of the Snackbar the activity shows, or null. */
    static String snackbar(Activity a) {
        // The Snackbar's text view is found through the activity's view tree, and is null until a
        // Snackbar is shown.
        TextView v = a.findViewById(R.id.snackbar_text);
        return v == null ? null : v.getText().toString();
    }

    @Test
    public void loginStoresProfileAndOpensMain() {
        TestSupport.backend();
        Intent next = logIn("01012345678", "sara1234");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferenceManager prefs = SharedPreferenceManager.getInstance();
        assertTrue(prefs.getBoolean("IS_LOGIN", false));
        // The stored profile keeps the id as a String and the city as an int, so each is read with
        // its own getter.
        assertEquals("1", prefs.getString("USER_ID", ""));
        assertEquals("Sara Ahmed", prefs.getString("USER_NAME", ""));
        assertEquals(1, prefs.getInt("USER_CITY", -1));
    }

    @Test
    public void checksThenServerRefusal() {
        TestSupport.backend();
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        a.findViewById(R.id.btn_login).performClick();
        assertEquals(a.getString(R.string.required_field), error(a, R.id.phone_layout));
        assertNull(error(a, R.id.password_layout)); // checked only once the phone is valid
        type(a, R.id.et_phone, "01012345678");
        type(a, R.id.et_password, "wrong");
        a.findViewById(R.id.btn_login).performClick();
        // "wrong" is refused locally by the length check, while "wrong123" passes it and goes on
        // to the server.
        assertEquals(a.getString(R.string.short_password), error(a, R.id.password_layout));
        type(a, R.id.et_password, "wrong123");
        a.findViewById(R.id.btn_login).performClick();
        // Only this third click passes the local checks, so only here does the test wait for a
        // reply; the refusal leaves no started activity.
        waitUntil("snackbar", () -> snackbar(a) != null);
        assertEquals("Wrong phone number or password.", snackbar(a));
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
