/*
 * Checks rating an order item end to end. Sara logs in, opens the details of order "1" and taps
 * the rate button on its second row. She then drives RatingActivity through its checks in order:
 * no rating gives a toast, a rating without a comment gives a field error, and both together send
 * the rate and close the screen. Resuming the main screen must then show the comment and rating on
 * that row, and the product's rates screen must list it under her name.
 */
package com.galrevio.supermarket.orders;

import static com.galrevio.supermarket.TestSupport.waitUntil;
import static com.galrevio.supermarket.orders.OrderScreens.rows;
import static com.galrevio.supermarket.orders.OrderScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.fuzzproductions.ratingbar.RatingBar;
import com.galrevio.supermarket.R;
import com.galrevio.supermarket.TestSupport;
import com.galrevio.supermarket.stubs.backend.BackendServer;
import com.galrevio.supermarket.ui.main.MainActivity;
import com.galrevio.supermarket.ui.main.RatingActivity;
import com.galrevio.supermarket.ui.main.RatingAndCommentsActivity;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Rating a product of a delivered order (RatingActivity), from the order details' rate button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class RatingTest {

    @Test
    public void rateFromOrderDetails() {
        // The server is kept so its comment store can be read directly.
        BackendServer server = TestSupport.backend();
        ActivityController<MainActivity> main = OrderScreens.logIn("01012345678", "sara1234");
        MainActivity a = main.get();
        Bundle args = new Bundle();
        args.putString("EXTRA_ORDER_ID", "1");
        args.putString("EXTRA_ORDER_STATUS", "2");
        Navigation.findNavController(a, R.id.main_fragment).navigate(R.id.orderDetailsFragment, args);
        // Waits for both rows of the order; the second one, called tomatoes below, is the item
        // being rated.
        rows(a, R.id.recycler_order, 2).getChildAt(1).findViewById(R.id.item_my_orders_btn_rate).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(RatingActivity.class.getName(), intent.getComponent().getClassName());

        // Built from the intent the rate button queued, so the rating screen gets whatever that
        // button put in it.
        RatingActivity r = Robolectric.buildActivity(RatingActivity.class, intent).setup().get();
        r.findViewById(R.id.btn_send).performClick();
        assertEquals(r.getString(R.string.leave_your_rating_first), ShadowToast.getTextOfLatestToast());
        ((RatingBar) r.findViewById(R.id.btn_rate)).setRating(4);
        r.findViewById(R.id.btn_send).performClick();
        assertEquals(r.getString(R.string.required_field),
                ((TextInputLayout) r.findViewById(R.id.msg_layout)).getError());
        // Still the count held before the rating, so the two rejected sends did not reach the
        // backend.
        assertEquals(3, server.store().comments().size()); // nothing sent yet
        ((TextView) r.findViewById(R.id.et_msg)).setText("Firm and red.");
        r.findViewById(R.id.btn_send).performClick();
        // The send is answered asynchronously and the screen finishes on success, so isFinishing
        // is what the test waits for before reading the toast.
        waitUntil("closed", r::isFinishing);
        assertEquals(r.getString(R.string.thanks_for_rating), ShadowToast.getTextOfLatestToast());

        // back on the order details, which reload on resume
        main.pause().resume();
        // Polls because the reload is asynchronous; the row can be null while the recycler
        // rebinds.
        waitUntil("rating shown", () -> {
            View tomatoes = ((RecyclerView) a.findViewById(R.id.recycler_order)).getChildAt(1);
            return tomatoes != null && text(tomatoes, R.id.item_my_orders_tv_comment).equals("Firm and red.");
        });
        View tomatoes = ((RecyclerView) a.findViewById(R.id.recycler_order)).getChildAt(1);
        // A rated item no longer offers the rate button.
        assertEquals(View.GONE, tomatoes.findViewById(R.id.item_my_orders_btn_rate).getVisibility());
        // The row's bar shows the 4 given on the rating screen, compared with zero tolerance.
        assertEquals(4f, ((RatingBar) tomatoes.findViewById(R.id.item_my_orders_rating_bar)).getRating(), 0f);

        // and the product's rates list it
        Intent rates = new Intent(a, RatingAndCommentsActivity.class).putExtra("EXTRA_PRODUCT_ID", "2");
        RatingAndCommentsActivity list = Robolectric.buildActivity(RatingAndCommentsActivity.class, rates).setup().get();
        // The rates screen for this product must list exactly one row, the rate just sent.
        waitUntil("rate listed", () -> ((RecyclerView) list.findViewById(R.id.recycler_rate)).getChildCount() == 1);
        View row = ((RecyclerView) list.findViewById(R.id.recycler_rate)).getChildAt(0);
        assertEquals("Sara Ahmed|Firm and red.", text(row, R.id.item_rating_tv_user) + "|"
                + text(row, R.id.item_rating_tv_comment));
    }
}
