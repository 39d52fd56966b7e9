/*
 * Carries one cart line into the create-order JSON body; the constructor sets all three fields,
 * and toString prints them for logs.
 */
package com.galrevio.supermarket.model.db.tosend;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One ordered product inside CartToSend. Serializable because CartToSend is; sent as JSON by Gson.
 */
public class ProductsToSend implements Serializable {
    @SerializedName("amount")
    private String amount;
    @SerializedName("price")
    private String price;
    @SerializedName("product_id")
    private String product_id;

    public ProductsToSend(String amount, String price, String product_id) {
        this.amount = amount;
        this.price = price;
        this.product_id = product_id;
    }

    /**
     * Prints each value in quotes, e.g. ProductsToSend{amount='2', price='10.5', product_id='7'},
     * and a null field shows as 'null'.
     */
    @Override
    public String toString() {
        return "ProductsToSend{amount='" + amount + "', price='" + price + "', product_id='" + product_id + "'}";
    }
}
