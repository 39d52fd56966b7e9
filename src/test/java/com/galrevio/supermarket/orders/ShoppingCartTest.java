/*
 * Tests the cart tab against a running backend. openCart puts two fixed rows into the cart and
 * opens the tab, and each test then drives the row buttons or the continue button. The cases cover
 * amounts, deletion and the total, and an order that clears the cart and lands on my orders. They
 * also cover a guest sent to login, a blocked user who keeps the cart, a double tap that posts one
 * order, and leaving the cart before the reply arrives.
 */
package com.galrevio.supermarket.orders;

import static com.galrevio.supermarket.TestSupport.waitUntil;
import static com.galrevio.supermarket.orders.OrderScreens.rows;
import static com.galrevio.supermarket.orders.OrderScreens.shown;
import static com.galrevio.supermarket.orders.OrderScreens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.galrevio.supermarket.R;
import com.galrevio.supermarket.TestSupport;
import com.galrevio.supermarket.model.db.order.getorder.OrderUserDetails;
import com.galrevio.supermarket.model.network.ApiService;
import com.galrevio.supermarket.model.network.RetrofitClient;
import com.galrevio.supermarket.model.storage.room.cart.CartRoom;
import com.galrevio.supermarket.stubs.backend.BackendServer;
import com.galrevio.supermarket.ui.login.LoginActivity;
import com.galrevio.supermarket.ui.main.MainActivity;
import com.galrevio.supermarket.ui.main.SendMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/** The cart tab (ShoppingCartFragment, CartAdapter) and its continue button. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingCartTest {

    /**
     * Inserts the same tomatoes (price 12, amount 3) and eggs (price 55, amount 1) rows on each
     * call before opening the tab; rows is the number of rows to wait for.
     */
    private static RecyclerView openCart(MainActivity a, int rows) {
        OrderScreens.fillCart(a, new CartRoom(2, 1, "Tomatoes 1 kg", "12", "", "3"),
                new CartRoom(5, 2, "Eggs, 30 pieces", "55", "", "1"));
        Navigation.findNavController(a, R.id.main_fragment).navigate(R.id.shoppingCartFragment);
        return rows(a, R.id.recycler_cart, rows);
    }

    @Test
    public void rowsAmountsDeleteAndTotal() {
        TestSupport.backend();
        MainActivity a = OrderScreens.guest();
        RecyclerView list = openCart(a, 2);
        TextView total = a.findViewById(R.id.tv_total);
        assertEquals("Tomatoes 1 kg|12 EGP|3", text(list.getChildAt(0), R.id.item_cart_tv_product_name)
                + "|" + text(list.getChildAt(0), R.id.item_cart_tv_price)
                + "|" + text(list.getChildAt(0), R.id.item_cart_tv_amount));
        assertEquals("91.0", total.getText().toString()); // 3 x 12 + 1 x 55

        list.getChildAt(0).findViewById(R.id.item_cart_btn_add).performClick();
        // Plus on the tomatoes makes 4 x 12 + 55 = 103.0, and the test waits for the total to show
        // it.
        waitUntil("4 tomatoes", () -> total.getText().toString().equals("103.0"));
        // minus on the eggs' 1 keeps 1
        list.getChildAt(1).findViewById(R.id.item_cart_btn_remove).performClick();
        // Read at once: the amount stays 1, so there is no change to wait for.
        assertEquals("1", text(list.getChildAt(1), R.id.item_cart_tv_amount));
        list.getChildAt(0).findViewById(R.id.item_cart_btn_remove).performClick();
        // Minus on the tomatoes takes them back to 3, and the total back to 91.0.
        waitUntil("3 tomatoes", () -> total.getText().toString().equals("91.0"));
        assertEquals("1", text(list.getChildAt(1), R.id.item_cart_tv_amount));

        list.getChildAt(1).findViewById(R.id.item_cart_btn_delete).performClick();
        waitUntil("eggs deleted", () -> list.getAdapter().getItemCount() == 1);
        // With the eggs gone, only 3 x 12 = 36.0 is left.
        assertEquals("36.0", total.getText().toString());
        list.getChildAt(0).findViewById(R.id.item_cart_btn_delete).performClick();
        waitUntil("empty view", () -> a.findViewById(R.id.layout_no_items).getVisibility() == View.VISIBLE);
        // Once the last row is deleted, the list and the continue bar are INVISIBLE, not GONE,
        // while the empty view shows.
        assertEquals("INVISIBLE,INVISIBLE", shown(a.getWindow().getDecorView(),
                R.id.recycler_cart, R.id.layout_continue));
    }

    @Test
    public void continuePostsOrderClearsCartAndOpensMyOrders() throws Exception {
        TestSupport.backend();
        MainActivity a = OrderScreens.logIn("01012345678", "sara1234").get();
        openCart(a, 2);
        a.findViewById(R.id.btn_continue).performClick();
        NavController nav = Navigation.findNavController(a, R.id.main_fragment);
        // The order is posted asynchronously; reaching the my orders destination shows that the
        // reply was handled.
        waitUntil("my orders", () -> nav.getCurrentDestination().getId() == R.id.myOrdersFragment);
        assertEquals(a.getString(R.string.order_sent_successfully), ShadowToast.getTextOfLatestToast());
        RecyclerView orders = rows(a, R.id.recycler_my_orders, 2);
        // The new order comes first in the list, with number 1004.
        assertEquals("1004", text(orders.getChildAt(0), R.id.item_my_orders_tv_order_number));

        // Sent with the computed total and the address LoginActivity stored for Sara.
        OrderUserDetails sent = RetrofitClient.getClient().create(ApiService.class)
                .getAllOrders("1").execute().body().getData().get(0).getOrder();
        // The order is read back through the app's own ApiService for user "1": the total 91.0
        // matches the cart, and the address fields are joined with slashes so one assert checks
        // them all.
        assertEquals("91.0 1/1/12/4/7", sent.getTotal_price() + " " + sent.getCity() + "/"
                + sent.getType_build() + "/" + sent.getGroup_nom() + "/" + sent.getBuilding_nom()
                + "/" + sent.getFlat_nom());

        nav.navigate(R.id.shoppingCartFragment);
        // After a successful order the cart is empty when reopened; the null check covers a
        // fragment not yet inflated.
        waitUntil("cart cleared", () -> a.findViewById(R.id.layout_no_items) != null
                && a.findViewById(R.id.layout_no_items).getVisibility() == View.VISIBLE);
    }

    @Test
    public void guestIsSentToLogin() {
        TestSupport.backend();
        MainActivity a = OrderScreens.guest();
        openCart(a, 2);
        a.findViewById(R.id.btn_continue).performClick();
        // Read without a wait, so for a guest the click starts LoginActivity before any reply is
        // needed.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void blockedUserGetsContactDialogAndKeepsCart() {
        BackendServer server = TestSupport.backend();
        MainActivity a = OrderScreens.logIn("01198765432", "omar1234").get();
        RecyclerView list = openCart(a, 2);
        a.findViewById(R.id.btn_continue).performClick();
        // The dialog appears after the backend answers, so the test waits for it.
        waitUntil("dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.contact_with_us),
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the button click posted, so the started activity is
        // queued before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SendMessageActivity.class.getName(), next.getComponent().getClassName());
        // No order was created, and the two cart rows stay.
        assertEquals(3, server.store().orders().size());
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void secondTapBeforeTheReplySendsNoSecondOrder() {
        BackendServer server = TestSupport.backend();
        MainActivity a = OrderScreens.logIn("01012345678", "sara1234").get();
        openCart(a, 2);
        View button = a.findViewById(R.id.btn_continue);
        button.performClick();
        // a finger's tap, before the first reply is handled
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        TestSupport.waitForReplies();
        // Three stored orders plus exactly one for both taps.
        assertEquals(4, server.store().orders().size());
    }

    @Test
    public void leavingTheCartBeforeTheOrderReplyStillReportsIt() throws IOException {
        BackendServer server = TestSupport.backend();
        MainActivity a = OrderScreens.logIn("01012345678", "sara1234").get();
        NavController nav = Navigation.findNavController(a, R.id.main_fragment);
        // The toast expected in each round: the error in round 0 and the success message in round
        // 1.
        int[] toasts = {R.string.error_happen_try_again, R.string.order_sent_successfully};
        try {
            // failed (closed port), then answered
            for (int round = 0; round < 2; round++) {
                if (round == 0) TestSupport.closedBackend(); else BackendServer.startShared();
                openCart(a, 2);
                a.findViewById(R.id.btn_continue).performClick();
                // Leaves the cart right after the click, before the reply is handled, so the toast
                // must still come once the reply arrives.
                nav.popBackStack();
                TestSupport.settle(a);
                TestSupport.waitForReplies();
                assertEquals(a.getString(toasts[round]), ShadowToast.getTextOfLatestToast());
            }
        } finally {
            // Runs even when an assert fails, so the app's backend property points at the shared
            // server again for the tests that follow.
            BackendServer.startShared();
        }
        // Only the second round reached the server: three plus one.
        assertEquals(4, server.store().orders().size());
        nav.navigate(R.id.shoppingCartFragment);
        waitUntil("cart cleared", () -> a.findViewById(R.id.layout_no_items) != null
                && a.findViewById(R.id.layout_no_items).getVisibility() == View.VISIBLE);
    }
}
