/*
 * Robolectric tests of product rows and the add-to-cart dialog in three lists: the offers tab, the
 * home slider and the favourites screen. Each test opens MainActivity on the stub backend. Some
 * tests log in by writing the login flags straight into shared preferences. The cart is emptied
 * through the CartViewModel of the fragment shown, because its database can keep rows from earlier
 * tests. Row buttons change an amount shown as text; the cart button inserts a cart row for the
 * product or adds to the one already there, read back through the same view model's LiveData.
 * Favourite toggles are checked both by the heart drawable's resource and in the server store.
 */
package com.galrevio.supermarket.catalogue;

import static com.galrevio.supermarket.TestSupport.waitUntil;
import static com.galrevio.supermarket.catalogue.HomeTest.row;
import static com.galrevio.supermarket.catalogue.HomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.galrevio.supermarket.R;
import com.galrevio.supermarket.TestSupport;
import com.galrevio.supermarket.model.storage.SharedPreferenceManager;
import com.galrevio.supermarket.model.storage.room.cart.CartRoom;
import com.galrevio.supermarket.model.storage.room.cart.CartViewModel;
import com.galrevio.supermarket.stubs.backend.BackendServer;
import com.galrevio.supermarket.ui.main.MainActivity;
import com.galrevio.supermarket.ui.main.RatingAndCommentsActivity;
import com.fuzzproductions.ratingbar.RatingBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Product rows and the add-to-cart dialog: ProductAdapter on the offers tab (products 1, 3, 5, 8),
 * SliderAdapter on home, FavouriteAdapter on the favourites screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductActionsTest {
    /**
     * Used to check favourite changes on the server.
     */
    private BackendServer server;
    /**
     * Set by openOffers or directly in a test; a new activity replaces it whenever a screen must
     * load after logIn.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        server = TestSupport.backend();
    }

    @Test
    public void amountAndAddToCartInsertThenAddToTheSameRow() {
        RecyclerView list = openOffers();
        View bananas = row(list, 0);
        // The amount starts at 1; two increases give 3, and five reductions stop at 1, never
        // below.
        click(bananas, R.id.item_offer_btn_increase_order, 2);
        assertEquals("3", text(bananas, R.id.item_offer_tv_number_of_orders));
        click(bananas, R.id.item_offer_btn_reduce_orders, 5);
        assertEquals("1", text(bananas, R.id.item_offer_tv_number_of_orders));

        // 1 + 2 = 3 again; the cart button then inserts a row for product 1 with amount "3" and
        // the offer price "15", not the old 20.
        click(bananas, R.id.item_offer_btn_increase_order, 2);
        click(bananas, R.id.item_offer_btn_cart, 1);
        waitUntil("row inserted", () -> cart().size() == 1);
        assertEquals(main.getString(R.string.added_to_cart), ShadowToast.getTextOfLatestToast());
        CartRoom row = cart().get(0);
        assertEquals(1, row.getProductId());
        assertEquals("3", row.getProductAmount());
        assertEquals("15", row.getProductPrice());

        // 3 - 1 = 2 is added to the existing row's 3, giving 5 in the same row and the
        // updated_cart toast.
        click(bananas, R.id.item_offer_btn_reduce_orders, 1);
        click(bananas, R.id.item_offer_btn_cart, 1);
        waitUntil("amount added", () -> "5".equals(cart().get(0).getProductAmount()));
        assertEquals(main.getString(R.string.updated_cart), ShadowToast.getTextOfLatestToast());
        assertEquals(1, cart().size());
    }

    @Test
    public void guestHeartAsksToLogInFirst() {
        // No logIn here, so the tap is treated as a guest's.
        View bananas = row(openOffers(), 0);
        bananas.findViewById(R.id.item_offer_img_favourite).performClick();
        assertEquals(main.getString(R.string.login_first), ShadowToast.getTextOfLatestToast());
        // The heart keeps its border drawable; nothing is toggled.
        assertEquals(R.drawable.ic_favorite_border, heart(bananas, R.id.item_offer_img_favourite));
    }

    @Test
    public void loggedInHeartShowsAndTogglesTheServerFavourite() {
        // Logs in as user 1 through preferences only; openOffers then builds the activity, which
        // reads them.
        logIn();
        RecyclerView list = openOffers();
        // Sara's favourites are products 3 and 4; row 1 is product 3.
        assertEquals(R.drawable.ic_favorite_red, heart(row(list, 1), R.id.item_offer_img_favourite));
        row(list, 1).findViewById(R.id.item_offer_img_favourite).performClick();
        // The toast appears on the click itself; the wait below checks that the server store
        // changed too.
        assertEquals(main.getString(R.string.removed_from_fav), ShadowToast.getTextOfLatestToast());
        waitUntil("removed on server", () -> !server.store().favouriteIds(1).contains(3));
        // Read after the wait, the row's heart has switched to the border drawable.
        assertEquals(R.drawable.ic_favorite_border, heart(row(list, 1), R.id.item_offer_img_favourite));

        row(list, 0).findViewById(R.id.item_offer_img_favourite).performClick();
        assertEquals(main.getString(R.string.added_to_favourite), ShadowToast.getTextOfLatestToast());
        waitUntil("added on server", () -> server.store().favouriteIds(1).contains(1));
        assertEquals(R.drawable.ic_favorite_red, heart(row(list, 0), R.id.item_offer_img_favourite));
    }

    @Test
    public void dialogShowsTheProductAndAddsItsOwnAmountAndOpensRates() {
        View bananas = row(openOffers(), 0);
        bananas.findViewById(R.id.item_offer_tv_name).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog shows the description and both prices without the pound sign, with the strike
        // view visible over the old price.
        assertEquals("موز أصفر ناضج.", shown(dialog, R.id.dialog_cart_tv_description));
        assertEquals("20", shown(dialog, R.id.dialog_cart_tv_price_before));
        assertEquals("15", shown(dialog, R.id.dialog_cart_tv_price_after));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_cart_view_price_before).getVisibility());
        // Product 1 is rated 4 and 5.
        assertEquals(4.5f, ((RatingBar) dialog.findViewById(R.id.dialog_cart_ratingbar)).getRating(), 0f);

        dialog.findViewById(R.id.dialog_cart_tv_btn_add).performClick();
        dialog.findViewById(R.id.dialog_cart_tv_btn_add).performClick();
        // The dialog starts at 1; two adds give 3, and four reductions stop at 1.
        assertEquals("3", shown(dialog, R.id.dialog_cart_tv_order_number));
        for (int i = 0; i < 4; i++) {
            dialog.findViewById(R.id.dialog_cart_btn_reduce).performClick();
        }
        assertEquals("1", shown(dialog, R.id.dialog_cart_tv_order_number));
        // The dialog's amount is kept apart from the row's, which stays at 1.
        assertEquals("1", text(bananas, R.id.item_offer_tv_number_of_orders));
        dialog.findViewById(R.id.dialog_cart_tv_btn_add).performClick();
        // 1 + 1 = 2 is inserted; the second press adds the same 2 again, giving 4, so the dialog
        // amount is not reset after adding.
        dialog.findViewById(R.id.dialog_cart_btn_add_to_cart).performClick();
        waitUntil("row inserted", () -> cart().size() == 1);
        assertEquals("2", cart().get(0).getProductAmount());
        dialog.findViewById(R.id.dialog_cart_btn_add_to_cart).performClick();
        waitUntil("amount added", () -> "4".equals(cart().get(0).getProductAmount()));

        dialog.findViewById(R.id.dialog_cart_btn_show_all_rates).performClick();
        // The rates screen gets the product id as a string extra.
        Intent rates = shadowOf(main).getNextStartedActivity();
        assertEquals(RatingAndCommentsActivity.class.getName(), rates.getComponent().getClassName());
        assertEquals("1", rates.getStringExtra("EXTRA_PRODUCT_ID"));
        dialog.findViewById(R.id.dialog_cart_btn_cancel).performClick();
        // Cancel dismisses the dialog.
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void sliderPageShowsTheUsersFavouriteAndAddsToCart() {
        logIn();
        // The activity is built after logIn, so home loads user 1's favourites.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Emptied after the activity exists, because screenCart needs the shown fragment.
        emptyCart();
        ViewPager2 pager = main.findViewById(R.id.view_pager);
        waitUntil("offers", () -> pager.getAdapter() != null && pager.getAdapter().getItemCount() == 3);
        // Jumps to page 1 without animation; the pager's first child is its inner RecyclerView,
        // which loaded finds by id and lays out.
        pager.setCurrentItem(1, false);
        RecyclerView pages = HomeTest.loaded(main, ((RecyclerView) pager.getChildAt(0)).getId(), 3);
        // Page 1 is product 3, one of Sara's favourites.
        View apples = row(pages, 1);
        assertEquals(R.drawable.ic_favorite_red, heart(apples, R.id.item_offer_img_favourite));
        apples.findViewById(R.id.item_offer_img_favourite).performClick();
        waitUntil("removed on server", () -> !server.store().favouriteIds(1).contains(3));
        // The row is fetched again because the list may have rebound it after the favourite
        // change.
        apples = row(pages, 1);
        apples.findViewById(R.id.item_offer_tv_name).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's heart is read through its decor view; it shows the border because the
        // favourite was just removed.
        assertEquals(R.drawable.ic_favorite_border, heart(dialog.getWindow().getDecorView(), R.id.dialog_cart_btn_favourite));
        assertEquals("تفاح أحمر مقرمش.", shown(dialog, R.id.dialog_cart_tv_description));
        dialog.findViewById(R.id.dialog_cart_btn_cancel).performClick();

        // A slider row adds amount 1 per press: 1 + 1 = 2 in one row, at the offer price 30.
        click(apples, R.id.item_offer_btn_cart, 1);
        waitUntil("row inserted", () -> cart().size() == 1);
        click(apples, R.id.item_offer_btn_cart, 1);
        waitUntil("amount added", () -> "2".equals(cart().get(0).getProductAmount()));
        assertEquals("30", cart().get(0).getProductPrice());
    }

    @Test
    public void favouriteRowAndDialogFollowTheSameRules() {
        logIn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Navigation.findNavController(main, R.id.main_fragment).navigate(R.id.favouriteFragment);
        // Sara's favourites: product 3 (on offer, 35 -> 30), then product 4.
        View apples = row(HomeTest.loaded(main, R.id.recycler, 2), 0);
        emptyCart();
        // 1 + 1 = 2, three reductions stop at 1, then + 1 = 2; the cart gets amount 2 at price 30.
        click(apples, R.id.item_fav_btn_increase_order, 1);
        click(apples, R.id.item_fav_btn_reduce_orders, 3);
        click(apples, R.id.item_fav_btn_increase_order, 1);
        click(apples, R.id.item_fav_btn_cart, 1);
        waitUntil("row inserted", () -> cart().size() == 1);
        assertEquals("2", cart().get(0).getProductAmount());
        assertEquals("30", cart().get(0).getProductPrice());

        apples.findViewById(R.id.item_fav_tv_name).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog opens at the row's current amount, 2; adding it to the row's existing 2 gives
        // 4.
        assertEquals("2", shown(dialog, R.id.dialog_cart_tv_order_number));
        assertEquals(R.drawable.ic_favorite_red, heart(dialog.getWindow().getDecorView(), R.id.dialog_cart_btn_favourite));
        dialog.findViewById(R.id.dialog_cart_btn_add_to_cart).performClick();
        waitUntil("amount added", () -> "4".equals(cart().get(0).getProductAmount()));
        dialog.findViewById(R.id.dialog_cart_btn_show_all_rates).performClick();
        // The rates screen is opened for product 3.
        assertEquals("3", shadowOf(main).getNextStartedActivity().getStringExtra("EXTRA_PRODUCT_ID"));
    }

    /**
     * A row bound to another product, as a list does with a recycled row, starts at 1 again; a
     * rebind of the same product keeps its count. On the offers list, the slider and favourites.
     */
    @Test
    public void recycledRowStartsAtOneInEachList() {
        // Logged in so the favourites screen lists user 1's two products.
        logIn();
        assertRecycledRowStartsAtOne(openOffers(), R.id.item_offer_btn_increase_order,
                R.id.item_offer_tv_number_of_orders);
        // A new activity opens on home, where the slider lives.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager2 pager = main.findViewById(R.id.view_pager);
        waitUntil("offers", () -> pager.getAdapter() != null && pager.getAdapter().getItemCount() == 3);
        assertRecycledRowStartsAtOne(HomeTest.loaded(main, ((RecyclerView) pager.getChildAt(0)).getId(), 3),
                R.id.item_offer_btn_increase_order, R.id.item_offer_tv_number_of_orders);
        Navigation.findNavController(main, R.id.main_fragment).navigate(R.id.favouriteFragment);
        assertRecycledRowStartsAtOne(HomeTest.loaded(main, R.id.recycler, 2),
                R.id.item_fav_btn_increase_order, R.id.item_fav_tv_number_of_orders);
    }

    @SuppressWarnings("unchecked")
    private static void assertRecycledRowStartsAtOne(RecyclerView list, int add, int amount) {
        // The raw cast lets the test call bindViewHolder itself, as a list does when it recycles a
        // row.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter =
                (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // 1 + 2 = 3; rebinding position 0, the same product, keeps 3, while binding position 1,
        // another product, resets it to 1.
        click(holder.itemView, add, 2);
        adapter.bindViewHolder(holder, 0);
        assertEquals("3", text(holder.itemView, amount));
        adapter.bindViewHolder(holder, 1);
        assertEquals("1", text(holder.itemView, amount));
    }

    private RecyclerView openOffers() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Navigation.findNavController(main, R.id.main_fragment).navigate(R.id.offersFragment);
        // Four products are on offer.
        RecyclerView list = HomeTest.loaded(main, R.id.recycler_offers, 4);
        emptyCart();
        return list;
    }

    /** The cart model of the screen shown (the one its adapter reads and writes through). */
    private CartViewModel screenCart() {
        // The nav host's primary navigation fragment is the destination shown; the view model
        // scoped to it is the instance its adapter uses.
        Fragment screen = main.getSupportFragmentManager().findFragmentById(R.id.main_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        return new ViewModelProvider(screen).get(CartViewModel.class);
    }

    private List<CartRoom> cart() {
        List<CartRoom> rows = screenCart().getAllCarts().getValue();
        // The LiveData value is null until the first query result arrives; that case is treated as
        // an empty cart.
        return rows == null ? new ArrayList<>() : rows;
    }

    /** Earlier tests of the same run may have left rows in the cart's database. */
    private void emptyCart() {
        screenCart().deleteAll();
        // Requires a non-null value, because cart() also reports empty before anything has loaded;
        // only a loaded empty list shows deleteAll took effect.
        waitUntil("empty cart", () -> screenCart().getAllCarts().getValue() != null && cart().isEmpty());
    }

    private void logIn() {
        // Sets only the login flags for user 1, with no server call; screens created afterwards
        // read them.
        SharedPreferenceManager.getInstance().put("IS_LOGIN", true);
        SharedPreferenceManager.getInstance().put("USER_ID", "1");
    }

    private static int heart(View parent, int id) {
        // Robolectric's shadow gives the resource id the drawable was made from, to compare
        // against R.drawable ids.
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String shown(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Looks the button up again on each press and clicks it times times; zero clicks nothing.
     */
    private static void click(View parent, int id, int times) {
        for (int i = 0; i < times; i++) {
            parent.findViewById(id).performClick();
        }
    }
}
