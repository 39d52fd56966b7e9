package com.galrevio.supermarket.base;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application class; it keeps the application context for helpers that have none of
 * their own, such as SharedPreferenceManager.
 */
public class SupermarketApplication extends Application {
    /**
     * Static and set once per process; it holds the application context, so no activity is kept
     * alive.
     */
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    /**
     * The application context, or null before the application was created.
     */
    public static Context getContext() {
        return context;
    }
}
