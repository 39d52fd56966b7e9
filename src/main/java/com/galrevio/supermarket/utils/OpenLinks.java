package com.galrevio.supermarket.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.galrevio.supermarket.R;

/**
 * Opens the shop's WhatsApp chat and social pages in whatever app handles them.
 */
public class OpenLinks {
    private OpenLinks() {
    }

    /**
     * Opens a WhatsApp chat with the number (digits only, e.g. "201001234567").
     */
    public static void openWhatsapp(Context context, String number) {
        if (number == null || number.trim().isEmpty()) {
            return;
        }
        open(context, Uri.parse("https://api.whatsapp.com/send?phone=" + number.replaceAll("[^0-9]", "")));
    }

    public static void openFacebook(Context context, String link) {
        openLink(context, link);
    }

    public static void openTwitter(Context context, String link) {
        openLink(context, link);
    }

    public static void openInstagram(Context context, String link) {
        openLink(context, link);
    }

    /**
     * Views a web link; one without a scheme gets "https://".
     */
    private static void openLink(Context context, String link) {
        if (link == null || link.trim().isEmpty()) {
            return;
        }
        String url = link.trim();
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "https://" + url;
        }
        open(context, Uri.parse(url));
    }

    private static void open(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.error_happen_try_again, Toast.LENGTH_SHORT).show();
        }
    }
}
