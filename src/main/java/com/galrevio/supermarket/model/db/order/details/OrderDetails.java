package com.galrevio.supermarket.model.db.order.details;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson wrapper of one order's products; the list sits under "data".
 */
public class OrderDetails {
    /**
     * This is null, not empty, when the reply has no "data" key.
     */
    @SerializedName("data")
    private List<OrderDetailsData> data;

    public List<OrderDetailsData> getData() {
        return data;
    }
}
