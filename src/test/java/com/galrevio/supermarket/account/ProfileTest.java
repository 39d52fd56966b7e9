/*
 * Robolectric tests that log a seeded user in against the stub backend and then drive the
 * edit-profile and edit-password screens by typing into fields and clicking save. Each test starts
 * the backend with TestSupport.backend() before logging in, and waits with waitUntil for the
 * asynchronous reply before asserting. Results are checked in the server's store and in the shared
 * preferences. Photo picking reuses RegisterTest's Gallery provider and its pick helpers.
 */
package com.galrevio.supermarket.account;

import static com.galrevio.supermarket.TestSupport.waitUntil;
import static com.galrevio.supermarket.account.LoginTest.logIn;
import static com.galrevio.supermarket.account.LoginTest.snackbar;
import static com.galrevio.supermarket.account.LoginTest.text;
import static com.galrevio.supermarket.account.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galrevio.supermarket.R;
import com.galrevio.supermarket.TestSupport;
import com.galrevio.supermarket.model.storage.SharedPreferenceManager;
import com.galrevio.supermarket.stubs.backend.BackendServer;
import com.galrevio.supermarket.ui.main.EditPasswordActivity;
import com.galrevio.supermarket.ui.main.EditProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/** Editing the profile (with a new photo) and the password of a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void editProfileStartsFilledAndSavesNameAndPhoto() throws IOException {
        BackendServer server = TestSupport.backend();
        // logIn returns non-null on success; the edit screens are built only after it, so they are
        // created for this logged-in user.
        assertNotNull(logIn("01012345678", "sara1234"));
        EditProfileActivity a = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        assertEquals("Sara Ahmed", text(a, R.id.et_name));
        assertEquals("sara@mail.example", text(a, R.id.et_mail));
        assertEquals("Group 12, building 4, flat 7", text(a, R.id.et_full_address));

        // The photo is sent with the save; a stored image path under /uploads/ shows it reached
        // the server.
        RegisterTest.pickPhoto(a, R.id.img_user);
        type(a, R.id.et_name, "Sara Mahmoud");
        a.findViewById(R.id.btn_save).performClick();
        // The screen finishes itself once the save reply is handled, so isFinishing is the sign
        // that the request completed.
        waitUntil("saved", a::isFinishing);

        assertEquals("Sara Mahmoud", server.store().user(1).name());
        String image = server.store().user(1).image();
        assertTrue(image, image.startsWith("/uploads/"));
        SharedPreferenceManager prefs = SharedPreferenceManager.getInstance();
        assertEquals("Sara Mahmoud", prefs.getString("USER_NAME", ""));
        // The preference keeps a full URL: the server root joined to the relative path the store
        // holds, e.g. rootUrl() + "/uploads/...".
        assertEquals(server.rootUrl() + image, prefs.getString("USER_IMAGE", ""));
    }

    @Test
    public void photoWithoutAFilePathIsReportedAndTheScreenStays() {
        TestSupport.backend();
        assertNotNull(logIn("01012345678", "sara1234"));
        EditProfileActivity a = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        // With no picture, the gallery row carries a null file path; the screen reports an error
        // toast and stays open.
        RegisterTest.Gallery.picture = null;
        RegisterTest.pick(a, R.id.img_user);
        assertEquals(a.getString(R.string.error_happen_try_again), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void editPasswordChecksOldOneAndCloses() {
        BackendServer server = TestSupport.backend();
        assertNotNull(logIn("01012345678", "sara1234"));
        EditPasswordActivity a = Robolectric.buildActivity(EditPasswordActivity.class).setup().get();
        type(a, R.id.et_old_password, "notmine1");
        type(a, R.id.et_new_password, "sara5678");
        a.findViewById(R.id.btn_save).performClick();
        // The server rejects the wrong old password, and the snackbar only appears after that
        // reply, hence the wait.
        waitUntil("snackbar", () -> snackbar(a) != null);
        assertEquals(a.getString(R.string.old_password_incorrect), snackbar(a));
        assertFalse(a.isFinishing());

        // Only the old password is retyped; the new one is still in its field from the first
        // attempt.
        type(a, R.id.et_old_password, "sara1234");
        a.findViewById(R.id.btn_save).performClick();
        waitUntil("closed", a::isFinishing);
        assertEquals("sara5678", server.store().user(1).password());
    }
}
