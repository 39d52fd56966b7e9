/*
 * Gson model for a fetched order that pairs the order details under "order" with the image strings
 * under "products_images". Either field stays null when its key is absent from the JSON.
 */
package com.galrevio.supermarket.model.db.order.getorder;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetOrderData {
    @SerializedName("products_images")
    private List<String> products_images;
    @SerializedName("order")
    private OrderUserDetails order;

    public List<String> getProducts_images() {
        return products_images;
    }

    public void setProducts_images(List<String> products_images) {
        this.products_images = products_images;
    }

    public OrderUserDetails getOrder() {
        return order;
    }

    public void setOrder(OrderUserDetails order) {
        this.order = order;
    }
}
