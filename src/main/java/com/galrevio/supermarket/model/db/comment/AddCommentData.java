package com.galrevio.supermarket.model.db.comment;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the stored rating, as echoed back by the server.
 */
public class AddCommentData {
    /**
     * The product id arrives as a String here, unlike ProductData's int id.
     */
    @SerializedName("product_id")
    private String product_id;

    public String getProduct_id() {
        return product_id;
    }
}
