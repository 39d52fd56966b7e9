/*
 * Checks the menu tab of MainActivity for a guest and for a logged-in user, and the language
 * switch. Each test resets the backend seed, builds MainActivity with the login's intent or none,
 * and navigates to the menu. Logout and the language switch both start SplashActivity with
 * FLAG_ACTIVITY_CLEAR_TASK; restart plays that splash for its 3 s to reach the next MainActivity.
 */
package com.galrevio.supermarket.account;

import static com.galrevio.supermarket.TestSupport.waitUntil;
import static com.galrevio.supermarket.account.LoginTest.logIn;
import static com.galrevio.supermarket.account.LoginTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import com.galrevio.supermarket.R;
import com.galrevio.supermarket.TestSupport;
import com.galrevio.supermarket.model.storage.SharedPreferenceManager;
import com.galrevio.supermarket.model.storage.room.cart.CartRoom;
import com.galrevio.supermarket.model.storage.room.cart.CartViewModel;
import com.galrevio.supermarket.ui.login.LoginActivity;
import com.galrevio.supermarket.ui.main.MainActivity;
import com.galrevio.supermarket.ui.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

/** The menu tab: guest and user views, logout, the language switch. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private static MainActivity menu(Intent intent) {
        MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Navigation.findNavController(a, R.id.main_fragment).navigate(R.id.menuFragment);
        // Idling runs whatever the navigation posted to the main looper, so the menu's views are
        // in place before callers look them up.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @Test
    public void guestSeesLoginButton() {
        TestSupport.backend();
        MainActivity a = menu(null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_login).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.layout_login).getVisibility());
        a.findViewById(R.id.btn_login).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void userSeesProfileAndLogoutClearsProfileAndCart() {
        TestSupport.backend();
        MainActivity a = menu(logIn("01012345678", "sara1234"));
        assertEquals(View.GONE, a.findViewById(R.id.btn_login).getVisibility());
        assertEquals("Sara Ahmed", text(a, R.id.tv_user_name));
        assertEquals("sara@mail.example", text(a, R.id.tv_user_mail));
        ImageView picture = a.findViewById(R.id.img_user);
        // Glide swaps the placeholder for the user's picture (fetched, or from its cache)
        Drawable.ConstantState placeholder = a.getDrawable(R.drawable.user).getConstantState();
        waitUntil("picture", () -> picture.getDrawable() != null
                && picture.getDrawable().getConstantState() != placeholder);

        // CartDatabase.getInstance keys on the application context, so this model writes to the
        // same table that logout must clear.
        CartViewModel cart = new ViewModelProvider(a).get(CartViewModel.class);
        // A one-element array lets the lambda keep the latest list, since a captured local must be
        // effectively final.
        List<?>[] rows = new List<?>[1];
        cart.getAllCarts().observeForever(list -> rows[0] = list);
        // The insert runs on the cart writer thread, so the test polls until the observer sees the
        // one row.
        cart.insert(new CartRoom(1, 1, "Milk", "20", "", "2"));
        waitUntil("cart row", () -> rows[0] != null && rows[0].size() == 1);

        a.findViewById(R.id.btn_logout).performClick();
        // The delete also runs off the main thread, so only the observed list shows when it has
        // landed.
        waitUntil("cart emptied", () -> rows[0].isEmpty());
        SharedPreferenceManager prefs = SharedPreferenceManager.getInstance();
        assertEquals(false, prefs.getBoolean("IS_LOGIN", true));
        // Each profile key must read back empty, whether it was removed or blanked; the key name
        // is the assertion's message.
        for (String key : new String[] {"USER_ID", "USER_NAME", "USER_EMAIL", "USER_PHONE",
                "USER_IMAGE", "USER_FULL_ADDRESS"}) {
            assertEquals(key, "", prefs.getString(key, ""));
        }
        Intent splash = shadowOf(a).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    /** Runs the splash its 3 s and opens the menu of the MainActivity it starts. */
    private static MainActivity restart(Intent splashIntent) {
        SplashActivity s = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
        // Three seconds of looper time let the splash's delayed start of MainActivity run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return menu(shadowOf(s).getNextStartedActivity());
    }

    @Test
    public void languageLabelSwitchesBetweenArabicAndEnglish() {
        TestSupport.backend();
        // Before any switch, the button is shown in Arabic and the label offers English as the
        // other choice.
        MainActivity a = restart(null);
        assertEquals("English", text(a, R.id.tv_language));
        assertEquals("تسجيل الدخول", text(a, R.id.btn_login));

        a.findViewById(R.id.tv_language).performClick();
        // The choice is stored before the restart, so the next splash and MainActivity come up in
        // it.
        assertEquals("en", SharedPreferenceManager.getInstance().getString("APP_LANGUAGE", ""));
        Intent splash = shadowOf(a).getNextStartedActivity();
        // the screens open in the old language are closed
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        MainActivity english = restart(splash);
        assertEquals("العربية", text(english, R.id.tv_language));
        assertEquals("Log in", text(english, R.id.btn_login));

        english.findViewById(R.id.tv_language).performClick();
        // Switching back brings the Arabic button text back, so the switch works in both
        // directions.
        MainActivity arabic = restart(shadowOf(english).getNextStartedActivity());
        assertEquals("تسجيل الدخول", text(arabic, R.id.btn_login));
    }
}
