package com.galrevio.supermarket.model.db.favourite.set;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the favourite toggle reply; status 2 means the product could not be added.
 */
public class SetFavourite {
    /**
     * A reply without "status" parses as 0, the same as a toggle that succeeded.
     */
    @SerializedName("status")
    private int status;

    public int getStatus() {
        return status;
    }
}
