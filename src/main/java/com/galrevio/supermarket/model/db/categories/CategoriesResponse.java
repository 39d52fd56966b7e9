package com.galrevio.supermarket.model.db.categories;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one category: id, display name (in the asked language) and image URL.
 */
public class CategoriesResponse {
    /**
     * Gson matches the SerializedName keys, so a field can be renamed but not its annotation
     * value.
     */
    @SerializedName("image")
    private String image;
    @SerializedName("name")
    private String name;
    /**
     * A reply without "id" leaves 0.
     */
    @SerializedName("id")
    private int id;

    /**
     * Lets a category be built by hand without parsing JSON.
     */
    public CategoriesResponse(String image, String name, int id) {
        this.image = image;
        this.name = name;
        this.id = id;
    }

    /**
     * The no-argument constructor lets Gson create instances before filling fields.
     */
    public CategoriesResponse() {
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }
}
