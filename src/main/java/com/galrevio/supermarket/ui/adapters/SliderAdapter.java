/*
 * Shows up to eight starred offers as full-size RecyclerView pages, each with name, prices, image,
 * rating, a quantity stepper, a favourite toggle and an add-to-cart button. Tapping a page's image
 * or name opens a full-screen dialog with the same controls plus the description and a link to the
 * rating screen. Both cart buttons do a one-shot read of the Room cart through CartViewModel: they
 * raise the stored quantity if the product is already there, otherwise they insert a new row.
 * Favourite toggles flip the offer's flag in the shared list and send a request through
 * setFavouriteCall. The lang field is written in onBindViewHolder and read by openDialog, so the
 * dialog depends on an earlier bind.
 */
package com.galrevio.supermarket.ui.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.galrevio.supermarket.R;
import com.galrevio.supermarket.model.db.favourite.set.SetFavourite;
import com.galrevio.supermarket.model.db.staredoffers.StaredOffersData;
import com.galrevio.supermarket.model.network.ApiService;
import com.galrevio.supermarket.model.storage.SharedPreferenceManager;
import com.galrevio.supermarket.model.storage.room.cart.CartRoom;
import com.galrevio.supermarket.model.storage.room.cart.CartViewModel;
import com.galrevio.supermarket.ui.main.RatingAndCommentsActivity;
import com.galrevio.supermarket.utils.NetworkHelper;
import com.bumptech.glide.Glide;
import com.fuzzproductions.ratingbar.RatingBar;

