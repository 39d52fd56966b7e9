package com.galrevio.supermarket.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small screen helpers: status bar colour, dialing, clipboard and date formatting.
 */
public class CommonUtils {
    /** The server's date format, e.g. "2026-12-01 14:30:00". */
    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /** The shown date, e.g. "1 December 2026" (month name in the app's language). */
    private static final String DISPLAY_DATE_FORMAT = "d MMMM yyyy";

    private CommonUtils() {
    }

    /**
     * Colours the status bar with a colour resource; on a light colour the icons turn dark.
     */
    public static void changStatusBarColor(Activity activity, int colorRes) {
        int color = ContextCompat.getColor(activity, colorRes);
        Window window = activity.getWindow();
        // Without this flag the window does not draw the status bar background, and
        // setStatusBarColor shows nothing.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        // Luminance runs from 0 for black to 1 for white. Above 0.5 the white icons would be hard
        // to read, so they are made dark. This method only ever adds the flag and never clears it.
        if (ColorUtils.calculateLuminance(color) > 0.5) {
            View decor = window.getDecorView();
            // ORed in so the other system UI flags already set stay as they are.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Opens the dialer with the number filled in; the user places the call.
     */
    public static void callNumber(Context context, String phone) {
        // ACTION_DIAL only fills in the dialer, so no call permission is needed. The number goes
        // into the URI as given.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        // Starting an activity from a context that is not an Activity, such as the application,
        // needs a new task. From an Activity it opens in that activity's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Puts the text on the clipboard as plain text.
     */
    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // When the service is unavailable the copy is skipped without notice.
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    /**
     * Turns a server date ("2026-12-01 14:30:00") into a readable one in the given language,
     * e.g. "1 December 2026" for "en".
     *
     * @throws ParseException when the date is null or not in the server's format
     */
    public static String formatDateFromDateString(String date, String lang) throws ParseException {
        // parse(null) would throw NullPointerException, so null is turned into a ParseException
        // here and callers handle a single exception type.
        if (date == null) {
            throw new ParseException("no date", 0);
        }
        // New formatters on each call, as SimpleDateFormat is not thread-safe. English keeps the
        // parse independent of the device language. The default parser is lenient, so "2026-13-01
        // 00:00:00" rolls over to January 2027. Text after the seconds is ignored.
        Date parsed = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.ENGLISH).parse(date);
        // The month name follows lang, e.g. "ar" gives the Arabic month names.
        return new SimpleDateFormat(DISPLAY_DATE_FORMAT, new Locale(lang)).format(parsed);
    }
}
