/*
 * Wraps the cart DAO for CartViewModel. Reads come from one LiveData, fetched at construction and
 * shared by every caller. Each write is queued on CartDatabase.WRITE_EXECUTOR, so writes run in
 * call order off the calling thread, and each method returns before its change is stored.
 */
package com.galrevio.supermarket.model.storage.room.cart;

import android.app.Application;

import androidx.lifecycle.LiveData;

import java.util.List;

/**
 * Cart data access for CartViewModel: LiveData reads and background writes.
 */
class CartRepository {
    private final CartDao cartDao;
    private final LiveData<List<CartRoom>> allCarts;

    CartRepository(Application application) {
        cartDao = CartDatabase.getInstance(application).cartDao();
        // Fetched once here, so every getAllCarts() caller observes the same LiveData object.
        allCarts = cartDao.getAllCarts();
    }

    LiveData<List<CartRoom>> getAllCarts() {
        return allCarts;
    }

    /**
     * Returns at once; the new row shows up later through getAllCarts().
     */
    void insert(CartRoom cartRoom) {
        CartDatabase.WRITE_EXECUTOR.execute(() -> cartDao.insert(cartRoom));
    }

    void update(String amount, int productId) {
        CartDatabase.WRITE_EXECUTOR.execute(() -> cartDao.update(amount, productId));
    }

    void deleteById(int productId) {
        CartDatabase.WRITE_EXECUTOR.execute(() -> cartDao.deleteById(productId));
    }

    void deleteAll() {
        CartDatabase.WRITE_EXECUTOR.execute(cartDao::deleteAll);
    }
}
