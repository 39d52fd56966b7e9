package com.galrevio.supermarket;

import static com.galrevio.supermarket.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.galrevio.supermarket.ui.main.MainActivity;
import com.galrevio.supermarket.ui.splash.SplashActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The start job, as a new user starts the app: the splash waits its 3 s, then opens MainActivity,
 * whose home tab is filled from the backend stand-in. The README's start command runs this test.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensMainActivityWithHomeFilledFromBackend() {
        TestSupport.backend();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // 2900 ms is just short of the splash's 3 s, so nothing may have started yet. The next 200
        // ms takes the total to 3100 ms, past the delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        // peek leaves the intent queued for the get below.
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Built from the splash's own intent, so whatever it carries reaches MainActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        BottomNavigationView navigation = main.findViewById(R.id.main_bottom_navigation);
        assertEquals(5, navigation.getMenu().size());
        assertEquals(R.id.homeFragment, navigation.getSelectedItemId());

        // The seed holds four categories and three starred products on offer.
        RecyclerView categories = main.findViewById(R.id.recycler_category);
        // The lists fill only after the network reply comes back on another thread, so the test
        // waits rather than asserting at once.
        waitUntil("categories", () -> categories.getAdapter() != null
                && categories.getAdapter().getItemCount() == 4);
        ViewPager2 offers = main.findViewById(R.id.view_pager);
        waitUntil("starred offers", () -> offers.getAdapter() != null
                && offers.getAdapter().getItemCount() == 3);
    }
}
