package com.galrevio.supermarket.model.db.favourite.get;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson wrapper of the user's favourites list; the list sits under "data".
 */
public class GetFavourite {
    /**
     * This is null, not empty, when the reply has no "data" key.
     */
    @SerializedName("data")
    private List<GetFavouriteData> data;

    public List<GetFavouriteData> getData() {
        return data;
    }
}
