package com.galrevio.supermarket.model.storage.room.cart;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import java.util.List;

/**
 * The screens' access to the local cart. Writes run in the background; getAllCarts() reports
 * every change.
 */
public class CartViewModel extends AndroidViewModel {
    private final CartRepository repository;

    /**
     * Keeps getAllCarts() observed while the model lives, so its value follows the table: the
     * product screens read the cart once by observing it and detaching at the first value, and
     * an unobserved Room LiveData would hand them its last value, from before their own writes.
     */
    private final Observer<List<CartRoom>> keepCurrent = rows -> { };

    public CartViewModel(@NonNull Application application) {
        super(application);
        repository = new CartRepository(application);
        // observeForever has no lifecycle to end it, so it must stay paired with removeObserver in
        // onCleared. Without that, the LiveData keeps holding this observer after the model is
        // cleared.
        repository.getAllCarts().observeForever(keepCurrent);
    }

    @Override
    protected void onCleared() {
        repository.getAllCarts().removeObserver(keepCurrent);
    }

    public LiveData<List<CartRoom>> getAllCarts() {
        return repository.getAllCarts();
    }

    /**
     * The write is queued and the call returns at once. A read straight after it may not see the
     * row yet.
     */
    public void insert(CartRoom cartRoom) {
        repository.insert(cartRoom);
    }

    /** Sets the amount of the product's row. */
    public void update(String amount, int productId) {
        repository.update(amount, productId);
    }

    public void deleteById(int productId) {
        repository.deleteById(productId);
    }

    /**
     * Empties the whole cart table, every product's row.
     */
    public void deleteAll() {
        repository.deleteAll();
    }
}
