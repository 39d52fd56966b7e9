package com.galrevio.supermarket.model.db.login;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the login reply: status 1 with the user in "data", otherwise a message.
 */
public class Login {
    /**
     * A reply without "status" parses as 0 and counts as a failed login.
     */
    @SerializedName("status")
    private int status;
    @SerializedName("message")
    private String message;
    /**
     * Read only when status is 1; on failure the message explains why.
     */
    @SerializedName("data")
    private LoginData data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public LoginData getData() {
        return data;
    }
}
