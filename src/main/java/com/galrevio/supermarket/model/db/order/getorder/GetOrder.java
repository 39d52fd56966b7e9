package com.galrevio.supermarket.model.db.order.getorder;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the user's orders reply: status 1 with the orders in "data".
 */
public class GetOrder {
    /**
     * A reply without "status" parses as 0.
     */
    @SerializedName("status")
    private int status;
    /**
     * Read only when status is 1.
     */
    @SerializedName("data")
    private List<GetOrderData> data;

    public int getStatus() {
        return status;
    }

    public List<GetOrderData> getData() {
        return data;
    }
}
