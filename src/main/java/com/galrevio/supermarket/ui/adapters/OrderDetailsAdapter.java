/*
 * Lists the products of one order in a RecyclerView and, depending on the order's status, shows
 * each product's existing rating or a button to rate it. The status code is passed once to the
 * constructor and applies to every row. Each row's image, name, price and quantity come from the
 * OrderDetailsData at its position. Only status "2" shows any rating views, and tapping the rate
 * button opens RatingActivity for that product.
 */
package com.galrevio.supermarket.ui.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.galrevio.supermarket.R;
import com.galrevio.supermarket.model.db.order.details.OrderDetailsData;
import com.galrevio.supermarket.ui.main.RatingActivity;
import com.bumptech.glide.Glide;
import com.fuzzproductions.ratingbar.RatingBar;

import java.util.List;

public class OrderDetailsAdapter extends RecyclerView.Adapter<OrderDetailsAdapter.OrderDetailsViewHolder> {

    /**
     * Caches the row's views by id once at inflation. ratingBar shows an existing score, while
     * btnRate is the view tapped to start rating.
     */
    static class OrderDetailsViewHolder extends RecyclerView.ViewHolder {

        private AppCompatImageView imgProduct, imgComment;
        private AppCompatTextView productName, productPrice, productAmount, ratingComment,
                yourRating;
        private RatingBar ratingBar, btnRate;

        OrderDetailsViewHolder(View itemView) {
            super(itemView);

            imgProduct = itemView.findViewById(R.id.item_your_order_img);
            imgComment = itemView.findViewById(R.id.item_my_orders_img_comment);
            productName = itemView.findViewById(R.id.item_your_order_tv_name);
            productPrice = itemView.findViewById(R.id.item_your_order_tv_price);
            productAmount = itemView.findViewById(R.id.item_my_orders_tv_amount);
            ratingBar = itemView.findViewById(R.id.item_my_orders_rating_bar);
            btnRate = itemView.findViewById(R.id.item_my_orders_btn_rate);
            ratingComment = itemView.findViewById(R.id.item_my_orders_tv_comment);
            yourRating = itemView.findViewById(R.id.item_your_order_tv_your_rating);
        }
    }

    private Activity activity;
    private List<OrderDetailsData> orderDetailsList;
    /**
     * Status code of the whole order, read in every bind. It must be non-null because equals is
     * called on it.
     */
    private String orderStatus;

    public OrderDetailsAdapter(Activity activity, List<OrderDetailsData> orderDetails,
                               String orderStatus) {
        this.activity = activity;
        this.orderStatus = orderStatus;
        orderDetailsList = orderDetails;
    }

    @NonNull
    @Override
    public OrderDetailsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_your_order, parent, false);
        return new OrderDetailsViewHolder(view);
    }

    @SuppressLint({"SetTextI18n", "StringFormatInvalid"})
    @Override
    public void onBindViewHolder(@NonNull OrderDetailsViewHolder holder, int position) {
        OrderDetailsData orderDetailsData = orderDetailsList.get(position);

        // The logo is shown as a placeholder while the product image loads.
        Glide.with(activity)
                .load(orderDetailsData.getImage())
                .placeholder(R.drawable.logo)
                .into(holder.imgProduct);

        holder.productName.setText(orderDetailsData.getName());

        // A non-empty discounted price takes precedence over the regular price. For example, a
        // price of 20 with a discount of 15 shows "15" followed by the pound string.
        if (orderDetailsData.getDiscount_pric() != null && !orderDetailsData.getDiscount_pric().isEmpty())
            holder.productPrice.setText(orderDetailsData.getDiscount_pric() + " " + activity.getString(R.string.pound));
        else
            holder.productPrice.setText(orderDetailsData.getPrice() + " " + activity.getString(R.string.pound));
        holder.productAmount.setText(activity.getString(R.string.amount) + " " + orderDetailsData.getQuant());

        // Statuses "1" and "3" hide every rating view. Status "2" shows the your-rating label and
        // then either the saved comment and stars or the rate button.
        if (orderStatus.equals("1")) {
            holder.btnRate.setVisibility(View.GONE);
            holder.imgComment.setVisibility(View.GONE);
            holder.yourRating.setVisibility(View.GONE);
            holder.ratingComment.setVisibility(View.GONE);
            holder.ratingBar.setVisibility(View.GONE);

        } else if (orderStatus.equals("2")) {
            holder.yourRating.setVisibility(View.VISIBLE);
            // A non-empty comment is taken to mean the product was already rated, so the stars
            // show getRate and the rate button is hidden.
            if (!orderDetailsData.getComment().isEmpty()) {
                holder.ratingComment.setVisibility(View.VISIBLE);
                holder.ratingBar.setVisibility(View.VISIBLE);
                holder.btnRate.setVisibility(View.GONE);
                holder.imgComment.setVisibility(View.VISIBLE);
                holder.ratingComment.setText(orderDetailsData.getComment());
                holder.ratingBar.setRating(orderDetailsData.getRate());
            } else {
                holder.ratingComment.setVisibility(View.GONE);
                holder.ratingBar.setVisibility(View.GONE);
                holder.btnRate.setVisibility(View.VISIBLE);
                holder.imgComment.setVisibility(View.GONE);
                // A click starts RatingActivity with the product id as EXTRA_PRODUCT_ID and a
                // right-to-left slide. overridePendingTransition must follow startActivity for the
                // animation to apply.
                holder.btnRate.setOnClickListener(v -> {
                    Intent intent = new Intent(activity, RatingActivity.class);
                    intent.putExtra("EXTRA_PRODUCT_ID", orderDetailsData.getProduct_id());
                    Log.d("devlog", "id from OrderDetailsAdapter = " + orderDetailsData.getProduct_id());
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_right,
                            R.anim.slide_out_left);
                });
            }

        } else if (orderStatus.equals("3")) {
            holder.btnRate.setVisibility(View.GONE);
            holder.imgComment.setVisibility(View.GONE);
            holder.yourRating.setVisibility(View.GONE);
            holder.ratingComment.setVisibility(View.GONE);
            holder.ratingBar.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // One row per product in the list passed to the constructor.
        return orderDetailsList.size();
    }
}
