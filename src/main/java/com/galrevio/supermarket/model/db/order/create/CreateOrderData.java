package com.galrevio.supermarket.model.db.order.create;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a newly created order, used only for logging.
 */
public class CreateOrderData {
    @SerializedName("id")
    private int id;
    @SerializedName("order_nom")
    private String order_nom;

    /**
     * The fields have no getters, so this is the only way their values are read.
     */
    @Override
    public String toString() {
        return "CreateOrderData{id=" + id + ", order_nom='" + order_nom + "'}";
    }
}
