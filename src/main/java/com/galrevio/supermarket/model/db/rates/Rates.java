package com.galrevio.supermarket.model.db.rates;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of a product's ratings reply: status 1 with the ratings in "data".
 */
public class Rates {
    @SerializedName("status")
    private int status;
    /**
     * Read only when status is 1.
     */
    @SerializedName("data")
    private List<RateData> data;

    public int getStatus() {
        return status;
    }

    public List<RateData> getData() {
        return data;
    }
}
