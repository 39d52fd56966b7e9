package com.galrevio.supermarket.model.db.password.forgetpassword;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the forgot-password reply: status 1 with the user's id (a String) in "data".
 */
public class ForgetPassword {
    @SerializedName("status")
    private int status;
    /**
     * The user id as a String, matching the String user_id fields of verifyOldUser and resendSms.
     */
    @SerializedName("data")
    private String data;

    public int getStatus() {
        return status;
    }

    public String getData() {
        return data;
    }
}
