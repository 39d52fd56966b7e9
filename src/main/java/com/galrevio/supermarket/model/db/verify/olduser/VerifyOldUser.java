package com.galrevio.supermarket.model.db.verify.olduser;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the verify existing user reply: status 1 with the user in "data".
 */
public class VerifyOldUser {
    /**
     * A reply without "status" parses as 0 and reads as failure.
     */
    @SerializedName("status")
    private int status;
    /**
     * Read only when status is 1.
     */
    @SerializedName("data")
    private VerifyOldUserData data;

    public int getStatus() {
        return status;
    }

    public VerifyOldUserData getData() {
        return data;
    }
}
