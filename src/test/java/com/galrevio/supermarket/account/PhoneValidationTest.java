/*
 * Drives PhoneValidationActivity from both of its entries. One entry is after RegisterActivity
 * signs up a new phone. The other is after ForgetPasswordActivity accepts a known phone, which
 * then leads to ResetPasswordActivity. The codes are read back from the server's SMS outbox, so no
 * test relies on a fixed code. Each screen is built from the intent the previous one started.
 */
package com.galrevio.supermarket.account;

import static com.galrevio.supermarket.TestSupport.waitUntil;
import static com.galrevio.supermarket.account.LoginTest.clickAndWait;
import static com.galrevio.supermarket.account.LoginTest.error;
import static com.galrevio.supermarket.account.LoginTest.logIn;
import static com.galrevio.supermarket.account.LoginTest.snackbar;
import static com.galrevio.supermarket.account.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.galrevio.supermarket.R;
import com.galrevio.supermarket.TestSupport;
import com.galrevio.supermarket.stubs.backend.BackendServer;
import com.galrevio.supermarket.ui.login.ForgetPasswordActivity;
import com.galrevio.supermarket.ui.login.LoginActivity;
import com.galrevio.supermarket.ui.login.PhoneValidationActivity;
import com.galrevio.supermarket.ui.login.ResetPasswordActivity;
import com.galrevio.supermarket.ui.main.MainActivity;
import com.galrevio.supermarket.ui.register.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Phone validation after sign-up and after a forgotten password, and the reset it leads to. */
@RunWith(RobolectricTestRunner.class)
public class PhoneValidationTest {

    /**
     * Sets the code on the pin view's first child, the EditText holding its text; setText replaces
     * the earlier text rather than appending to it.
     */
    private static void enterPin(Activity a, String pin) {
        ((EditText) ((ViewGroup) a.findViewById(R.id.pin_view)).getChildAt(0)).setText(pin);
    }

    /** Signs 01055555555 up through RegisterActivity; opens the validation screen it starts. */
    private static PhoneValidationActivity signUp() {
        RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        RegisterTest.fill(r, "01055555555");
        // The intent started by the register click is the one the validation screen is built from.
        return Robolectric.buildActivity(PhoneValidationActivity.class,
                clickAndWait(r, R.id.btn_register)).setup().get();
    }

    @Test
    public void signUpCodeFinishesRegistration() {
        BackendServer server = TestSupport.backend();
        PhoneValidationActivity a = signUp();
        a.findViewById(R.id.btn_verify).performClick();
        // An empty pin is refused with a Toast, checked at once without waiting for any reply.
        assertEquals(a.getString(R.string.enter_otp_first), ShadowToast.getTextOfLatestToast());

        // Picks a code that surely differs from the one sent: 0000, unless the sent code is 0000,
        // in which case 1111.
        enterPin(a, "0000".equals(server.sms().lastCodeTo("01055555555")) ? "1111" : "0000");
        a.findViewById(R.id.btn_verify).performClick();
        waitUntil("wrong code", () -> snackbar(a) != null);
        assertEquals(a.getString(R.string.wrong_otp), snackbar(a));

        enterPin(a, server.sms().lastCodeTo("01055555555"));
        // The right code ends the sign-up: LoginActivity starts with CLEAR_TASK, and the new
        // account can then log in.
        Intent login = clickAndWait(a, R.id.btn_verify);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(MainActivity.class.getName(),
                logIn("01055555555", "mona1234").getComponent().getClassName());
    }

