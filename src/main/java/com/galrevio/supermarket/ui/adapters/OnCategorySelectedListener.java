package com.galrevio.supermarket.ui.adapters;

/**
 * Reports which category was picked, by its id and the listing type (0 all products, 1 one
 * category) that is sent with the products request.
 */
public interface OnCategorySelectedListener {
    void onChanged(int categoryId, int type);
}
