/*
 * Shows the user's orders in a RecyclerView, one row per GetOrderData, and opens an order's
 * details screen from each row. onCreateViewHolder inflates a row and its holder caches the views
 * once. onBindViewHolder then fills those views from the list element at that position: a status
 * icon and label, the creation date formatted for the saved app language, the order number, and up
 * to three product thumbnails with a count of the rest. The fields lang and dateParsed are
 * rewritten on every bind, so they only hold the most recently bound row's values. Tapping a row's
 * details button packs the order's fields into a Bundle and navigates to the order details
 * destination.
 */
package com.galrevio.supermarket.ui.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.galrevio.supermarket.R;
import com.galrevio.supermarket.model.db.order.getorder.GetOrderData;
import com.galrevio.supermarket.model.storage.SharedPreferenceManager;
import com.galrevio.supermarket.utils.CommonUtils;
import com.bumptech.glide.Glide;

import java.text.ParseException;
import java.util.List;

public class MyOrdersAdapter extends RecyclerView.Adapter<MyOrdersAdapter.MyOrdersViewHolder> {

    /**
     * Holds the row's views, looked up by id once when the row is inflated, so rebinding a
     * recycled row needs no further lookups.
     */
    static class MyOrdersViewHolder extends RecyclerView.ViewHolder {

        private AppCompatImageView imgStatus, img1, img2, img3;
        private AppCompatTextView status, date, orderNumber, imgNumber;
        private AppCompatButton btnShowDetails;

        MyOrdersViewHolder(View itemView) {
            super(itemView);

            imgStatus = itemView.findViewById(R.id.item_my_orders_img_status);
            img1 = itemView.findViewById(R.id.item_my_orders_img_1);
            img2 = itemView.findViewById(R.id.item_my_orders_img_2);
            img3 = itemView.findViewById(R.id.item_my_orders_img_3);
            status = itemView.findViewById(R.id.item_my_orders_tv_status);
            date = itemView.findViewById(R.id.item_my_orders_tv_date);
            orderNumber = itemView.findViewById(R.id.item_my_orders_tv_order_number);
            imgNumber = itemView.findViewById(R.id.item_my_orders_tv_img_number);
            btnShowDetails = itemView.findViewById(R.id.item_my_orders_btn_show_details);
        }
    }

    private Activity activity;
    /**
     * The caller's list itself, not a copy. Later changes to it appear only after the adapter is
     * notified, and getItemCount reads its size directly.
     */
    private List<GetOrderData> getOrdersList;
    /**
     * Scratch values for the row being bound. Both are overwritten by every onBindViewHolder call
     * and are not kept per row.
     */
    private String lang;
    private String dateParsed;

    public MyOrdersAdapter(Activity activity, List<GetOrderData> getOrders) {
        this.activity = activity;
        getOrdersList = getOrders;
    }

