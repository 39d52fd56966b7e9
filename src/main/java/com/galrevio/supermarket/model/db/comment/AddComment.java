package com.galrevio.supermarket.model.db.comment;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the add-comment reply; status 1 means the rating was stored.
 */
public class AddComment {
    /**
     * A reply without "status" parses as 0, which reads as not stored.
     */
    @SerializedName("status")
    private int status;
    /**
     * Read only when status is 1.
     */
    @SerializedName("data")
    private AddCommentData data;

    public int getStatus() {
        return status;
    }

    public AddCommentData getData() {
        return data;
    }
}
