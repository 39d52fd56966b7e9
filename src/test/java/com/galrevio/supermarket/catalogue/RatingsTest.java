/*
 * Opens the ratings screen directly with a product id in its intent, as the product dialog does,
 * and checks what the list shows. For product 1 there are two rows with user name, comment and
 * star value, and the empty view stays hidden. For product 7 the empty view becomes visible once
 * loading ends.
 */
package com.galrevio.supermarket.catalogue;

import static com.galrevio.supermarket.TestSupport.waitUntil;
import static com.galrevio.supermarket.catalogue.HomeTest.row;
import static com.galrevio.supermarket.catalogue.HomeTest.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fuzzproductions.ratingbar.RatingBar;
import com.galrevio.supermarket.R;
import com.galrevio.supermarket.TestSupport;
import com.galrevio.supermarket.ui.main.RatingAndCommentsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ratings and comments of a product, opened as the product dialog opens it. */
@RunWith(RobolectricTestRunner.class)
public class RatingsTest {

    @Test
    public void listsEachUsersNameCommentAndStars() {
        RatingAndCommentsActivity screen = open("1");
        // HomeTest.loaded is given the list id and an expected count of 2; the rows are then read
        // by position, so index 0 is the first rating in adapter order.
        RecyclerView list = HomeTest.loaded(screen, R.id.recycler_rate, 2);
        View first = row(list, 0);
        assertEquals("Sara Ahmed", text(first, R.id.item_rating_tv_user));
        assertEquals("Very fresh, thank you.", text(first, R.id.item_rating_tv_comment));
        assertEquals(4f, ((RatingBar) first.findViewById(R.id.item_rating_rating_bar)).getRating(), 0f);
        assertEquals("Omar Hassan", text(row(list, 1), R.id.item_rating_tv_user));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.layout_no_rates).getVisibility());
    }

    @Test
    public void productWithoutRatesShowsTheEmptyView() {
        RatingAndCommentsActivity screen = open("7");
        // Polled rather than asserted once, since the empty view is decided by the reply that
        // comes back after setup().
        waitUntil("empty view", () -> screen.findViewById(R.id.layout_no_rates).getVisibility() == View.VISIBLE);
    }

    private static RatingAndCommentsActivity open(String productId) {
        // Runs before buildActivity, because setup() drives the activity through its start-up
        // callbacks, where the screen may ask for its ratings.
        TestSupport.backend();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RatingAndCommentsActivity.class)
                .putExtra("EXTRA_PRODUCT_ID", productId);
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // when this returns.
        return Robolectric.buildActivity(RatingAndCommentsActivity.class, intent).setup().get();
    }
}