    @NonNull
    @Override
    public MyOrdersViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself. Passing
        // parent still lets the layout root's params apply.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_my_orders, parent, false);
        return new MyOrdersViewHolder(view);
    }

    @SuppressLint({"SetTextI18n", "StringFormatInvalid"})
    @Override
    public void onBindViewHolder(@NonNull MyOrdersViewHolder holder, int position) {
        // Read on every bind and defaults to "ar" when no language is stored, so a language change
        // shows up as rows are rebound.
        lang = SharedPreferenceManager.getInstance().getString("APP_LANGUAGE",
                "ar");
        GetOrderData getOrderData = getOrdersList.get(position);

        // Status codes arrive as strings: "1" in progress, "2" delivered, "3" refused. Any other
        // code sets neither the icon nor the label, so a recycled holder keeps the previous row's.
        if (getOrderData.getOrder().getStatus().equals("1")) {
            holder.imgStatus.setImageResource(R.drawable.ic_point);
            holder.status.setText(R.string.in_progress);
        } else if (getOrderData.getOrder().getStatus().equals("2")) {
            holder.imgStatus.setImageResource(R.drawable.ic_check_circle);
            holder.status.setText(R.string.delivered);
        } else if (getOrderData.getOrder().getStatus().equals("3")){
            holder.imgStatus.setImageResource(R.drawable.ic_cancel_circle);
            holder.status.setText(R.string.order_refused);
        }

        // If parsing throws, this order's date is shown as the server sent it.
        try {
            dateParsed = CommonUtils.formatDateFromDateString
                    (getOrderData.getOrder().getCreated_at(), lang);
        } catch (ParseException e) {
            e.printStackTrace();
            dateParsed = getOrderData.getOrder().getCreated_at();
        }
        holder.date.setText(dateParsed);
        holder.orderNumber.setText(getOrderData.getOrder().getOrder_nom());

        // With a null or empty image list the thumbnails and the count are hidden.
        List<String> imgs = getOrderData.getProducts_images();
        // Every branch sets all four visibilities explicitly because holders are recycled and may
        // still show an earlier row's thumbnails. INVISIBLE keeps each slot's space in the layout.
        if (imgs != null && imgs.size() > 0) {
            switch (imgs.size()) {
                case 1:
                    holder.img1.setVisibility(View.VISIBLE);
                    holder.img2.setVisibility(View.INVISIBLE);
                    holder.img3.setVisibility(View.INVISIBLE);
                    holder.imgNumber.setVisibility(View.INVISIBLE);
                    Glide.with(activity).load(imgs.get(0)).into(holder.img1);

                    break;
                case 2:
                    holder.img1.setVisibility(View.VISIBLE);
                    holder.img2.setVisibility(View.VISIBLE);
                    holder.img3.setVisibility(View.INVISIBLE);
                    holder.imgNumber.setVisibility(View.INVISIBLE);
                    Glide.with(activity).load(imgs.get(0)).into(holder.img1);
                    Glide.with(activity).load(imgs.get(1)).into(holder.img2);
                    break;

                case 3:
                    holder.img1.setVisibility(View.VISIBLE);
                    holder.img2.setVisibility(View.VISIBLE);
                    holder.img3.setVisibility(View.VISIBLE);
                    holder.imgNumber.setVisibility(View.INVISIBLE);
                    Glide.with(activity).load(imgs.get(0)).into(holder.img1);
                    Glide.with(activity).load(imgs.get(1)).into(holder.img2);
                    Glide.with(activity).load(imgs.get(2)).into(holder.img3);
                    break;

                // With four or more images, the first three are shown and the badge counts the
                // rest. For example, 5 images show three thumbnails and "2".
                default:
                    holder.img1.setVisibility(View.VISIBLE);
                    holder.img2.setVisibility(View.VISIBLE);
                    holder.img3.setVisibility(View.VISIBLE);
                    holder.imgNumber.setVisibility(View.VISIBLE);
                    Glide.with(activity).load(imgs.get(0)).into(holder.img1);
                    Glide.with(activity).load(imgs.get(1)).into(holder.img2);
                    Glide.with(activity).load(imgs.get(2)).into(holder.img3);
                    holder.imgNumber.setText(String.valueOf(imgs.size() - 3));

                    break;
            }
        } else {
            holder.img1.setVisibility(View.INVISIBLE);
            holder.img2.setVisibility(View.INVISIBLE);
            holder.img3.setVisibility(View.INVISIBLE);
            holder.imgNumber.setVisibility(View.INVISIBLE);
        }

        // keep this item's date; the field is overwritten when other items are bound
        final String orderDate = dateParsed;
        // The listener is replaced on each bind and captures this row's GetOrderData, so a tap
        // reports the order last bound to this holder.
        holder.btnShowDetails.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            // The status is sent as its raw code, not the label shown in the row, while the date
            // is the text as displayed.
            bundle.putString("EXTRA_ORDER_STATUS",
                    getOrderData.getOrder().getStatus());
            bundle.putString("EXTRA_ORDER_DATE", orderDate);
            bundle.putString("EXTRA_ORDER_CITY",
                    getOrderData.getOrder().getCity());
            bundle.putString("EXTRA_ORDER_BUILD_TYPE",
                    getOrderData.getOrder().getType_build());
            bundle.putString("EXTRA_ORDER_GROUP_NUMBER",
                    getOrderData.getOrder().getGroup_nom());
            bundle.putString("EXTRA_ORDER_FLAT_NUMBER",
                    getOrderData.getOrder().getFlat_nom());
            bundle.putString("EXTRA_ORDER_BLOCK_NUMBER",
                    getOrderData.getOrder().getBuilding_nom());
            bundle.putString("EXTRA_ORDER_NUMBER",
                    getOrderData.getOrder().getOrder_nom());
            // The numeric id is turned into a String so that every extra in the bundle is read
            // back with getString.
            bundle.putString("EXTRA_ORDER_ID",
                    String.valueOf(getOrderData.getOrder().getId()));
            bundle.putString("EXTRA_ORDER_TOTAL_PRICE",
                    getOrderData.getOrder().getTotal_price());
            bundle.putString("EXTRA_VILLA_NUMBER",
                    getOrderData.getOrder().getVilla_nom());
            bundle.putString("EXTRA_FULL_ADDRESS",
                    getOrderData.getOrder().getFull_address());
            // The NavController is found from the clicked view's hierarchy, so this action must be
            // defined from the destination hosting the list.
            Navigation.findNavController(v).navigate(
                    R.id.action_myOrdersFragment_to_orderDetailsFragment,
                    bundle);
        });
    }

    @Override
    public int getItemCount() {
        // The row count equals the list size, so an empty list shows no rows.
        return getOrdersList.size();
    }
}
