package com.galrevio.supermarket.model.db.verify.olduser;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the verified user; only its id is read.
 */
public class VerifyOldUserData {
    /**
     * A reply without "id" leaves 0.
     */
    @SerializedName("id")
    private int id;

    public int getId() {
        return id;
    }
}
