package com.galrevio.supermarket.model.db.message;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the contact message reply; status is the String "true" on success.
 */
public class Message {
    /**
     * A String, not an int: compare with "true".equals(status), which also copes with null.
     */
    @SerializedName("status")
    private String status;

    public String getStatus() {
        return status;
    }
}
