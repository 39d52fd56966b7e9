/*
 * Logs in, navigates to favourites and checks the two listed names, then taps the first row's
 * favourite icon and waits until the list reloads with one row. A guest instead sees the login
 * prompt with the list hidden. Rows are read with getChildAt, which holds only laid-out rows, and
 * the fixed screen-size qualifier sets the window those rows are laid out in.
 */
package com.galrevio.supermarket.orders;

import static com.galrevio.supermarket.TestSupport.waitUntil;
import static com.galrevio.supermarket.orders.OrderScreens.rows;
import static com.galrevio.supermarket.orders.OrderScreens.shown;
import static com.galrevio.supermarket.orders.OrderScreens.text;
import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.galrevio.supermarket.R;
import com.galrevio.supermarket.TestSupport;
import com.galrevio.supermarket.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Favourites (FavouriteFragment with FavouriteAdapter's rows). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class FavouriteTest {

    @Test
    public void favouritesListedAndRemovingOneRefreshes() {
        TestSupport.backend();
        MainActivity a = OrderScreens.logIn("01012345678", "sara1234").get();
        Navigation.findNavController(a, R.id.main_fragment).navigate(R.id.favouriteFragment);
        RecyclerView list = rows(a, R.id.recycler, 2);
        // Sara's favourites in the seed: red apples (3) and milk (4), named in Arabic
        assertEquals("تفاح أحمر ١ كجم", text(list.getChildAt(0), R.id.item_fav_tv_name));
        assertEquals("حليب ١ لتر", text(list.getChildAt(1), R.id.item_fav_tv_name));

        // The toast is checked at once after the click, while the list itself is polled because it
        // reloads only after the server replies.
        list.getChildAt(0).findViewById(R.id.item_fav_img_favourite).performClick();
        assertEquals(a.getString(R.string.removed_from_fav), ShadowToast.getTextOfLatestToast());
        waitUntil("list reloaded with milk only", () -> {
            RecyclerView now = a.findViewById(R.id.recycler);
            // Both the adapter count and the laid-out child count must be 1, so a stale second row
            // still on screen keeps the wait going.
            return now.getAdapter().getItemCount() == 1 && now.getChildCount() == 1
                    && text(now.getChildAt(0), R.id.item_fav_tv_name).equals("حليب ١ لتر");
        });
    }

    @Test
    public void guestSeesLoginPrompt() {
        TestSupport.backend();
        MainActivity a = OrderScreens.guest();
        Navigation.findNavController(a, R.id.main_fragment).navigate(R.id.favouriteFragment);
        // findViewById returns null until the favourites fragment's view is attached, so the wait
        // ends once the prompt exists.
        waitUntil("favourites", () -> a.findViewById(R.id.layout_no_fav) != null);
        View root = a.getWindow().getDecorView();
        assertEquals(a.getString(R.string.login_to_display_fav), text(root, R.id.layout_no_fav));
        // Visibilities are listed in the order the ids are given: prompt VISIBLE, list INVISIBLE.
        assertEquals("VISIBLE,INVISIBLE", shown(root, R.id.layout_no_fav, R.id.recycler));
    }
}
