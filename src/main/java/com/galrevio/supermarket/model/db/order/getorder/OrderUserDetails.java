/*
 * Holds the header of one order from the orders reply, filled by Gson from the annotated keys;
 * each getter returns its field as received, with no parsing or checks.
 */
package com.galrevio.supermarket.model.db.order.getorder;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one order's header. status is "1" in progress, "2" delivered, "3" refused;
 * created_at is "yyyy-MM-dd HH:mm:ss".
 */
public class OrderUserDetails {
    @SerializedName("id")
    private int id;
    @SerializedName("order_nom")
    private String order_nom;
    /**
     * Kept as a String, so callers compare it with "1", "2" or "3" using equals; any other value,
     * or null when the key is absent, reaches them unchanged.
     */
    @SerializedName("status")
    private String status;
    /**
     * Raw text; turning it into a date needs a parser with the documented pattern, and a value in
     * any other shape makes that parsing fail.
     */
    @SerializedName("created_at")
    private String created_at;
    @SerializedName("city")
    private String city;
    @SerializedName("type_build")
    private String type_build;
    @SerializedName("group_nom")
    private String group_nom;
    /**
     * Read from the key flat_nom, while LoginData reads the flat from the key flat.
     */
    @SerializedName("flat_nom")
    private String flat_nom;
    @SerializedName("building_nom")
    private String building_nom;
    @SerializedName("villa_nom")
    private String villa_nom;
    /**
     * The order's total arrives as text, so it must be parsed before any arithmetic.
     */
    @SerializedName("total_price")
    private String total_price;
    @SerializedName("full_address")
    private String full_address;

    public int getId() {
        return id;
    }

    public String getOrder_nom() {
        return order_nom;
    }

    public String getStatus() {
        return status;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getCity() {
        return city;
    }

    public String getType_build() {
        return type_build;
    }

    public String getGroup_nom() {
        return group_nom;
    }

    public String getFlat_nom() {
        return flat_nom;
    }

    public String getBuilding_nom() {
        return building_nom;
    }

    public String getVilla_nom() {
        return villa_nom;
    }

    public String getTotal_price() {
        return total_price;
    }

    public String getFull_address() {
        return full_address;
    }
}
