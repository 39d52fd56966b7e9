package com.galrevio.supermarket.model.db.verify.newuser;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the verify new user reply; status 1 means success.
 */
public class VerifyNewUser {
    /**
     * A reply without "status" parses as 0 and reads as failure.
     */
    @SerializedName("status")
    private int status;

    public int getStatus() {
        return status;
    }
}
