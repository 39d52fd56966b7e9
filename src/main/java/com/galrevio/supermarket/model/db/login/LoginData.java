/*
 * Holds the user record of a successful login reply, filled by Gson from the annotated keys; it
 * has getters only, so every value stays as received.
 */
package com.galrevio.supermarket.model.db.login;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the logged-in user. city and type_build are numeric Strings ("1" or "2") that
 * the login screen parses.
 */
public class LoginData {
    /**
     * Unlike the other fields, the id is an int; if the reply has no id, Gson leaves it at 0.
     */
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("email")
    private String email;
    @SerializedName("phone")
    private String phone;
    @SerializedName("image")
    private String image;
    /**
     * If the key is missing, this stays null, and parsing it with Integer.parseInt would then
     * throw NumberFormatException rather than give 0.
     */
    @SerializedName("city")
    private String city;
    @SerializedName("type_build")
    private String type_build;
    @SerializedName("group_nom")
    private String group_nom;
    @SerializedName("villa_nom")
    private String villa_nom;
    @SerializedName("building_nom")
    private String building_nom;
    @SerializedName("flat")
    private String flat;
    /**
     * Read from its own key; this class never builds it from the separate group, villa, building
     * and flat parts.
     */
    @SerializedName("full_address")
    private String full_address;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getImage() {
        return image;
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

    public String getVilla_nom() {
        return villa_nom;
    }

    public String getBuilding_nom() {
        return building_nom;
    }

    public String getFlat() {
        return flat;
    }

    public String getFull_address() {
        return full_address;
    }
}
