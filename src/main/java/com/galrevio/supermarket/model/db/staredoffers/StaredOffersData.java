package com.galrevio.supermarket.model.db.staredoffers;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one starred offer, shaped like a product: offer and favourite are "1" or "0",
 * prices and total_rate are Strings.
 */
public class StaredOffersData {
    @SerializedName("id")
    private int id;
    @SerializedName("category_id")
    private int category_id;
    @SerializedName("name")
    private String name;
    @SerializedName("description")
    private String description;
    @SerializedName("image")
    private String image;
    @SerializedName("price")
    private String price;
    @SerializedName("discount_pric")
    private String discount_pric;
    @SerializedName("offer")
    private String offer;
    @SerializedName("favourite")
    private String favourite;
    @SerializedName("total_rate")
    private String total_rate;

    public int getId() {
        return id;
    }

    public int getCategory_id() {
        return category_id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getPrice() {
        return price;
    }

    public String getDiscount_pric() {
        return discount_pric;
    }

    public String getOffer() {
        return offer;
    }

    public String getFavourite() {
        return favourite;
    }

    public void setFavourite(String favourite) {
        this.favourite = favourite;
    }

    public String getTotal_rate() {
        return total_rate;
    }
}
