package com.galrevio.supermarket.model.storage.room.cart;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One cart row: a product and its chosen amount. One row per product, so productId is the key.
 * Price and amount are Strings, as the screens show and parse them.
 */
@Entity(tableName = "cart")
public class CartRoom {
    /**
     * Not generated. The row takes the product's own id, which is what keeps one row per product.
     */
    @PrimaryKey
    private int productId;
    private int categoryId;
    private String productName;
    private String productPrice;
    private String productImage;
    private String productAmount;

    /**
     * Room builds rows through this constructor, matching its parameter names to the field names,
     * so renaming one without the other breaks the entity.
     */
    public CartRoom(int productId, int categoryId, String productName, String productPrice,
                    String productImage, String productAmount) {
        this.productId = productId;
        this.categoryId = categoryId;
        this.productName = productName;
        this.productPrice = productPrice;
        this.productImage = productImage;
        this.productAmount = productAmount;
    }

    public int getProductId() {
        return productId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public String getProductImage() {
        return productImage;
    }

    public String getProductAmount() {
        return productAmount;
    }

    /**
     * Amount is the only field with a setter. The other fields change only by writing a new row
     * for the product.
     */
    public void setProductAmount(String productAmount) {
        this.productAmount = productAmount;
    }
}
