/*
 * Sets the active network to DISCONNECTED before each test, then checks that a server call shows
 * no_internet_dialog instead of sending a request. It also checks that the dialog's retry makes
 * the call once the status is CONNECTED. Requests are looked up in the server's request log, and
 * dialogs through Robolectric's latest dialog. One test covers a fragment's load, the other the
 * contact form's send, including a retry while still offline.
 */
package com.galrevio.supermarket.info;

import static com.galrevio.supermarket.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.navigation.Navigation;

import com.galrevio.supermarket.R;
import com.galrevio.supermarket.TestSupport;
import com.galrevio.supermarket.stubs.backend.BackendServer;
import com.galrevio.supermarket.ui.main.MainActivity;
import com.galrevio.supermarket.ui.main.SendMessageActivity;
import com.galrevio.supermarket.ui.main.ThanksForContactActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * No connection: a screen that calls the server shows no_internet_dialog instead, and the
 * dialog's retry repeats the call once the connection is back. Once for the fragments
 * (ParentFragment.onRetry), once for an activity's own dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class NoConnectionTest {
    private BackendServer server;
    private NetworkInfo network;

    @Before
    public void setUp() {
        server = TestSupport.backend();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The same NetworkInfo object is kept in a field so each test can later switch it back to
        // CONNECTED.
        network = connectivity.getActiveNetworkInfo();
        // Set before any activity is built, so the very first call already sees no connection.
        shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
    }

    private boolean requested(String path) {
        // Matches any logged request containing "/api/" followed by the path, so a longer path
        // that begins with it also counts.
        return server.requests().stream().anyMatch(r -> r.contains("/api/" + path));
    }

    /** The no internet dialog on top, after checking it is showing. */
    private static Dialog noInternetDialog() {
        // Idles first so a dialog posted to the main looper is showing before getLatestDialog is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.btn_no_internet_retry));
        return dialog;
    }

    @Test
    public void fragmentShowsTheDialogAndItsRetryLoadsOnceConnected() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Dismissed so that the next noInternetDialog() call returns the dialog the call-us screen
        // opens, not this one.
        noInternetDialog().dismiss(); // the home tab's own categories call, offline too
        Navigation.findNavController(main, R.id.main_fragment).navigate(R.id.callUsFragment);

        Dialog dialog = noInternetDialog();
        // No settings request went out while offline, and the contacts stay INVISIBLE.
        assertFalse(requested("settings"));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.parent_layout).getVisibility());

        // The connection comes back before the retry; the click closes the dialog and repeats the
        // settings call.
        shadowOf(network).setConnectionStatus(NetworkInfo.State.CONNECTED);
        dialog.findViewById(R.id.btn_no_internet_retry).performClick();
        assertFalse(dialog.isShowing());
        waitUntil("contacts after retry",
                () -> main.findViewById(R.id.parent_layout).getVisibility() == View.VISIBLE);
        assertEquals("0225551234", ((TextView) main.findViewById(R.id.tv_phone)).getText().toString());
    }

    @Test
    public void activityDialogRetrySendsTheMessageOnceConnected() {
        SendMessageActivity form = Robolectric.buildActivity(SendMessageActivity.class).setup().get();
        ((TextView) form.findViewById(R.id.et_name)).setText("Sara");
        ((TextView) form.findViewById(R.id.et_mail)).setText("sara@mail.example");
        ((TextView) form.findViewById(R.id.et_msg)).setText("Hello");
        form.findViewById(R.id.btn_send).performClick();

        Dialog dialog = noInternetDialog();
        assertFalse(requested("send_message"));

        // Still offline: the retry shows the dialog again and sends nothing.
        dialog.findViewById(R.id.btn_no_internet_retry).performClick();
        // An offline retry opens a new dialog rather than reshowing the first, which is now
        // closed.
        Dialog again = noInternetDialog();
        assertFalse(dialog.isShowing());
        assertFalse(requested("send_message"));

        shadowOf(network).setConnectionStatus(NetworkInfo.State.CONNECTED);
        again.findViewById(R.id.btn_no_internet_retry).performClick();
        waitUntil("thanks screen", () -> shadowOf(form).peekNextStartedActivity() != null);
        assertEquals(ThanksForContactActivity.class.getName(),
                shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        // Exactly one stored message: the two offline attempts sent nothing.
        assertEquals(1, server.store().messages().size());
    }
}
