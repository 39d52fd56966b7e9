/*
 * Drives the menu's about, policy and call-us screens and the contact form under Robolectric. It
 * checks the texts read from the server, the intent each call-us button starts, the clipboard, the
 * error toast, and what the form stores. Menu screens are reached through openFromMenu, which
 * builds MainActivity, navigates to the menu fragment and clicks one entry, idling the main looper
 * after each step. Each test calls TestSupport.backend() first, and the form tests read the
 * server's store to see which messages arrived.
 */
package com.galrevio.supermarket.info;

import static com.galrevio.supermarket.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.navigation.Navigation;

import com.galrevio.supermarket.R;
import com.galrevio.supermarket.TestSupport;
import com.galrevio.supermarket.model.storage.SharedPreferenceManager;
import com.galrevio.supermarket.stubs.backend.BackendServer;
import com.galrevio.supermarket.stubs.backend.Store;
import com.galrevio.supermarket.ui.main.MainActivity;
import com.galrevio.supermarket.ui.main.SendMessageActivity;
import com.galrevio.supermarket.ui.main.ThanksForContactActivity;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.List;

/**
 * The information and contact jobs: about and policy texts, the call-us screen and the contact
 * form, each run from the menu or the form as a user would, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoAndContactTest {

    /** Opens the menu tab, then the menu entry with the given button id. */
    private static MainActivity openFromMenu(int menuButton) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Navigation.findNavController(main, R.id.main_fragment).navigate(R.id.menuFragment);
        // Idling runs the queued navigation so the menu's views exist before the click; without
        // it, findViewById(menuButton) could return null.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(menuButton).performClick();
        // A second idle lets the click's own navigation finish, so the caller finds the target
        // fragment's views.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Reads a TextView's current text as a String; if the id is missing or is not a TextView, a
     * NullPointerException or ClassCastException follows.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutAndPolicyShowTheSettingsHtmlInTheCurrentLanguage() {
        TestSupport.backend();
        // No language chosen yet: the app is Arabic.
        MainActivity main = openFromMenu(R.id.btn_about_app);
        // The text is filled in only after the server reply, so the test waits until the view is
        // non-empty before reading it.
        waitUntil("about text", () -> text(main, R.id.tv_about).length() > 0);
        String about = text(main, R.id.tv_about);
        // The shown text is passed as the assertion message, so a failure prints what the screen
        // actually held.
        assertTrue(about, about.startsWith("عن جروسر") && about.contains("البقالة الطازجة"));
        // No '<' left means the HTML from the settings was rendered as text, not shown as raw
        // markup.
        assertFalse(about, about.contains("<"));

        // The language as the menu's switch stores it; the app restarts into the main screen.
        SharedPreferenceManager.getInstance().put("APP_LANGUAGE", "en");
        // openFromMenu builds a new MainActivity after the preference is stored, so the stored
        // "en" is in place when that activity starts.
        MainActivity english = openFromMenu(R.id.btn_policy);
        waitUntil("policy text", () -> text(english, R.id.tv_policy).length() > 0);
        String policy = text(english, R.id.tv_policy);
        assertTrue(policy, policy.startsWith("Our policies")
                && policy.contains("Orders are delivered within two hours."));
        assertFalse(policy, policy.contains("<"));
    }

    @Test
    public void callUsShowsTheContactsAndEachButtonOpensItsTarget() {
        TestSupport.backend();
        MainActivity main = openFromMenu(R.id.btn_call_us);
        // parent_layout turns VISIBLE only once the contacts have loaded, and the number checks
        // below depend on that.
        waitUntil("contacts", () -> main.findViewById(R.id.parent_layout).getVisibility() == View.VISIBLE);
        assertEquals("0225551234", text(main, R.id.tv_phone));
        assertEquals("201001234567", text(main, R.id.tv_whatsapp));

        main.findViewById(R.id.btn_call).performClick();
        // getNextStartedActivity removes the intent it returns, so each later call sees only
        // activities started after it.
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:0225551234", call.getDataString());

        main.findViewById(R.id.btn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("0225551234", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Null shows that copying started no activity, and it also leaves the queue empty for the
        // loop below.
        assertNull(shadowOf(main).getNextStartedActivity());

        // buttons and links are parallel arrays: button i must start ACTION_VIEW with links[i].
        // The WhatsApp link carries the same number shown in tv_whatsapp.
        int[] buttons = {R.id.btn_whatsapp, R.id.btn_facebook, R.id.btn_twitter, R.id.btn_instagram};
        String[] links = {"https://api.whatsapp.com/send?phone=201001234567",
                "https://www.facebook.com/grocerexample", "https://twitter.com/grocerexample",
                "https://www.instagram.com/grocerexample"};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            Intent view = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(links[i], view.getDataString());
        }

        // The send-message button opens the contact form, checked by the started component's class
        // name.
        main.findViewById(R.id.btn_send_msg).performClick();
        assertEquals(SendMessageActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void callUsHidesOnlyTheSocialButtonWhoseLinkIsEmpty() {
        // Empties the Twitter link in the "ar" settings before the screen loads, because no
        // language has been chosen and the app starts in Arabic.
        TestSupport.backend().store().setSetting("ar", "phtwitter_linkone", "");
        MainActivity main = openFromMenu(R.id.btn_call_us);
        waitUntil("contacts", () -> main.findViewById(R.id.parent_layout).getVisibility() == View.VISIBLE);
        // Only the button whose link is empty becomes GONE; Facebook and Instagram stay VISIBLE.
        assertEquals(View.GONE, main.findViewById(R.id.btn_twitter).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_facebook).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_instagram).getVisibility());
    }

    @Test
    public void callUsReportsAnErrorReplyAndStopsTheSpinner() {
        BackendServer server = TestSupport.backend();
        MainActivity main;
        try {
            // every call is answered 404
            System.setProperty(BackendServer.BASE_URL_PROPERTY, server.rootUrl() + "/none/");
            // The activity must be built while the property still points at the failing path, so
            // opening happens inside the try.
            main = openFromMenu(R.id.btn_call_us);
            // Waits for the failing reply to be handled before the shared server is started again.
            TestSupport.waitForReplies();
        } finally {
            // Inside finally, so it runs even when opening the screen throws.
            BackendServer.startShared();
        }
        // An error reply shows error_happen_try_again as a toast and leaves progress_bar GONE.
        assertEquals(main.getString(R.string.error_happen_try_again), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void leavingCallUsPolicyOrAboutBeforeTheReplyLeavesThemBe() throws IOException {
        TestSupport.backend();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opens each of the three fragments and leaves it before its reply; args is null because
        // none of them needs arguments. The test passes if nothing throws.
        TestSupport.openAndLeaveEach(main, null, R.id.callUsFragment, R.id.policyFragment, R.id.aboutAppFragment);
    }

    private static void type(android.app.Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    /**
     * getError returns null when the layout shows no error, which the checks below use to show
     * that a field was never checked.
     */
    private static CharSequence error(android.app.Activity a, int layout) {
        return ((TextInputLayout) a.findViewById(layout)).getError();
    }

    @Test
    public void sentComplaintOpensThanksWhoseButtonClosesIt() {
        BackendServer server = TestSupport.backend();
        SendMessageActivity form = Robolectric.buildActivity(SendMessageActivity.class).setup().get();
        type(form, R.id.et_name, "Sara");
        // The spaces around the address are dropped before sending, as the stored email shows.
        type(form, R.id.et_mail, " sara@mail.example ");
        type(form, R.id.et_msg, "The milk came late.");
        form.findViewById(R.id.btn_complaint).performClick();
        // Choosing complaint paints its own button text white and the suggestion button's text
        // colorPrimary.
        int white = ContextCompat.getColor(form, R.color.white);
        int primary = ContextCompat.getColor(form, R.color.colorPrimary);
        assertEquals(white, ((TextView) form.findViewById(R.id.btn_complaint)).getCurrentTextColor());
        assertEquals(primary, ((TextView) form.findViewById(R.id.btn_suggestion)).getCurrentTextColor());

        form.findViewById(R.id.btn_send).performClick();
        // The thanks screen starts only after the server reply, so the test polls
        // peekNextStartedActivity, which leaves the intent in place for the next line.
        waitUntil("thanks screen", () -> shadowOf(form).peekNextStartedActivity() != null);
        Intent thanks = shadowOf(form).getNextStartedActivity();
        assertEquals(ThanksForContactActivity.class.getName(), thanks.getComponent().getClassName());
        // The form finishes itself when it opens the thanks screen.
        assertTrue(form.isFinishing());
        List<Store.ContactMessage> sent = server.store().messages();
        assertEquals(1, sent.size());
        assertEquals("Sara", sent.get(0).name());
        assertEquals("sara@mail.example", sent.get(0).email());
        assertEquals("The milk came late.", sent.get(0).message());
        // A complaint is sent as type "2"; the suggestion test below expects "1".
        assertEquals("2", sent.get(0).type());

        // Built from the very intent the form started, so the thanks screen gets the same extras.
        ThanksForContactActivity thanksScreen =
                Robolectric.buildActivity(ThanksForContactActivity.class, thanks).setup().get();
        thanksScreen.findViewById(R.id.btn_hide).performClick();
        assertTrue(thanksScreen.isFinishing());
    }

    @Test
    public void formChecksStopAtTheFirstBadFieldAndSendNothing() {
        BackendServer server = TestSupport.backend();
        SendMessageActivity form = Robolectric.buildActivity(SendMessageActivity.class).setup().get();
        // A name of only spaces counts as empty: name_layout shows required_field and mail_layout
        // no error, because checking stops at the first bad field.
        type(form, R.id.et_name, "   ");
        type(form, R.id.et_mail, "sara@");
        form.findViewById(R.id.btn_send).performClick();
        assertEquals(form.getString(R.string.required_field), error(form, R.id.name_layout));
        assertNull(error(form, R.id.mail_layout));

        type(form, R.id.et_name, "Sara");
        form.findViewById(R.id.btn_send).performClick();
        // With the name valid, "sara@" is now checked and rejected with wrong_mail.
        assertEquals(form.getString(R.string.wrong_mail), error(form, R.id.mail_layout));

        type(form, R.id.et_mail, "sara@mail.example");
        form.findViewById(R.id.btn_send).performClick();
        // With name and mail valid, the empty message is the first bad field.
        assertEquals(form.getString(R.string.required_field), error(form, R.id.msg_layout));

        // Idling runs anything still posted on the main looper, so a send that should not happen
        // would already be in the store when it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.store().messages().isEmpty());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void suggestionAfterComplaintIsSelectedAgainAndSentAsType1() {
        BackendServer server = TestSupport.backend();
        SendMessageActivity form = Robolectric.buildActivity(SendMessageActivity.class).setup().get();
        form.findViewById(R.id.btn_complaint).performClick();
        // Complaint and then suggestion checks that the colours swap back, not only that the first
        // choice paints.
        form.findViewById(R.id.btn_suggestion).performClick();
        assertEquals(ContextCompat.getColor(form, R.color.white),
                ((TextView) form.findViewById(R.id.btn_suggestion)).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(form, R.color.colorPrimary),
                ((TextView) form.findViewById(R.id.btn_complaint)).getCurrentTextColor());

        type(form, R.id.et_name, "Omar");
        type(form, R.id.et_mail, "omar@mail.example");
        type(form, R.id.et_msg, "Add more fruit.");
        form.findViewById(R.id.btn_send).performClick();
        // Waits on the store itself, since nothing else marks the send; "1" is the type sent for a
        // suggestion.
        waitUntil("message stored", () -> server.store().messages().size() == 1);
        assertEquals("1", server.store().messages().get(0).type());
    }
}
