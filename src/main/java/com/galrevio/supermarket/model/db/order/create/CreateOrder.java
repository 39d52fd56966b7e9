package com.galrevio.supermarket.model.db.order.create;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the create-order reply: status 1 sent, 0 the user is blocked; "data" holds the
 * new order.
 */
public class CreateOrder {
    /**
     * A reply without "status" also parses as 0, which reads the same as a blocked user.
     */
    @SerializedName("status")
    private int status;
    @SerializedName("data")
    private CreateOrderData data;

    public int getStatus() {
        return status;
    }

    public CreateOrderData getData() {
        return data;
    }
}
