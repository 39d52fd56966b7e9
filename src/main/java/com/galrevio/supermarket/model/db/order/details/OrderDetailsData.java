/*
 * Holds one product line of an order from the order_details reply, filled by Gson; the getters
 * return each field unchanged, and nothing can be set after parsing.
 */
package com.galrevio.supermarket.model.db.order.details;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one ordered product with the user's own rating of it: comment is "" and rate 0
 * before the user rated it.
 */
public class OrderDetailsData {
    @SerializedName("product_id")
    private String product_id;
    @SerializedName("name")
    private String name;
    @SerializedName("image")
    private String image;
    @SerializedName("price")
    private String price;
    @SerializedName("discount_pric")
    private String discount_pric;
    /**
     * The ordered amount is kept as text, e.g. "3", so any arithmetic on it with the String prices
     * needs parsing first.
     */
    @SerializedName("quant")
    private String quant;
    @SerializedName("comment")
    private String comment;
    /**
     * A float, so a rating such as 3.5 keeps its fraction; an absent key also leaves 0, the same
     * as an unrated product.
     */
    @SerializedName("rate")
    private float rate;

    public String getProduct_id() {
        return product_id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getPrice() {
        return price;
    }

    public String getDiscount_pric() {
        return discount_pric;
    }

    public String getQuant() {
        return quant;
    }

    public String getComment() {
        return comment;
    }

    public float getRate() {
        return rate;
    }
}
