package com.galrevio.supermarket.model.db.password.resend;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the resend SMS code reply; status 1 means success.
 */
public class ResendSms {
    /**
     * A reply without "status" parses as 0 and reads as failure.
     */
    @SerializedName("status")
    private int status;

    public int getStatus() {
        return status;
    }
}
