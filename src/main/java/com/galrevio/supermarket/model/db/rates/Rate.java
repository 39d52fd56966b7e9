package com.galrevio.supermarket.model.db.rates;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a rating: rate is a numeric String (e.g. "4"), with the comment and the
 * rater's image URL.
 */
public class Rate {
    /**
     * A String: "4" parses to 4.0f; it is null when the key is missing.
     */
    @SerializedName("rate")
    private String rate;
    @SerializedName("comment")
    private String comment;
    @SerializedName("user_image")
    private String user_image;

    public String getRate() {
        return rate;
    }

    public String getComment() {
        return comment;
    }

    public String getUser_image() {
        return user_image;
    }
}
