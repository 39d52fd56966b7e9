/*
 * Drives the app's screens for the order tests. logIn fills and clicks the login form, waits for
 * the MainActivity intent that the click starts and launches it, while guest launches MainActivity
 * with no intent. fillCart feeds rows through the activity's CartViewModel. rows polls a
 * RecyclerView until it holds n children, and text, icon and shown read a row's views back as
 * plain values for asserts.
 */
package com.galrevio.supermarket.orders;

import static com.galrevio.supermarket.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.galrevio.supermarket.R;
import com.galrevio.supermarket.model.storage.room.cart.CartRoom;
import com.galrevio.supermarket.model.storage.room.cart.CartViewModel;
import com.galrevio.supermarket.ui.login.LoginActivity;
import com.galrevio.supermarket.ui.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Small helpers of this area's tests: log in through the app, read rows. */
final class OrderScreens {
    private OrderScreens() {
    }

    /** Logs in through LoginActivity and starts the MainActivity it opens. */
    static ActivityController<MainActivity> logIn(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.et_phone)).setText(phone);
        ((TextView) login.findViewById(R.id.et_password)).setText(password);
        // The click starts the login; waitUntil polls until the activity has queued its next
        // activity, and peek leaves it queued so the following line can take it.
        login.findViewById(R.id.btn_login).performClick();
        waitUntil("login", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // MainActivity is built from that same intent, so whatever the login put in it reaches the
        // main screen; the controller is returned so a test can pause and resume it.
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    static MainActivity guest() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Puts rows in the cart the way the product screens do, through CartViewModel. */
    static void fillCart(MainActivity a, CartRoom... rows) {
        // The provider is scoped to activity a, so every call here for the same activity inserts
        // through one view model instance.
        CartViewModel cart = new ViewModelProvider(a).get(CartViewModel.class);
        for (CartRoom row : rows) {
            cart.insert(row);
        }
    }

    /** Waits until the recycler with this id shows n rows, and returns it. */
    static RecyclerView rows(MainActivity a, int recyclerId, int n) {
        // The null check covers the moment before navigation has inflated the fragment;
        // getChildCount counts laid-out row views, so for n = 2 it waits until both rows are on
        // screen.
        waitUntil(n + " rows", () -> a.findViewById(recyclerId) != null
                && ((RecyclerView) a.findViewById(recyclerId)).getChildCount() == n);
        return a.findViewById(recyclerId);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static int icon(View root, int id) {
        // Returns the resource id the drawable was made from, read through Robolectric's shadow,
        // so it can be compared with an R.drawable id.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The visibility of each view, as "VISIBLE,GONE,...". */
    static String shown(View root, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) {
            int v = root.findViewById(id).getVisibility();
            // A comma goes before every entry but the first, and any value other than VISIBLE or
            // GONE is written INVISIBLE; two invisible views give "INVISIBLE,INVISIBLE".
            b.append(b.length() == 0 ? "" : ",")
                    .append(v == View.VISIBLE ? "VISIBLE" : v == View.GONE ? "GONE" : "INVISIBLE");
        }
        return b.toString();
    }
}
