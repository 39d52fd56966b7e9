/*
 * Reports whether the device has an active network that is connected, by asking the system
 * connectivity service. The private constructor keeps the class static-only.
 */
package com.galrevio.supermarket.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkHelper {
    private NetworkHelper() {
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = null;
        if (connectivityManager != null) {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        }
        // Gives false when the service is missing or no network is active, so callers get a plain
        // boolean.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
