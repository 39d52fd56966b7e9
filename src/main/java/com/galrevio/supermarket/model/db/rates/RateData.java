package com.galrevio.supermarket.model.db.rates;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one rating row: the rater's name and the rating itself.
 */
public class RateData {
    @SerializedName("user_name")
    private String user_name;
    /**
     * A nested object, not a number; the number itself is getRate().getRate().
     */
    @SerializedName("rate")
    private Rate rate;

    public String getUser_name() {
        return user_name;
    }

    public Rate getRate() {
        return rate;
    }
}
