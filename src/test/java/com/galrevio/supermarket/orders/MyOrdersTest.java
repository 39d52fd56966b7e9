/*
 * Logs in, opens my orders and checks three rows newest first: number, status, date, status icon,
 * and how many product images and overflow count show. It then opens the delivered order's details
 * and checks the header fields, each product's price and amount, and which rating views show
 * depending on whether the product was rated. Further tests cover dates following the stored
 * language, hidden ratings for statuses 1 and 3, the guest prompt, and leaving screens before
 * their replies. Text, icons and visibility strings are read through OrderScreens helpers.
 */
package com.galrevio.supermarket.orders;

import static com.galrevio.supermarket.TestSupport.waitUntil;
import static com.galrevio.supermarket.orders.OrderScreens.icon;
import static com.galrevio.supermarket.orders.OrderScreens.rows;
import static com.galrevio.supermarket.orders.OrderScreens.shown;
import static com.galrevio.supermarket.orders.OrderScreens.text;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.View;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.galrevio.supermarket.R;
import com.galrevio.supermarket.TestSupport;
import com.galrevio.supermarket.model.storage.SharedPreferenceManager;
import com.galrevio.supermarket.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;

/** My orders (MyOrdersFragment, MyOrdersAdapter) and order details (OrderDetailsFragment, OrderDetailsAdapter). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class MyOrdersTest {

    /**
     * The three image slots and the count text of an order row, in the order their visibilities
     * are compared.
     */
    private static final int[] IMAGES = {R.id.item_my_orders_img_1, R.id.item_my_orders_img_2,
            R.id.item_my_orders_img_3, R.id.item_my_orders_tv_img_number};
    /**
     * A product row's rating label, bar, comment and rate button; a rated product shows the first
     * three, an unrated one only the label and the button.
     */
    private static final int[] RATING = {R.id.item_your_order_tv_your_rating,
            R.id.item_my_orders_rating_bar, R.id.item_my_orders_tv_comment, R.id.item_my_orders_btn_rate};

    /**
     * Joins number, status and date with '|' so that one assertion checks a whole row.
     */
    private static String order(View row) {
        return text(row, R.id.item_my_orders_tv_order_number) + "|"
                + text(row, R.id.item_my_orders_tv_status) + "|" + text(row, R.id.item_my_orders_tv_date);
    }

    @Test
    public void ordersListedAndShowDetailsOpensTheOrder() {
        TestSupport.backend();
        MainActivity a = OrderScreens.logIn("01012345678", "sara1234").get();
        NavController nav = Navigation.findNavController(a, R.id.main_fragment);
        nav.navigate(R.id.myOrdersFragment);
        RecyclerView list = rows(a, R.id.recycler_my_orders, 3);

        // newest first; the app starts in Arabic, so the dates are Arabic
        View inProgress = list.getChildAt(0);
        assertEquals("1003|In progress|٢ أبريل ٢٠٢٤", order(inProgress));
        assertEquals(R.drawable.ic_point, icon(inProgress, R.id.item_my_orders_img_status));
        assertEquals("VISIBLE,VISIBLE,VISIBLE,VISIBLE", shown(inProgress, IMAGES));
        // Five products fill the three image slots and show the remainder as a count: 5 - 3 = 2.
        assertEquals("2", text(inProgress, R.id.item_my_orders_tv_img_number)); // five products
        View refused = list.getChildAt(1);
        assertEquals("1002|Refused|١٨ مارس ٢٠٢٤", order(refused));
        assertEquals(R.drawable.ic_cancel_circle, icon(refused, R.id.item_my_orders_img_status));
        assertEquals("VISIBLE,INVISIBLE,INVISIBLE,INVISIBLE", shown(refused, IMAGES));
        View delivered = list.getChildAt(2);
        assertEquals("1001|Delivered|١٠ مارس ٢٠٢٤", order(delivered));
        assertEquals(R.drawable.ic_check_circle, icon(delivered, R.id.item_my_orders_img_status));
        assertEquals("VISIBLE,VISIBLE,INVISIBLE,INVISIBLE", shown(delivered, IMAGES));

        delivered.findViewById(R.id.item_my_orders_btn_show_details).performClick();
        // Show details navigates asynchronously, so the test waits for the orderDetailsFragment
        // destination before reading its rows.
        waitUntil("details", () -> nav.getCurrentDestination().getId() == R.id.orderDetailsFragment);
        RecyclerView products = rows(a, R.id.recycler_order, 2);
        View root = a.getWindow().getDecorView();
        // The total is printed with one decimal ("42.0 EGP"), while product prices below show
        // whole numbers.
        assertEquals("Delivered|١٠ مارس ٢٠٢٤|1001|42.0 EGP|Group 12, building 4, flat 7",
                text(root, R.id.tv_order_status) + "|" + text(root, R.id.tv_order_date) + "|"
                        + text(root, R.id.tv_order_number) + "|" + text(root, R.id.tv_order_total_price)
                        + "|" + text(root, R.id.full_address));
        assertEquals(R.drawable.ic_check_circle, icon(root, R.id.img_order_type));
        // bananas: rated by Sara; tomatoes: not rated yet
        View bananas = products.getChildAt(0);
        assertEquals("15 EGP|Amount: 2|Very fresh, thank you.", text(bananas, R.id.item_your_order_tv_price)
                + "|" + text(bananas, R.id.item_my_orders_tv_amount) + "|" + text(bananas, R.id.item_my_orders_tv_comment));
        // Rated product: label, bar and comment VISIBLE, rate button GONE.
        assertEquals("VISIBLE,VISIBLE,VISIBLE,GONE", shown(bananas, RATING));
        assertEquals(4f, ((com.fuzzproductions.ratingbar.RatingBar)
                bananas.findViewById(R.id.item_my_orders_rating_bar)).getRating(), 0f);
        View tomatoes = products.getChildAt(1);
        assertEquals("12 EGP|Amount: 1", text(tomatoes, R.id.item_your_order_tv_price)
                + "|" + text(tomatoes, R.id.item_my_orders_tv_amount));
        // Unrated product: label and rate button VISIBLE, bar and comment GONE.
        assertEquals("VISIBLE,GONE,GONE,VISIBLE", shown(tomatoes, RATING));
    }

    @Test
    public void datesFollowTheLanguage() {
        TestSupport.backend();
        MainActivity a = OrderScreens.logIn("01012345678", "sara1234").get();
        // Stored after login but before navigating, so the orders screen formats its dates in
        // English.
        SharedPreferenceManager.getInstance().put("APP_LANGUAGE", "en");
        Navigation.findNavController(a, R.id.main_fragment).navigate(R.id.myOrdersFragment);
        RecyclerView list = rows(a, R.id.recycler_my_orders, 3);
        assertEquals("1003|In progress|2 April 2024", order(list.getChildAt(0)));
    }

    @Test
    public void inProgressAndRefusedOrdersShowNoRating() {
        TestSupport.backend();
        MainActivity a = OrderScreens.logIn("01012345678", "sara1234").get();
        NavController nav = Navigation.findNavController(a, R.id.main_fragment);
        // order 1 (1001, delivered) holds product 1, which Sara rated; shown as refused/in progress
        // its rating stays hidden
        for (String status : new String[]{"1", "3"}) {
            Bundle args = new Bundle();
            args.putString("EXTRA_ORDER_ID", "1");
            args.putString("EXTRA_ORDER_STATUS", status);
            // The details screen takes both id and status from the arguments, so the rating views
            // follow the status passed here, not the one the order holds.
            nav.navigate(R.id.orderDetailsFragment, args);
            RecyclerView products = rows(a, R.id.recycler_order, 2);
            assertEquals(status, "GONE,GONE,GONE,GONE", shown(products.getChildAt(0), RATING));
            assertEquals(status, "GONE,GONE,GONE,GONE", shown(products.getChildAt(1), RATING));
            // Returns to the previous screen so the next round navigates to a fresh details
            // screen.
            nav.popBackStack();
        }
    }

    @Test
    public void guestSeesLoginPrompt() {
        TestSupport.backend();
        MainActivity a = OrderScreens.guest();
        Navigation.findNavController(a, R.id.main_fragment).navigate(R.id.myOrdersFragment);
        // The prompt view exists only once the fragment is attached, so the test waits for it
        // before reading.
        waitUntil("my orders", () -> a.findViewById(R.id.layout_no_orders) != null);
        View root = a.getWindow().getDecorView();
        assertEquals(a.getString(R.string.login_to_display_orders), text(root, R.id.layout_no_orders));
        assertEquals("VISIBLE,INVISIBLE", shown(root, R.id.layout_no_orders, R.id.recycler_my_orders));
    }

    @Test
    public void leavingOrdersDetailsOrFavouritesBeforeTheReplyLeavesThemBe() throws IOException {
        TestSupport.backend();
        MainActivity a = OrderScreens.logIn("01012345678", "sara1234").get();
        Bundle args = new Bundle();
        args.putString("EXTRA_ORDER_ID", "1");
        // Status "2", the delivered order's status, so the details open as they would from the
        // list.
        args.putString("EXTRA_ORDER_STATUS", "2");
        TestSupport.openAndLeaveEach(a, args, R.id.myOrdersFragment, R.id.orderDetailsFragment, R.id.favouriteFragment);
        // After each screen has been opened and left, the controller is back at homeFragment.
        assertEquals(R.id.homeFragment,
                Navigation.findNavController(a, R.id.main_fragment).getCurrentDestination().getId());
    }
}
