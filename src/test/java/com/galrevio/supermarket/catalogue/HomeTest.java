/*
 * Robolectric tests of MainActivity's home tab against the stub backend: the category strip and
 * its links into the all-categories screen, the starred-offers slider with its dot indicator and
 * auto-advance, and the delivery-fees dialog. The static helpers loaded, row and text are shared
 * with the other catalogue tests. loaded polls until a RecyclerView has the expected adapter
 * count, then measures and lays it out at a fixed 1080x1920, so that row can take view holders
 * from it and text can read their fields. openHome gives each test a fresh backend and activity.
 */
package com.galrevio.supermarket.catalogue;

import static com.galrevio.supermarket.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.galrevio.supermarket.R;
import com.galrevio.supermarket.TestSupport;
import com.galrevio.supermarket.stubs.backend.BackendServer;
import com.galrevio.supermarket.ui.main.MainActivity;
import com.galrevio.supermarket.ui.main.fragments.DeliveryFessDialog;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.time.Duration;

/** The home tab: category strip, "show all", starred-offers slider, delivery-fees dialog. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private MainActivity main;

    @Before
    public void openHome() {
        TestSupport.backend();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void tappingCategoryOpensAllCategoriesWithItSelectedAndItsProducts() {
        // The home strip holds only the four server categories; the all-categories strip adds
        // all-stuff for five.
        RecyclerView strip = loaded(R.id.recycler_category, 4);
        // The second server category (Dairy & Eggs, id 2) holds products 4, 5 and 6.
        row(strip, 1).performClick();
        assertEquals(R.id.allCategoriesFragment, destination());
        RecyclerView all = loaded(R.id.recycler_category, 5);
        // Selected at row 2, not 1: all-stuff at row 0 shifts each server category down one, so
        // home row 1 becomes row 2.
        assertSelected(all, 2);
        RecyclerView products = loaded(R.id.recycler_product, 3);
        // The first product of that category costs 18.
        assertEquals("18 " + main.getString(R.string.pound),
                text(row(products, 0), R.id.item_offer_tv_price_after));
    }

    @Test
    public void showAllOpensAllCategoriesOnAllStuffWithEveryProduct() {
        loaded(R.id.recycler_category, 4);
        main.findViewById(R.id.btn_show_all_categories).performClick();
        assertEquals(R.id.allCategoriesFragment, destination());
        RecyclerView all = loaded(R.id.recycler_category, 5);
        assertEquals(main.getString(R.string.all_stuff),
                text(row(all, 0), R.id.item_category_tv_name_selected));
        assertSelected(all, 0);
        loaded(R.id.recycler_product, 8);
    }

    @Test
    public void sliderShowsStarredOffersWithIndicatorAndAdvancesByItself() {
        ViewPager2 pager = main.findViewById(R.id.view_pager);
        // The slider shows the three starred offers.
        waitUntil("offers", () -> pager.getAdapter() != null && pager.getAdapter().getItemCount() == 3);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_offers).getVisibility());
        TabLayout dots = main.findViewById(R.id.tab_layout);
        assertEquals(3, dots.getTabCount());
        assertEquals(0, pager.getCurrentItem());
        // Each idleFor advances the main looper's clock by 5 seconds, and the pager moves one
        // page: 0 to 1, 1 to 2, then wraps to 0, with the selected dot following.
        for (int expected : new int[]{1, 2, 0}) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertEquals(expected, pager.getCurrentItem());
            assertEquals(expected, dots.getSelectedTabPosition());
        }
    }

    @Test
    public void deliveryFeesButtonOpensFullScreenDialogWithTheFeesText() {
        main.findViewById(R.id.btn_get_delivery_fees).performClick();
        // Runs the pending main-looper work so the dialog fragment is added and showing before it
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog lives in the nav host fragment's child fragment manager under its TAG.
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.main_fragment).getChildFragmentManager()
                .findFragmentByTag(DeliveryFessDialog.TAG);
        assertTrue(dialog.getDialog().isShowing());
        // Width and height both MATCH_PARENT mean the dialog fills the screen.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT,
                dialog.getDialog().getWindow().getAttributes().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT,
                dialog.getDialog().getWindow().getAttributes().height);
        TextView fees = dialog.getView().findViewById(R.id.delivery_fees_text);
        // The fees text comes from the server's settings and arrives after the dialog is shown.
        waitUntil("fees text", () -> fees.getText().length() > 0);
        // The settings' "shippingfees" HTML, shown as text.
        assertTrue(fees.getText().toString(), fees.getText().toString().contains("١٠ جنيه"));
    }

    @Test
    public void deliveryFeesDialogClosedBeforeItsCallFailsLeavesItBe() throws IOException {
        try {
            // The fees call cannot succeed while the backend is closed. The dialog is dismissed
            // first, and waitForReplies then lets the failure arrive at a dialog that is gone.
            // There is no assertion: the test passes if nothing throws.
            TestSupport.closedBackend();
            main.findViewById(R.id.btn_get_delivery_fees).performClick();
            TestSupport.settle(main);
            ((DialogFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_fragment)
                    .getChildFragmentManager().findFragmentByTag(DeliveryFessDialog.TAG)).dismiss();
            TestSupport.settle(main);
            TestSupport.waitForReplies();
        } finally {
            // In finally, so later tests get the shared backend back even when a step here throws.
            BackendServer.startShared();
        }
    }

    private int destination() {
        return Navigation.findNavController(main, R.id.main_fragment).getCurrentDestination().getId();
    }

    private RecyclerView loaded(int id, int count) {
        return loaded(main, id, count);
    }

    /** Waits until the list has its adapter with that many rows, then lays it out. */
    static RecyclerView loaded(Activity screen, int id, int count) {
        // Polls because the adapter is set and filled after an asynchronous reply, and
        // findViewById returns null until the fragment's view exists.
        waitUntil(count + " rows", () -> {
            RecyclerView list = screen.findViewById(id);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == count;
        });
        RecyclerView list = screen.findViewById(id);
        // A forced exact measure and layout makes the list bind holders for the rows that fit in
        // 1080x1920, which findViewHolderForAdapterPosition then returns.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    static View row(RecyclerView list, int position) {
        // Reads the holder the list bound at its last layout for that position.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void assertSelected(RecyclerView strip, int position) {
        // Across every row, only the one at position shows its border; the others must be
        // INVISIBLE.
        for (int i = 0; i < strip.getAdapter().getItemCount(); i++) {
            View row = strip.findViewHolderForAdapterPosition(i).itemView;
            assertEquals("row " + i, i == position ? View.VISIBLE : View.INVISIBLE,
                    row.findViewById(R.id.item_category_selected_border).getVisibility());
        }
    }
}
