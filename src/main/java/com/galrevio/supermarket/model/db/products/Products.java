package com.galrevio.supermarket.model.db.products;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson wrapper of a product list reply; the list sits under "data".
 */
public class Products {
    /**
     * This is null, not empty, when the reply has no "data" key.
     */
    @SerializedName("data")
    private List<ProductData> data;

    public List<ProductData> getData() {
        return data;
    }
}
