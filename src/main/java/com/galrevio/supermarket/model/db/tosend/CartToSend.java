/*
 * Request body for submitting a cart as an order: the product lines, the parts of the delivery
 * address, the phone, the user id and the total. Gson writes each one under the key on its field.
 * Because the class is Serializable, an instance can be put in an Intent or a Bundle.
 */
package com.galrevio.supermarket.model.db.tosend;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CartToSend implements Serializable {

    /**
     * The nine string parameters share one type, so the compiler cannot catch swapped arguments.
     * Call sites must keep this exact order, for example city before user_id and user_id before
     * total_price.
     */
    public CartToSend(List<ProductsToSend> products, String group_nom, String villa_nom, String phone, String building_nom, String flat_nom, String type_build, String city, String user_id,String total_price) {
        this.products = products;
        this.group_nom = group_nom;
        this.villa_nom = villa_nom;
        this.phone = phone;
        this.building_nom = building_nom;
        this.flat_nom = flat_nom;
        this.type_build = type_build;
        this.city = city;
        this.user_id = user_id;
        this.total_price = total_price;
    }

    /**
     * Empty constructor for Gson and for callers that fill the fields through setters. Every field
     * stays null until it is set.
     */
    public CartToSend() {
    }

    /**
     * For Java serialization to succeed, the list implementation and every ProductsToSend in it
     * must also be serializable. Otherwise writing the object throws NotSerializableException.
     */
    @SerializedName("products")
    private List<ProductsToSend> products;
    @SerializedName("group_nom")
    private String group_nom;
    @SerializedName("villa_nom")
    private String villa_nom;
    @SerializedName("phone")
    private String phone;
    @SerializedName("building_nom")
    private String building_nom;
    @SerializedName("flat_nom")
    private String flat_nom;
    @SerializedName("type_build")
    private String type_build;
    @SerializedName("city")
    private String city;

    @SerializedName("user_id")
    private String user_id;

    /**
     * The total travels as a string, so its format, such as the number of decimal places, is fixed
     * by whoever builds this object.
     */
    @SerializedName("total_price")
    private String total_price;

    public List<ProductsToSend> getProducts() {
        return products;
    }

    public void setProducts(List<ProductsToSend> products) {
        this.products = products;
    }

    public String getGroup_nom() {
        return group_nom;
    }

    public void setGroup_nom(String group_nom) {
        this.group_nom = group_nom;
    }

    public String getVilla_nom() {
        return villa_nom;
    }

    public void setVilla_nom(String villa_nom) {
        this.villa_nom = villa_nom;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getBuilding_nom() {
        return building_nom;
    }

    public void setBuilding_nom(String building_nom) {
        this.building_nom = building_nom;
    }

    public String getFlat_nom() {
        return flat_nom;
    }

    public void setFlat_nom(String flat_nom) {
        this.flat_nom = flat_nom;
    }

    public String getType_build() {
        return type_build;
    }

    public void setType_build(String type_build) {
        this.type_build = type_build;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getTotal_price() {
        return total_price;
    }

    public void setTotal_price(String total_price) {
        this.total_price = total_price;
    }

    @Override
    public String toString() {
        // Prints every field, including the phone and the user id, and shows the products through
        // the list's own toString.
        return "CartToSend{" +
                "products=" + products +
                ", group_nom='" + group_nom + '\'' +
                ", villa_nom='" + villa_nom + '\'' +
                ", phone='" + phone + '\'' +
                ", building_nom='" + building_nom + '\'' +
                ", flat_nom='" + flat_nom + '\'' +
                ", type_build='" + type_build + '\'' +
                ", city='" + city + '\'' +
                ", user_id='" + user_id + '\'' +
                ", total_price='" + total_price + '\'' +
                '}';
    }
}
