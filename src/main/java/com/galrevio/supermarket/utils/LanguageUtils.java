/*
 * Changes the app's display language and restarts the screens so the change shows. setLocale sets
 * the default locale, pushes it into the context's resource configuration, and stores the code
 * under APP_LANGUAGE, the key the splash screen reads at startup. showLanguageDialog and
 * changeAppLanguage both call setLocale and then relaunch the splash screen in a fresh, cleared
 * task. The dialog takes the code from the user's pick, while changeAppLanguage takes it from its
 * caller.
 */
package com.galrevio.supermarket.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import androidx.appcompat.app.AlertDialog;

import com.galrevio.supermarket.R;
import com.galrevio.supermarket.model.storage.SharedPreferenceManager;
import com.galrevio.supermarket.ui.splash.SplashActivity;

import java.util.Locale;

public class LanguageUtils {

    public static void setLocale(Context context, String lang) {
        // The code goes straight into Locale, so "ar" or "en" selects that language's resources.
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        // Persisting the code lets the next launch reapply it, because the splash screen calls
        // setLocale again with this stored value.
        SharedPreferenceManager.getInstance().put("APP_LANGUAGE", lang);
    }

    public static void showLanguageDialog(Context context, Activity activity) {// Alert Dialog language

        final String[] listItems = {"العربية", "English"};

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // The -1 means no item starts checked. Tapping an item runs this listener at once, and the
        // index follows listItems: 0 gives "ar" and 1 gives "en".
        builder.setSingleChoiceItems(listItems, -1, (dialogInterface, i) -> {
            if (i == 0) {
                setLocale(context, "ar");
            } else if (i == 1) {
                setLocale(context, "en");
            }

            dialogInterface.dismiss();

            // Restarting through the splash screen in a cleared task rebuilds the screens, so
            // their layouts load under the new locale.
            Intent intent = new Intent(activity, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        });
        String title = context.getResources().getString(R.string.choose_language);

        // Gray is applied from index 0 to title.length(), so the whole title is tinted.
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.GRAY);
        SpannableStringBuilder ssBuilder = new SpannableStringBuilder(title);
        ssBuilder.setSpan(foregroundColorSpan, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setTitle(ssBuilder);

        // With a null listener, Cancel only closes the dialog and leaves the language unchanged.
        builder.setNegativeButton(
                context.getResources().getString(R.string.cancel),
                null);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Same switch and restart as the dialog path, but with no UI, for a caller that already knows
     * the code.
     */
    public static void changeAppLanguage(Context context, Activity activity, String lang) {
        setLocale(context, lang);
        Intent intent = new Intent(activity, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

}
