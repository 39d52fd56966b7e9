package com.galrevio.supermarket.ui.adapters;

/**
 * Reports which category was picked, by its position in the list and its id.
 */
public interface OnCategorySelectedListener {
    void onChanged(int selectedCategoryPosition, int id);
}
