package com.galrevio.supermarket.model.storage.room.cart;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

/**
 * Room queries of the cart table.
 */
@Dao
public interface CartDao {

    /**
     * The LiveData re-queries and emits again after every change to the cart table.
     */
    @Query("SELECT * FROM cart")
    LiveData<List<CartRoom>> getAllCarts();

    /** A row for the same product replaces the old one. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(CartRoom cartRoom);

    /**
     * The void queries run synchronously; Room rejects them on the main thread unless the database
     * allows it.
     */
    @Query("UPDATE cart SET productAmount = :amount WHERE productId = :productId")
    void update(String amount, int productId);

    /**
     * An unknown productId matches no row and deletes nothing.
     */
    @Query("DELETE FROM cart WHERE productId = :productId")
    void deleteById(int productId);

    @Query("DELETE FROM cart")
    void deleteAll();
}
