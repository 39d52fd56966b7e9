/*
 * Lists product categories with their images and marks one as selected by showing a border and
 * swapping between two name labels. The selection is a row index held in the adapter. A click
 * moves the selection, redraws all rows and reports the choice to the listener. When navigationOn
 * is set, the click also opens the all-categories screen with the chosen category in a bundle.
 */
package com.galrevio.supermarket.ui.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.galrevio.supermarket.R;
import com.galrevio.supermarket.model.db.categories.CategoriesResponse;
import com.galrevio.supermarket.model.storage.SharedPreferenceManager;
import com.bumptech.glide.Glide;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    private Activity activity;
    private List<CategoriesResponse> categoriesResponseList;
    /**
     * Index of the highlighted row; a value outside the list, such as -1, highlights no row.
     */
    private int selectedValue;
    /**
     * When true, each click also navigates; when false, only the selection and the listener react.
     */
    private boolean navigationOn;
    private OnCategorySelectedListener listener;

    /**
     * The list is kept by reference and must be non-null, since getItemCount reads its size
     * without a check.
     */
    public CategoryAdapter(Activity activity, List<CategoriesResponse> categoriesResponseList, boolean navigationOn, int selectedValue, OnCategorySelectedListener listener) {
        this.activity = activity;
        this.navigationOn = navigationOn;
        this.selectedValue = selectedValue;
        this.listener = listener;
        this.categoriesResponseList = categoriesResponseList;
    }

    @NonNull
    @Override
    public CategoryAdapter.CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_category, parent, false);
        return new CategoryAdapter.CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final CategoryAdapter.CategoryViewHolder holder, final int position) {
        final CategoriesResponse current = categoriesResponseList.get(position);
        // Clips the image to the view's outline, which by default follows the shape of its
        // background.
        holder.image.setClipToOutline(true);
        // Both labels always carry the name, so selection only has to swap their visibility.
        // INVISIBLE keeps a hidden view's space, so rows keep their size when the selection moves.
        holder.nameSelected.setText(current.getName());
        holder.nameNotSelected.setText(current.getName());
        // Example: with selectedValue 2, only the third row shows the border and the selected
        // label.
        if (selectedValue == position) {
            holder.border.setVisibility(View.VISIBLE);
            holder.nameSelected.setVisibility(View.VISIBLE);
            holder.nameNotSelected.setVisibility(View.INVISIBLE);
        } else {
            holder.border.setVisibility(View.INVISIBLE);
            holder.nameSelected.setVisibility(View.INVISIBLE);
            holder.nameNotSelected.setVisibility(View.VISIBLE);
        }
        Glide.with(activity).load(current.getImage()).into(holder.image);
        holder.itemView.setOnClickListener(view -> {
            // The clicked position becomes the selection, and redrawing every row moves the
            // highlight to it.
            selectedValue = position;
            notifyDataSetChanged();
            if (listener != null) {
                // The first row reports (0, 0) whatever the stored login flag holds; every other
                // row reports its category id with 1.
                if (position == 0) {
                    boolean user_login = SharedPreferenceManager.getInstance().getBoolean("IS_LOGIN", false);
                    if (user_login) {
                        listener.onChanged(0, 0);
                    } else {
                        listener.onChanged(0, 0);
                    }
                } else {
                    listener.onChanged(current.getId(), 1);
                }
            }
            if (navigationOn) {
                Bundle bundle = new Bundle();
                bundle.putString("EXTRA_CATEGORY_ID", String.valueOf(current.getId()));
                bundle.putString("EXTRA_PRODUCT_ID", "1");
                // The position plus one goes into the bundle, e.g. 3 for the row at position 2;
                // the product id extra is always "1".
                bundle.putInt("EXTRA_SELECTED_VALUE", position + 1);
                Navigation.findNavController(view).navigate(R.id.action_homeFragment_to_allCategoriesFragment, bundle);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categoriesResponseList.size();
    }

    static class CategoryViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView image, border;
        private AppCompatTextView nameSelected, nameNotSelected;

        CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_category_image);
            border = itemView.findViewById(R.id.item_category_selected_border);
            nameSelected = itemView.findViewById(R.id.item_category_tv_name_selected);
            nameNotSelected = itemView.findViewById(R.id.item_category_tv_name_not_selected);
        }
    }

}
