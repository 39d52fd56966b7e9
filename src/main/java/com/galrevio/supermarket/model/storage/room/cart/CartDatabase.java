package com.galrevio.supermarket.model.storage.room.cart;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's Room database, holding the cart. Writes go through WRITE_EXECUTOR, off the main
 * thread; reads are LiveData, which Room runs in the background itself.
 */
@Database(entities = {CartRoom.class}, version = 1, exportSchema = false)
public abstract class CartDatabase extends RoomDatabase {
    /** One daemon thread, so writes keep their order and never keep a JVM alive. */
    static final ExecutorService WRITE_EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "cart-writer");
        thread.setDaemon(true);
        return thread;
    });

    // Both fields are read and written only inside the synchronized getInstance.
    private static CartDatabase instance;
    private static Context instanceContext;

    public abstract CartDao cartDao();

    /**
     * The database of this application context; a new application (as in each Robolectric test)
     * gets a new instance.
     */
    static synchronized CartDatabase getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // Compared by identity: a different application context rebuilds the database against it,
        // so a Robolectric test never reuses one bound to an earlier test's application.
        if (instance == null || instanceContext != appContext) {
            // Room keeps the table in this file, so renaming it starts every user on an empty
            // cart.
            instance = Room.databaseBuilder(appContext, CartDatabase.class, "supermarket_cart.db").build();
            instanceContext = appContext;
        }
        return instance;
    }
}
