/*
 * Gson model for a categories response whose "data" array maps to a list of CategoriesResponse.
 * The empty constructor lets Gson create it, and a missing key leaves the list null.
 */
package com.galrevio.supermarket.model.db.categories;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Categories {

    @SerializedName("data")
    private List<CategoriesResponse> data;

    public Categories(List<CategoriesResponse> data) {
        this.data = data;
    }

    public Categories() {

    }

    public List<CategoriesResponse> getData() {
        return data;
    }

    public void setData(List<CategoriesResponse> data) {
        this.data = data;
    }
}
