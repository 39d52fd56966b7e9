package com.galrevio.supermarket.model.db.password.editpassword;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the edit password reply; status 1 means success.
 */
public class EditPassword {
    /**
     * A reply without "status" parses as 0 and reads as failure.
     */
    @SerializedName("status")
    private int status;

    public int getStatus() {
        return status;
    }
}
