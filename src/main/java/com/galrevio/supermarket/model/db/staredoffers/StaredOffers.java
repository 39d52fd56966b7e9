package com.galrevio.supermarket.model.db.staredoffers;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson wrapper of the starred offers reply; the list sits under "data".
 */
public class StaredOffers {
    /**
     * This is null, not empty, when the reply has no "data" key.
     */
    @SerializedName("data")
    private List<StaredOffersData> data;

    public List<StaredOffersData> getData() {
        return data;
    }
}