import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SliderAdapter extends RecyclerView.Adapter<SliderAdapter.SliderViewHolder> {

    /**
     * Held by reference, not copied: favourite toggles change these objects in place. getItemCount
     * caps how many of them are shown.
     */
    private List<StaredOffersData> productDataList;
    private CartViewModel cartViewModel;
    private ApiService apiService;

    /**
     * Set on every bind and read later by openDialog to decide whether the dialog's rating bar is
     * mirrored.
     */
    private String lang;
    private Activity activity;
    private LifecycleOwner lifecycleOwner;

    /**
     * The activity is used for inflating, Glide, toasts and starting activities. The
     * lifecycleOwner scopes the one-shot cart observers.
     */
    public SliderAdapter(List<StaredOffersData> productDataList, CartViewModel cartViewModel, Activity activity, ApiService apiService,LifecycleOwner lifecycleOwner) {
        this.productDataList = productDataList;
        this.apiService = apiService;
        this.cartViewModel = cartViewModel;
        this.activity = activity;
        this.lifecycleOwner = lifecycleOwner;

    }

    @Override
    public SliderAdapter.SliderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false leaves attaching the view to the RecyclerView, as the adapter contract
        // requires.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_offer, parent, false);
        // Replaces the layout's own root params so each item fills the parent, one offer per page.
        view.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));

        return new SliderViewHolder(view);
    }


    @Override
    public void onBindViewHolder(SliderViewHolder holder, int position) {
        // Read on every bind with "ar" as the default. A value of "ar" mirrors the rating bar.
        lang = SharedPreferenceManager.getInstance().getString("APP_LANGUAGE", "ar");
        // Each click handler captures this value at bind time. A login change is seen only after
        // the page is rebound.
        boolean isLogin = SharedPreferenceManager.getInstance().getBoolean("IS_LOGIN", false);

        final StaredOffersData data = productDataList.get(position);
        holder.productName.setText(data.getName());
        // The page shows both prices with the currency suffix whether or not the offer flag is
        // set, unlike the dialog.
        holder.priceBefore.setText(data.getPrice() + " " + activity.getString(R.string.pound));
        holder.priceAfter.setText(data.getDiscount_pric() + " " + activity.getString(R.string.pound));



        Glide.with(activity).load(data.getImage())
                .placeholder(R.drawable.logo)
                .into(holder.imgProduct);

        // A page bound to another offer than before (recycled) starts its quantity at 1 again; a
        // rebind of the same offer keeps the count.
        if (!Integer.valueOf(data.getId()).equals(holder.amount.getTag())) holder.amount.setText("1");
        // Stores the offer id so the next bind can tell a recycled page from a rebind of the same
        // offer.
        holder.amount.setTag(data.getId());
        // for increase order number ............................................
        holder.btnAdd.setOnClickListener(v -> {
            // No upper bound. The count is parsed back from the displayed text, so the text is the
            // only store of the quantity.
            int count = Integer.parseInt(holder.amount.getText().toString()) + 1;

            holder.amount.setText(String.valueOf(count));

        });
        // for reduce order number ............................................
        holder.btnRemove.setOnClickListener(v -> {
            // Quantity never drops below 1. For example, at 1 a tap gives 0, which is clamped back
            // to "1".
            int count = Integer.parseInt(holder.amount.getText().toString()) - 1;
            if (count < 1) {
                holder.amount.setText("1");

            } else {

                holder.amount.setText(String.valueOf(count));

            }
        });

        if (isLogin) {
            // The flag is compared as the string "1". Any other value, such as "0", counts as not
            // favourite.
            if (data.getFavourite().equals("1"))
                holder.btnFavourite.setImageResource(R.drawable.ic_favorite_red);
            else
                holder.btnFavourite.setImageResource(R.drawable.ic_favorite_border);
        } else
            holder.btnFavourite.setImageResource(R.drawable.ic_favorite_border);


        // The icon and toast change first, then the request is sent, then the local flag flips.
        // Both branches send the same request with only the item and user ids.
        holder.btnFavourite.setOnClickListener(v -> {
            if (isLogin) {
                if (NetworkHelper.isNetworkAvailable(activity.getApplicationContext())) {
                    if (data.getFavourite().equals("1")) {
                        holder.btnFavourite.setImageResource(R.drawable.ic_favorite_border);
                        Toast.makeText(activity, R.string.removed_from_fav, Toast.LENGTH_SHORT).show();
                        setFavouriteCall(String.valueOf(data.getId()));
                        data.setFavourite("0");

                    } else {
                        holder.btnFavourite.setImageResource(R.drawable.ic_favorite_red);
                        Toast.makeText(activity, R.string.added_to_favourite, Toast.LENGTH_SHORT).show();
                        setFavouriteCall(String.valueOf(data.getId()));

                        data.setFavourite("1");
                    }
                    // Rebinds every page so icons reread the updated flags. Quantities survive
                    // because the tag still matches the offer id.
                    notifyDataSetChanged();
                } else {
                    Toast.makeText(activity, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                }


            } else
                Toast.makeText(activity, R.string.login_first, Toast.LENGTH_SHORT).show();


        });

        // A 180-degree rotation mirrors the stars for the right-to-left layout. Other languages
        // leave the rotation unchanged.
        if (lang.equals("ar")) {
            holder.ratingBar.setRotation(180);
        }
        // Float.parseFloat throws on a null or non-numeric total_rate, so binding depends on the
        // server sending a number.
        holder.ratingBar.setRating(Float.parseFloat(data.getTotal_rate()));
        // to cart.............................................................................


        holder.btnCart.setOnClickListener(v -> {

            Log.d("TES", "Add To Cart");


            String productPrice;
            // The discounted price is stored only when the offer flag is "1". Otherwise the
            // regular price is stored.
            if (data.getOffer().equals("1")) {
                productPrice = data.getDiscount_pric();

            } else {
                productPrice = data.getPrice();
            }


            // The quantity is read from the stepper text at the moment of the tap, not at bind
            // time.
            CartRoom cartItem = new CartRoom(
                    data.getId(),
                    data.getCategory_id(),
                    data.getName(),
                    productPrice,
                    data.getImage(),
                    holder.amount.getText().toString()
            );




            // Used as a one-shot read: the observer below removes itself after its first callback.
            LiveData<List<CartRoom>> allCarts = cartViewModel.getAllCarts();

            //Observing cart items........
            allCarts.observe(lifecycleOwner, cartRooms -> {
                // found and foundedItemInTheCart are set together, so foundedItemInTheCart is
                // non-null whenever found is true.
                boolean found = false;
                CartRoom foundedItemInTheCart = null;

                // checking if the new cartItem already exists in the room cart
                if (cartRooms != null)
                    for (int i = 0; i < cartRooms.size(); i++) {
                        // The first row with the same product id wins. A null list is treated like
                        // an empty cart.
                        if (cartRooms.get(i).getProductId() == cartItem.getProductId()) {
                            found = true;
                            foundedItemInTheCart = cartRooms.get(i);
                            break;
                        }
                    }
                if (found) {
                    // adding the cartItem amount to the old one && updating existing row
                    int toUpdate = Integer.parseInt(cartItem.getProductAmount()) + Integer.parseInt(foundedItemInTheCart.getProductAmount());
                    String item = Integer.toString(toUpdate);
                    cartViewModel.update(item, cartItem.getProductId());
                    Toast.makeText(activity, R.string.updated_cart, Toast.LENGTH_SHORT).show();
                } else {
                    //if not found , we will insert it to the room database
                    cartViewModel.insert(cartItem);
                    Toast.makeText(activity, R.string.added_to_cart, Toast.LENGTH_SHORT).show();
                }
                // Without this, the emission caused by the update or insert above would run this
                // block again and add the quantity a second time.
                allCarts.removeObservers(lifecycleOwner);
            });
        });

        // for open details dialog.................................................................................................
        holder.imgProduct.setOnClickListener(v -> openDialog(holder, data, isLogin));
        holder.productName.setOnClickListener(v -> openDialog(holder, data, isLogin));
    }

    /**
     * Builds a new dialog on every call. The holder supplies the starting quantity, and data is
     * the same object shown on the page.
     */
    public void openDialog(SliderViewHolder holder, StaredOffersData data, boolean isLogin) {
        final Dialog addToCartDialog = new Dialog(activity);
        addToCartDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own shape show. requireNonNull fails
        // fast if the dialog has no window.
        Objects.requireNonNull(addToCartDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        // Back presses and outside touches do not dismiss the dialog. Only btnCancel closes it.
        addToCartDialog.setCancelable(false);
        addToCartDialog.setContentView(R.layout.dialog_add_to_cart);

        Window window = addToCartDialog.getWindow();
        // Stretches the window to full screen, overriding the default dialog size.
        window.setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);

        AppCompatImageView btnCancel = addToCartDialog.findViewById(R.id.dialog_cart_btn_cancel);
        AppCompatImageView btnFavourite = addToCartDialog.findViewById(R.id.dialog_cart_btn_favourite);
        AppCompatImageView btnAdd = addToCartDialog.findViewById(R.id.dialog_cart_tv_btn_add);
        AppCompatImageView btnReduce = addToCartDialog.findViewById(R.id.dialog_cart_btn_reduce);
        AppCompatImageView imgProduct = addToCartDialog.findViewById(R.id.dialog_cart_product_image);

        AppCompatTextView productName = addToCartDialog.findViewById(R.id.dialog_cart_tv_product_name);
        AppCompatTextView priceBefore = addToCartDialog.findViewById(R.id.dialog_cart_tv_price_before);
        AppCompatTextView priceAfter = addToCartDialog.findViewById(R.id.dialog_cart_tv_price_after);
        AppCompatTextView amount = addToCartDialog.findViewById(R.id.dialog_cart_tv_order_number);
        AppCompatTextView btnShowAllRates = addToCartDialog.findViewById(R.id.dialog_cart_btn_show_all_rates);
        AppCompatTextView description = addToCartDialog.findViewById(R.id.dialog_cart_tv_description);
        ConstraintLayout descriptionLayout = addToCartDialog.findViewById(R.id.dialog_cart_layout_description);
        View priceBeforeLine = addToCartDialog.findViewById(R.id.dialog_cart_view_price_before);

        RatingBar ratingBar = addToCartDialog.findViewById(R.id.dialog_cart_ratingbar);
        LinearLayoutCompat btnAddToCart = addToCartDialog.findViewById(R.id.dialog_cart_btn_add_to_cart);

        // Starts from the page's current count. Changes made in the dialog are not copied back to
        // the page.
        amount.setText(holder.amount.getText());
        if (isLogin) {
            if (data.getFavourite().equals("1"))
                btnFavourite.setImageResource(R.drawable.ic_favorite_red);
            else
                btnFavourite.setImageResource(R.drawable.ic_favorite_border);
        } else
            btnFavourite.setImageResource(R.drawable.ic_favorite_border);

        // Same toggle as on the page. Because data is shared, notifyDataSetChanged also refreshes
        // the page's icon behind the dialog.
        btnFavourite.setOnClickListener(v -> {
            if (isLogin) {
                if (NetworkHelper.isNetworkAvailable(activity.getApplicationContext())) {
                    if (data.getFavourite().equals("1")) {
                        btnFavourite.setImageResource(R.drawable.ic_favorite_border);
                        Toast.makeText(activity, R.string.removed_from_fav, Toast.LENGTH_SHORT).show();
                        setFavouriteCall(String.valueOf(data.getId()));
                        data.setFavourite("0");

                    } else {
                        btnFavourite.setImageResource(R.drawable.ic_favorite_red);
                        Toast.makeText(activity, R.string.added_to_favourite, Toast.LENGTH_SHORT).show();
                        setFavouriteCall(String.valueOf(data.getId()));

                        data.setFavourite("1");
                    }
                    notifyDataSetChanged();
                } else {
                    Toast.makeText(activity, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                }


            } else
                Toast.makeText(activity, R.string.login_first, Toast.LENGTH_SHORT).show();


        });

        btnCancel.setOnClickListener(v -> addToCartDialog.dismiss());

        btnShowAllRates.setOnClickListener(v -> {
            Intent intent = new Intent(activity, RatingAndCommentsActivity.class);
            // The product id is sent as a String extra, converted from the numeric id.
            intent.putExtra("EXTRA_PRODUCT_ID", String.valueOf(data.getId()));
            activity.startActivity(intent);
            // Must run right after startActivity to apply the slide transition to that launch.
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        });

        //insert to cart
        btnAddToCart.setOnClickListener(v -> {


            // Same price rule as the page's cart button: the discount price only when the offer
            // flag is "1".
            String productPrice;

            if (data.getOffer().equals("1")) {
                productPrice = data.getDiscount_pric();
            } else {
                productPrice = data.getPrice();
            }


            CartRoom cartItem = new CartRoom(
                    data.getId(),
                    data.getCategory_id(),
                    data.getName(),
                    productPrice,
                    data.getImage(),
                    amount.getText().toString()
            );




            // Same one-shot read-then-merge as the page's cart button, but the quantity comes from
            // the dialog's own counter.
            LiveData<List<CartRoom>> allCarts = cartViewModel.getAllCarts();

            //Observing cart items........
            allCarts.observe(lifecycleOwner, cartRooms -> {
                boolean found = false;
                CartRoom foundedItemInTheCart = null;

                // checking if the new cartItem already exists in the room cart
                if (cartRooms != null)
                    for (int i = 0; i < cartRooms.size(); i++) {
                        if (cartRooms.get(i).getProductId() == cartItem.getProductId()) {
                            found = true;
                            foundedItemInTheCart = cartRooms.get(i);
                            break;
                        }
                    }
                if (found) {
                    // adding the cartItem amount to the old one && updating existing row
                    int toUpdate = Integer.parseInt(cartItem.getProductAmount()) + Integer.parseInt(foundedItemInTheCart.getProductAmount());
                    String item = Integer.toString(toUpdate);
                    cartViewModel.update(item, cartItem.getProductId());
                    Toast.makeText(activity, R.string.updated_cart, Toast.LENGTH_SHORT).show();
                } else {
                    //if not found , we will insert it to the room database
                    cartViewModel.insert(cartItem);
                    Toast.makeText(activity, R.string.added_to_cart, Toast.LENGTH_SHORT).show();
                }
                // Detaches at once so the database change made above cannot re-trigger the merge.
                allCarts.removeObservers(lifecycleOwner);
            });
        });





        // for increase order number ............................................
        btnAdd.setOnClickListener(v -> {
            int count = Integer.parseInt(amount.getText().toString()) + 1;

            amount.setText(String.valueOf(count));

        });
        // for reduce order number ............................................
        btnReduce.setOnClickListener(v -> {
            int count = Integer.parseInt(amount.getText().toString()) - 1;
            if (count < 1) {
                amount.setText("1");

            } else {

                amount.setText(String.valueOf(count));

            }
        });


        Glide.with(activity).load(data.getImage())
                .placeholder(R.drawable.logo)
                .into(imgProduct);

        productName.setText(data.getName());
        // Only null hides the section. An empty description still shows an empty section.
        if (data.getDescription() != null) {
            descriptionLayout.setVisibility(View.VISIBLE);
            description.setText(data.getDescription());
        } else
            descriptionLayout.setVisibility(View.GONE);

        // On offer, the crossed-out regular price and the discount price are both shown. Otherwise
        // only the regular price appears, in the priceAfter slot. No currency suffix is added
        // here.
        if (data.getOffer().equals("1")) {
            priceBeforeLine.setVisibility(View.VISIBLE);
            priceBefore.setVisibility(View.VISIBLE);
            priceAfter.setVisibility(View.VISIBLE);
            priceBefore.setText(data.getPrice());
            priceAfter.setText(data.getDiscount_pric());
        } else {
            priceBeforeLine.setVisibility(View.GONE);
            priceBefore.setVisibility(View.GONE);
            priceAfter.setVisibility(View.VISIBLE);
            priceAfter.setText(data.getPrice());

        }

        // Uses lang from the most recent bind of any page, not necessarily this offer's bind.
        if (lang.equals("ar")) {
            ratingBar.setRotation(180);
        }
        ratingBar.setRating(Float.parseFloat(data.getTotal_rate()));

        // Shown only after every view is filled, so the dialog never appears half-populated.
        addToCartDialog.show();
    }


    @Override
    public int getItemCount() {
        // Shows at most eight pages. For example, a list of 12 offers yields 8 pages, and a list
        // of 5 yields 5.
        return Math.min(productDataList.size(), 8);
    }

    /**
     * Sends the request asynchronously. Retrofit on Android runs the callbacks on the main thread,
     * so the toasts there can run directly.
     */
    private void setFavouriteCall(String itemId) {
        if (NetworkHelper.isNetworkAvailable(activity.getApplicationContext())) {
            // The user id comes from preferences and falls back to an empty string.
            Call<SetFavourite> favouriteCall = apiService.setFavourite(itemId, SharedPreferenceManager.getInstance().getString("USER_ID", ""));

            favouriteCall.enqueue(new Callback<SetFavourite>() {
                @Override
                public void onResponse(Call<SetFavourite> call, Response<SetFavourite> response) {
                    SetFavourite setFavourite = response.body();
                    // Only status 2 produces a message. The icon and flag set before the call are
                    // not changed here.
                    if (setFavourite != null && setFavourite.getStatus() == 2)
                        Toast.makeText(activity, activity.getString(R.string.can_not_add_to_fav), Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onFailure(Call<SetFavourite> call, Throwable t) {
                    // A network or conversion failure is logged and a generic retry toast is
                    // shown.
                    Log.d("jdoe", "fail: " + t.getMessage());
                    Toast.makeText(activity, activity.getString(R.string.error_happen_try_again), Toast.LENGTH_SHORT).show();

                }
            });
        } else {
            Toast.makeText(activity, activity.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Caches the views of one item_offer page so each bind avoids repeated findViewById lookups.
     */
    static class SliderViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView imgProduct;
        private AppCompatImageView btnFavourite;
        private AppCompatImageView btnCart;
        private AppCompatImageView btnAdd;
        private AppCompatImageView btnRemove;
        private RatingBar ratingBar;
        private AppCompatTextView productName;
        private AppCompatTextView priceBefore;
        private AppCompatTextView priceAfter;
        /**
         * The text holds the chosen quantity and the tag holds the id of the offer it belongs to.
         */
        private AppCompatTextView amount;

        SliderViewHolder(View itemView) {
            super(itemView);

            imgProduct = itemView.findViewById(R.id.item_offer_img_product);
            btnFavourite = itemView.findViewById(R.id.item_offer_img_favourite);
            btnCart = itemView.findViewById(R.id.item_offer_btn_cart);
            btnAdd = itemView.findViewById(R.id.item_offer_btn_increase_order);
            btnRemove = itemView.findViewById(R.id.item_offer_btn_reduce_orders);
            ratingBar = itemView.findViewById(R.id.item_offer_rating_bar);
            productName = itemView.findViewById(R.id.item_offer_tv_name);
            priceBefore = itemView.findViewById(R.id.item_offer_tv_price_before);
            priceAfter = itemView.findViewById(R.id.item_offer_tv_price_after);
            amount = itemView.findViewById(R.id.item_offer_tv_number_of_orders);


        }


    }
}
