/*
 * Gson model for app settings: contact details, social links, the about and policy texts, and the
 * shipping fee. All of them are kept as strings exactly as received, so any absent key reads back
 * as null.
 */
package com.galrevio.supermarket.model.db.settings;

import com.google.gson.annotations.SerializedName;

public class SettingsData {
    @SerializedName("phone")
    private String phone;
    @SerializedName("mail")
    private String mail;
    @SerializedName("whatsapp")
    private String whatsapp;
    @SerializedName("instagram_link")
    private String instagram_link;
    /**
     * The twitter link, sent under the JSON key "phtwitter_linkone".
     */
    @SerializedName("phtwitter_linkone")
    private String twitter_link;
    @SerializedName("facebook_link")
    private String facebook_link;
    @SerializedName("about")
    private String about;
    @SerializedName("polices")
    private String polices;
    /**
     * Read and written through getDeliveryFees and setDeliveryFees. Code asking for the delivery
     * fee gets this "shippingfees" value unparsed, and converting it to a number is up to the
     * caller.
     */
    @SerializedName("shippingfees")
    private String shippingfees;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getWhatsapp() {
        return whatsapp;
    }

    public void setWhatsapp(String whatsapp) {
        this.whatsapp = whatsapp;
    }

    /**
     * Gson fills the fields by reflection using the SerializedName keys, so these nonstandard
     * accessor names do not affect parsing.
     */
    public String getinstagram_link() {
        return instagram_link;
    }

    public void setinstagram_link(String instagram_link) {
        this.instagram_link = instagram_link;
    }

    public String gettwitter_link() {
        return twitter_link;
    }

    public void settwitter_link(String twitter_link) {
        this.twitter_link = twitter_link;
    }

    public String getfacebook_link() {
        return facebook_link;
    }

    public void setfacebook_link(String facebook_link) {
        this.facebook_link = facebook_link;
    }

    public String getPolices() {
        return polices;
    }

    public void setPolices(String polices) {
        this.polices = polices;
    }

    public String getAbout() {
        return about;
    }

    public String getDeliveryFees() {
        return shippingfees;
    }

    public void setDeliveryFees(String shippingfees) {
        this.shippingfees = shippingfees;
    }

    public void setAbout(String about) {
        this.about = about;
    }
}
