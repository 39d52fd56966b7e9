/*
 * Robolectric tests for the registration screen: filling the form, picking an optional photo
 * through a fake gallery provider, posting to the stub backend and handling its replies. Gallery
 * is a ContentProvider under the authority test.gallery. Its static picture field is set by
 * pickPhoto, or by a test, before pick answers the activity's chooser with a content URI that
 * points at it. ProfileTest calls pickPhoto and pick as well, so the static field outlives a
 * single test, and each test that picks sets it first.
 */
package com.galrevio.supermarket.account;

import static com.galrevio.supermarket.TestSupport.waitUntil;
import static com.galrevio.supermarket.account.LoginTest.clickAndWait;
import static com.galrevio.supermarket.account.LoginTest.error;
import static com.galrevio.supermarket.account.LoginTest.snackbar;
import static com.galrevio.supermarket.account.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.galrevio.supermarket.R;
import com.galrevio.supermarket.TestSupport;
import com.galrevio.supermarket.stubs.backend.BackendServer;
import com.galrevio.supermarket.ui.login.PhoneValidationActivity;
import com.galrevio.supermarket.ui.register.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/** The register job: the checks in form order, the optional photo, the post, its replies. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * A gallery with one picture, served at content://test.gallery/1 as the picker returns it;
     * with no picture, its row has no file path.
     */
    public static class Gallery extends ContentProvider {
        /**
         * Read by both query and openFile; null makes query return a row with a null path. It is
         * static and persists across tests and classes.
         */
        static File picture;

        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // A one-column cursor on MediaStore's DATA column, the column a caller reads to get
            // the picked image's file path.
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            // Exactly one row is returned whatever URI, projection, selection or sort order is
            // passed.
            c.addRow(new Object[] {picture == null ? null : picture.getPath()});
            return c;
        }
        @Override public ParcelFileDescriptor openFile(Uri u, String m) throws FileNotFoundException {
            // Serves the picture's bytes read-only, whatever URI and mode are passed.
            return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Grants the photo permissions, taps the view, answers the chooser with a 600x600 picture. */
    static File pickPhoto(Activity a, int viewId) throws IOException {
        // A fresh temp file for each call, removed when the JVM exits.
        Gallery.picture = File.createTempFile("photo", ".png");
        Gallery.picture.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(Gallery.picture)) {
            // A 600x600 ARGB PNG at quality 100; photoIsCompressedShownAndPosted later expects the
            // screen to have shrunk this to 75 px wide.
            Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The same file is returned so the caller can decode what the screen wrote back to it.
        pick(a, viewId);
        return Gallery.picture;
    }

    /** Grants the photo permissions, taps the view, answers the chooser with the gallery's row. */
    static void pick(Activity a, int viewId) {
        // The provider is registered on every call; its authority must match the URI delivered
        // below.
        Robolectric.setupContentProvider(Gallery.class, "test.gallery");
        // The permissions are granted before the click, so the tap goes straight to the chooser
        // instead of a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.findViewById(viewId).performClick();
        // The tap starts a chooser for a result; its EXTRA_INTENT carries the actual pick intent,
        // which must be ACTION_PICK.
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Delivers RESULT_OK with the gallery URI as if a picture had been chosen; the activity
        // then queries Gallery for that row.
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://test.gallery/1")));
        // Clears the started activities, so a later getNextStartedActivity in the test sees only
        // what comes after the pick.
        shadowOf(a).clearNextStartedActivities();
    }

    /**
     * Fills every field with values that pass; the phone is per test, choosing between a new user
     * and one already registered.
     */
    static void fill(Activity a, String phone) {
        type(a, R.id.et_name, "Mona Ali");
        type(a, R.id.et_phone, phone);
        type(a, R.id.et_mail, "mona@mail.example");
        type(a, R.id.et_password, "mona1234");
        type(a, R.id.et_full_address, "Group 5, building 2");
    }

    @Test
    public void registerOpensPhoneValidationForNewUser() {
        BackendServer server = TestSupport.backend();
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fill(a, "01055555555");
        // clickAndWait returns the intent the screen starts once the register reply arrives.
        Intent next = clickAndWait(a, R.id.btn_register);
        assertEquals(PhoneValidationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("NEW_USER", false));
        // The store gives the new user id 3 and, with no photo picked, an empty image path.
        assertEquals("3", next.getStringExtra("EXTRA_USER_ID"));
        assertEquals("", server.store().user(3).image());
    }

    @Test
    public void photoIsCompressedShownAndPosted() throws IOException {
        BackendServer server = TestSupport.backend();
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        File photo = pickPhoto(a, R.id.btn_choose_image);
        // The screen rewrites the picked file in place: decoding the same path now gives width 75
        // instead of 600.
        assertEquals(75, BitmapFactory.decodeFile(photo.getPath()).getWidth());
        // the preview shows the picked picture (now the compressed one), not the 96 px placeholder
        assertEquals(75, ((BitmapDrawable) ((ImageView) a.findViewById(R.id.img_user)).getDrawable())
                .getBitmap().getWidth());
        fill(a, "01055555555");
        clickAndWait(a, R.id.btn_register);
        // The upload reached the server, which stored an /uploads/ path for user 3.
        assertTrue(server.store().user(3).image().startsWith("/uploads/"));
    }

    @Test
    public void pickWithoutFilePathShowsAnError() {
        TestSupport.backend();
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // A null picture gives a row with a null path, which the screen must turn into the error
        // toast.
        Gallery.picture = null;
        pick(a, R.id.btn_choose_image);
        assertEquals(a.getString(R.string.error_happen_try_again), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checksRunInFormOrder() {
        TestSupport.backend();
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Layouts, fields, bad and good values are parallel arrays in form order: entry i of each
        // belongs to field i.
        int[] layouts = {R.id.name_layout, R.id.phone_layout, R.id.mail_layout, R.id.password_layout,
                R.id.full_address_layout};
        int[] fields = {R.id.et_name, R.id.et_phone, R.id.et_mail, R.id.et_password, R.id.et_full_address};
        // Each bad value fails only its own rule: blank name, short phone, mail with no domain,
        // five-character password, empty address.
        String[] bad = {" ", "0105555", "mona@", "12345", ""};
        String[] good = {"Mona Ali", "1055555555", "mona@mail.example", "123456", "Group 5"};
        // All fields start empty. At step i, fields before i were made good in earlier steps,
        // field i gets a bad value and later fields are still empty. Only layout i may show an
        // error, which shows that checking stops at the first failure and that a corrected field
        // loses its error.
        for (int i = 0; i < layouts.length; i++) {
            type(a, fields[i], bad[i]);
            a.findViewById(R.id.btn_register).performClick();
            for (int j = 0; j < layouts.length; j++) {
                // The expectation is true only for j == i, the field just made bad.
                assertEquals("field " + j + " at step " + i, j == i, error(a, layouts[j]) != null);
            }
            // Field i is corrected before the next step, so the next click gets past it.
            type(a, fields[i], good[i]);
        }
    }

    @Test
    public void phoneAlreadyRegisteredShowsServerMessage() {
        TestSupport.backend();
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // This is the seeded user's phone; the server's message is shown verbatim in the snackbar.
        fill(a, "01012345678");
        a.findViewById(R.id.btn_register).performClick();
        waitUntil("snackbar", () -> snackbar(a) != null);
        assertEquals("This phone number is already registered.", snackbar(a));
        // On this failure no next screen is started.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
