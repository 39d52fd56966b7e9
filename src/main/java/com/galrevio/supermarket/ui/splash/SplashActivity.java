/*
 * Shows the splash layout in the saved language, subscribes the device to a messaging topic, and
 * after a three-second delay opens the main screen and finishes itself. The language code is read
 * from shared preferences with "ar" as the default and applied before the layout is inflated, so
 * the layout's strings resolve in that language. The delayed hop is posted on a handler the
 * activity owns, and onDestroy clears it.
 */
package com.galrevio.supermarket.ui.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.galrevio.supermarket.R;
import com.galrevio.supermarket.model.storage.SharedPreferenceManager;
import com.galrevio.supermarket.ui.main.MainActivity;
import com.galrevio.supermarket.utils.LanguageUtils;
import com.google.firebase.messaging.FirebaseMessaging;

public class SplashActivity extends AppCompatActivity {

    /**
     * Created with the activity, so it uses the looper of the thread that builds it, the main
     * thread, and the delayed open runs there.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String lang = SharedPreferenceManager.getInstance().getString("APP_LANGUAGE", "ar");
        // Runs before setContentView so the layout loads under this locale; it also writes the
        // same code back to preferences.
        LanguageUtils.setLocale(this, lang);
        setContentView(R.layout.activity_splash);
        // The result is only logged; the delay below does not wait for the subscription to finish.
        FirebaseMessaging.getInstance().subscribeToTopic("BabUsers")
                .addOnCompleteListener(task -> {
                    String msg = "subscribed";
                    if (!task.isSuccessful()) {
                        msg = "failed";
                    }
                    Log.d("dev", msg);
                });
        handler.postDelayed(this::openMainActivity, 3000);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash before the delay ends opens nothing.
        handler.removeCallbacksAndMessages(null);
    }

    private void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so Back from the main screen does not
        // return here.
        finish();
    }
}
