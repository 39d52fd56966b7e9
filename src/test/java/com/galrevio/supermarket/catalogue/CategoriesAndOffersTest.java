/*
 * Robolectric tests of the all-categories screen and the offers tab inside MainActivity, run
 * against the stub backend's seeded catalogue. setUp starts the backend and the activity before
 * each test. Tests navigate through main_fragment's nav controller, then wait through
 * HomeTest.loaded until a list reaches an expected row count before reading its rows. One test
 * first clears every offer in the store, so the screen loads an empty result.
 */
package com.galrevio.supermarket.catalogue;

import static com.galrevio.supermarket.TestSupport.waitUntil;
import static com.galrevio.supermarket.catalogue.HomeTest.row;
import static com.galrevio.supermarket.catalogue.HomeTest.text;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.galrevio.supermarket.R;
import com.galrevio.supermarket.TestSupport;
import com.galrevio.supermarket.stubs.backend.BackendServer;
import com.galrevio.supermarket.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

/** The all-categories screen and the offers tab. */
@RunWith(RobolectricTestRunner.class)
public class CategoriesAndOffersTest {
    /**
     * Kept so a test can change the store's data before navigating.
     */
    private BackendServer server;
    private MainActivity main;

    @Before
    public void setUp() {
        server = TestSupport.backend();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void allCategoriesListsAllStuffFirstAndChoosingReloadsTheProducts() {
        // Both ids are passed as strings set to "0"; with them the strip shows five rows,
        // all-stuff first, and the product list shows all eight products.
        Bundle args = new Bundle();
        args.putString("EXTRA_CATEGORY_ID", "0");
        args.putString("EXTRA_PRODUCT_ID", "0");
        Navigation.findNavController(main, R.id.main_fragment).navigate(R.id.allCategoriesFragment, args);
        // Five rows: the all-stuff entry plus the four server categories the home strip shows.
        RecyclerView strip = loaded(R.id.recycler_category, 5);
        assertEquals(main.getString(R.string.all_stuff), text(row(strip, 0), R.id.item_category_tv_name_selected));
        loaded(R.id.recycler_product, 8);

        // Household (id 4) has no products. Each wait may re-lay the strip out, so it is laid
        // out again before its rows are read.
        row(loaded(R.id.recycler_category, 5), 4).performClick();
        // An empty category swaps the product list (INVISIBLE) for the no-items layout (VISIBLE).
        waitUntil("empty view", () -> main.findViewById(R.id.layout_no_items).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.recycler_product).getVisibility());

        // Row 1 is the first server category after all-stuff; it has three products.
        row(loaded(R.id.recycler_category, 5), 1).performClick();
        RecyclerView products = loaded(R.id.recycler_product, 3);
        assertEquals(View.VISIBLE, products.getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.layout_no_items).getVisibility());
        strip = loaded(R.id.recycler_category, 5);
        // Only the selected row shows its border; all-stuff at row 0 has lost it.
        assertEquals(View.VISIBLE, row(strip, 1).findViewById(R.id.item_category_selected_border).getVisibility());
        assertEquals(View.INVISIBLE, row(strip, 0).findViewById(R.id.item_category_selected_border).getVisibility());

        // Tomatoes (row 1) are not on offer: only their price shows, in the row and the dialog.
        View tomatoes = row(products, 1);
        // Without an offer, both the old-price text and its strike line are GONE.
        assertEquals(View.GONE, tomatoes.findViewById(R.id.item_offer_tv_price_before).getVisibility());
        assertEquals(View.GONE, tomatoes.findViewById(R.id.item_offer_view_price_before).getVisibility());
        assertEquals("12 " + main.getString(R.string.pound), text(tomatoes, R.id.item_offer_tv_price_after));
        // Tapping the image opens the cart dialog, whose price is shown without the pound suffix.
        tomatoes.findViewById(R.id.item_offer_img_product).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_cart_tv_price_before).getVisibility());
        assertEquals("12", ((TextView) dialog.findViewById(R.id.dialog_cart_tv_price_after)).getText().toString());
    }

    @Test
    public void offersTabShowsOldPriceStruckAndNewPrice() {
        Navigation.findNavController(main, R.id.main_fragment).navigate(R.id.offersFragment);
        // Four products are on offer in the seeded store.
        RecyclerView offers = loaded(R.id.recycler_offers, 4);
        View bananas = row(offers, 0);
        String pound = main.getString(R.string.pound);
        // Row 0 is on offer: old price 20 with its strike view, new price 15, each with the pound
        // suffix in the row.
        assertEquals("20 " + pound, text(bananas, R.id.item_offer_tv_price_before));
        assertEquals(View.VISIBLE, bananas.findViewById(R.id.item_offer_view_price_before).getVisibility());
        assertEquals("15 " + pound, text(bananas, R.id.item_offer_tv_price_after));
        assertEquals(View.GONE, main.findViewById(R.id.layout_no_offers).getVisibility());
    }

    @Test
    public void offersTabWithNoOffersShowsTheEmptyView() {
        // These are the four products on offer; clearing each leaves the offers request with
        // nothing to return.
        for (int product : new int[]{1, 3, 5, 8}) {
            server.store().setOffer(product, null);
        }
        Navigation.findNavController(main, R.id.main_fragment).navigate(R.id.offersFragment);
        // The null check is needed because polling can start before the fragment's view exists.
        waitUntil("empty view", () -> main.findViewById(R.id.layout_no_offers) != null
                && main.findViewById(R.id.layout_no_offers).getVisibility() == View.VISIBLE);
    }

    @Test
    public void leavingHomeOffersOrAllCategoriesBeforeTheReplyLeavesThemBe() throws IOException {
        Bundle args = new Bundle();
        args.putString("EXTRA_CATEGORY_ID", "0");
        args.putString("EXTRA_PRODUCT_ID", "0");
        // home is opened again on top of itself
        TestSupport.openAndLeaveEach(main, args, R.id.homeFragment, R.id.offersFragment, R.id.allCategoriesFragment);
        assertEquals(R.id.homeFragment,
                Navigation.findNavController(main, R.id.main_fragment).getCurrentDestination().getId());
    }

    /**
     * Binds HomeTest's shared helper to this test's activity.
     */
    private RecyclerView loaded(int id, int count) {
        return HomeTest.loaded(main, id, count);
    }
}