    @Test
    public void resendWorksOnlyAfterCountdown() {
        BackendServer server = TestSupport.backend();
        PhoneValidationActivity a = signUp();
        // Counts the messages sent so far, the sign-up code included, as the baseline for the
        // later checks.
        int sent = server.sms().outbox().size();
        // This click falls inside the 60 s countdown: after 59 s nothing more was sent, and the
        // resend view still has no click listener.
        a.findViewById(R.id.tv_resend).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(sent, server.sms().outbox().size());
        assertFalse(a.findViewById(R.id.tv_resend).hasOnClickListeners());

        // The 60th second ends the countdown, after which a click sends exactly one more SMS.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        a.findViewById(R.id.tv_resend).performClick();
        waitUntil("resend", () -> a.getString(R.string.resend_successfully)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(sent + 1, server.sms().outbox().size());
        // no second resend while the new countdown runs
        assertFalse(a.findViewById(R.id.tv_resend).hasOnClickListeners());
    }

    @Test
    public void retryAfterAnOfflineResendSendsTheCode() {
        BackendServer server = TestSupport.backend();
        PhoneValidationActivity a = signUp();
        int sent = server.sms().outbox().size();
        // The countdown runs out first, so the resend is allowed and only the network can block
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        NetworkInfo network = ((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // The active network is marked down just for this click and restored before the retry.
        shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        a.findViewById(R.id.tv_resend).performClick();
        shadowOf(network).setConnectionStatus(NetworkInfo.State.CONNECTED);
        // The no-internet dialog's retry repeats the resend; the outbox grows by exactly one, so
        // the offline click sent nothing.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no_internet_retry).performClick();
        waitUntil("resend", () -> a.getString(R.string.resend_successfully)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(sent + 1, server.sms().outbox().size());
    }

    @Test
    public void pinIsSentAsShownAfterAnEdit() {
        BackendServer server = TestSupport.backend();
        PhoneValidationActivity a = signUp();
        String code = server.sms().lastCodeTo("01055555555");
        enterPin(a, code);
        // The full code is entered, then cut to three characters. The wrong-code reply shows that
        // the shorter text was sent, not the earlier full code.
        enterPin(a, code.substring(0, 3));
        a.findViewById(R.id.btn_verify).performClick();
        waitUntil("wrong code", () -> snackbar(a) != null);
        assertEquals(a.getString(R.string.wrong_otp), snackbar(a));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void unknownPhoneRefusedKnownOneIsResetThroughTheCode() {
        BackendServer server = TestSupport.backend();
        ForgetPasswordActivity f = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        // A phone number that is not in the seed is refused, with phone_not_exist shown in a
        // Snackbar.
        type(f, R.id.et_phone, "01000000000");
        f.findViewById(R.id.btn_continue).performClick();
        waitUntil("snackbar", () -> snackbar(f) != null);
        assertEquals(f.getString(R.string.phone_not_exist), snackbar(f));
        type(f, R.id.et_phone, "01012345678");
        Intent validation = clickAndWait(f, R.id.btn_continue);
        // The default of true makes a missing extra fail this check. With NEW_USER false, the
        // right code leads to the reset screen instead of login.
        assertFalse(validation.getBooleanExtra("NEW_USER", true));

        PhoneValidationActivity v = Robolectric.buildActivity(PhoneValidationActivity.class, validation)
                .setup().get();
        enterPin(v, server.sms().lastCodeTo("01012345678"));
        Intent reset = clickAndWait(v, R.id.btn_verify);
        assertEquals(ResetPasswordActivity.class.getName(), reset.getComponent().getClassName());

        ResetPasswordActivity r = Robolectric.buildActivity(ResetPasswordActivity.class, reset)
                .setup().get();
        type(r, R.id.et_password, "newpass1");
        type(r, R.id.et_confirm_password, "newpass2");
        r.findViewById(R.id.btn_reset_password).performClick();
        // Mismatched passwords are caught on the confirm field, and no screen is started.
        assertEquals(r.getString(R.string.password_not_match), error(r, R.id.confirm_password_layout));
        assertNull(shadowOf(r).getNextStartedActivity());

        type(r, R.id.et_confirm_password, "newpass1");
        // With matching passwords the reset goes to login, and the new password then logs in.
        Intent login = clickAndWait(r, R.id.btn_reset_password);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(),
                logIn("01012345678", "newpass1").getComponent().getClassName());
    }
}
