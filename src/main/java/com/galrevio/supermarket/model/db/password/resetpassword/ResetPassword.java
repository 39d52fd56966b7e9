package com.galrevio.supermarket.model.db.password.resetpassword;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the reset password reply; status 1 means success.
 */
public class ResetPassword {
    /**
     * A reply without "status" parses as 0 and reads as failure.
     */
    @SerializedName("status")
    private int status;

    public int getStatus() {
        return status;
    }
}
