/*
 * Shows the stored cart as a list whose rows change or delete their entry through the cart view
 * model. setCarts supplies the rows, and every bind recomputes the cart total into the activity's
 * tv_total view. The plus and minus buttons write the new amount into the row's CartRoom and
 * through the view model, then redraw all rows, so the total follows from the in-memory list.
 */
package com.galrevio.supermarket.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.galrevio.supermarket.R;
import com.galrevio.supermarket.model.storage.room.cart.CartRoom;
import com.galrevio.supermarket.model.storage.room.cart.CartViewModel;
import com.bumptech.glide.Glide;

import java.util.List;

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.CartViewHolder> {
    private Context context;
    private final LayoutInflater mInflater;
    /**
     * Null until setCarts is first called; getItemCount then reports zero rows, so nothing is
     * bound.
     */
    private List<CartRoom> mCartList;
    private CartViewModel cartViewModel;
    private Activity activity;

    /**
     * The activity is searched for tv_total on every bind, so its layout must contain that view.
     */
    public CartAdapter(Context context, Activity activity, CartViewModel cartViewModel) {
        this.context = context;
        this.activity = activity;
        mInflater = LayoutInflater.from(context);
        this.cartViewModel = cartViewModel;
    }

    @NonNull
    @Override
    public CartViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_cart, parent, false);
        return new CartViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CartViewHolder holder, int position) {
        if (mCartList != null) {
            // Runs on every row bind, so a full redraw of n rows sums the cart n times; each pass
            // gives the same result.
            getTotalPrice();
            CartRoom current = mCartList.get(position);
            holder.name.setText(current.getProductName());
            holder.amount.setText(current.getProductAmount());
            holder.price.setText(current.getProductPrice() + " " + context.getString(R.string.pound));
            Glide.with(context).load(current.getProductImage()).into(holder.productImg);
            holder.btnAdd.setOnClickListener(view -> {
                // The count is read from the shown text, not the entity, so that text must hold an
                // integer; e.g. "3" becomes 4 and is stored as "4".
                int new_number = Integer.parseInt(holder.amount.getText().toString()) + 1;
                holder.amount.setText(String.valueOf(new_number));
                // The shown row keeps the new amount until the database sends the updated cart.
                current.setProductAmount(String.valueOf(new_number));
                cartViewModel.update(String.valueOf(new_number), current.getProductId());
                notifyDataSetChanged();
            });
            holder.btnRemove.setOnClickListener(view -> {
                // Minus never goes below 1: from "1" the result 0 is shown and stored as "1", so
                // removing a row is left to the delete button.
                int new_number = Integer.parseInt(holder.amount.getText().toString()) - 1;
                if (new_number < 1) {
                    holder.amount.setText("1");
                } else {
                    holder.amount.setText(String.valueOf(new_number));
                }
                current.setProductAmount(holder.amount.getText().toString());
                cartViewModel.update(holder.amount.getText().toString(), current.getProductId());
                notifyDataSetChanged();
            });
            // Only the stored row is deleted here; mCartList changes only when setCarts receives a
            // new list.
            holder.btnDelete.setOnClickListener(view -> cartViewModel.deleteById(current.getProductId()));
        }

    }

    /**
     * Keeps the given list reference, without copying it, and redraws every row.
     */
    public void setCarts(List<CartRoom> carts) {
        mCartList = carts;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (mCartList != null)
            return mCartList.size();
        else return 0;
    }

    // Sums price * amount over the cart and shows it in the activity's total view.
    private void getTotalPrice() {
        double price = 0;
        // Prices and amounts are numeric strings, and Double.parseDouble throws on any that are
        // not. E.g. price "2.5" with amount "3" adds 7.5; Double.toString then shows 7.5 as "7.5"
        // and 10 as "10.0".
        for (int i = 0; i < mCartList.size(); i++) {
            CartRoom current = mCartList.get(i);
            price += Double.parseDouble(current.getProductPrice()) * Double.parseDouble(current.getProductAmount());
        }
        // Looked up again on each call; findViewById gives null when the activity has no tv_total
        // view.
        AppCompatTextView total = activity.findViewById(R.id.tv_total);
        total.setText(String.valueOf(price));
    }


    /**
     * The row's views are looked up once, when the row is inflated, so every later bind reuses
     * them.
     */
    static class CartViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView name, amount, price;
        private AppCompatImageView btnAdd, btnRemove, btnDelete, productImg;

        private CartViewHolder(final View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.item_cart_tv_product_name);
            amount = itemView.findViewById(R.id.item_cart_tv_amount);
            price = itemView.findViewById(R.id.item_cart_tv_price);
            productImg = itemView.findViewById(R.id.item_cart_img_product);
            btnRemove = itemView.findViewById(R.id.item_cart_btn_remove);
            btnAdd = itemView.findViewById(R.id.item_cart_btn_add);
            btnDelete = itemView.findViewById(R.id.item_cart_btn_delete);
        }

    }
}
