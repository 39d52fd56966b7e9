package com.galrevio.supermarket.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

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
        // Opened as a web link, so WhatsApp or a browser, whichever handles it, takes it. The
        // number is added to the query unescaped.
        open(context, "https://api.whatsapp.com/send?phone=" + number);
    }

    public static void openFacebook(Context context, String link) {
        open(context, link);
    }

    public static void openTwitter(Context context, String link) {
        open(context, link);
    }

    public static void openInstagram(Context context, String link) {
        open(context, link);
    }

    private static void open(Context context, String link) {
        // No new-task flag and no handler check: the context must be an Activity and some app must
        // handle the link, or startActivity throws.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }
}
