/*
 * Declares one no-argument callback, onChanged, for a listener to implement.
 */
package com.galrevio.supermarket.ui.adapters;

public interface OnFavClickListener {
    void onChanged();
}
