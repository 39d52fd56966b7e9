/*
 * Shows product rows in a RecyclerView, each with name, prices, image, star rating, a local
 * quantity counter, a favourite toggle and an add-to-cart button; tapping the image or name opens
 * a full-screen dialog with the same controls plus the description and a link to the product's
 * ratings. Favourite taps flip the item's flag in the shared list, call the API through
 * setFavouriteCall and rebind every row. Add-to-cart builds a CartRoom and observes the cart
 * LiveData once, adding to an existing entry for the same product or inserting a new one. The
 * dialog reads lang, which only onBindViewHolder sets.
 */
package com.galrevio.supermarket.ui.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.galrevio.supermarket.R;
import com.galrevio.supermarket.model.db.favourite.set.SetFavourite;
import com.galrevio.supermarket.model.db.products.ProductData;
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

/**
 * The row layout is item_offer; each bind reads login state and language from
 * SharedPreferenceManager.
 */
public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> {

    private Activity activity;
    /**
     * Read by position; favourite taps change the items in place, so the caller's list sees the
     * new flag.
     */
    private List<ProductData> productDataList;
    /**
     * Set on every bind and read later by openDialog.
     */
    private String lang;
    private ApiService apiService;

    private LifecycleOwner lifecycleOwner;
    private ViewModelStoreOwner viewModelStoreOwner;

    /**
     * Used by both add-to-cart paths; the row button replaces it with the instance from
     * viewModelStoreOwner before use.
     */
    private CartViewModel cartViewModel;


    /**
     * lang is left unset here and is first filled in by onBindViewHolder.
     */
    public ProductAdapter(Activity activity, List<ProductData> productDataList, CartViewModel cartViewModel, ApiService apiService, LifecycleOwner lifecycleOwner, ViewModelStoreOwner viewModelStoreOwner) {
        this.activity = activity;
        this.productDataList = productDataList;
        this.apiService = apiService;

        this.cartViewModel = cartViewModel;
        this.lifecycleOwner = lifecycleOwner;
        this.viewModelStoreOwner = viewModelStoreOwner;
    }


    @NonNull
    @Override
    public ProductAdapter.ProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_offer, parent, false);
        return new ProductAdapter.ProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ProductAdapter.ProductViewHolder holder, int position) {
        // Captured by the click lambdas below, so they act on the login state read at bind time
        // until the row is bound again.
        boolean isLogin = SharedPreferenceManager.getInstance().getBoolean("IS_LOGIN", false);
        lang = SharedPreferenceManager.getInstance().getString("APP_LANGUAGE", "ar");
        ProductData productData = productDataList.get(position);
        holder.productName.setText(productData.getName());

        // Offer "1" shows the strike-through view and both prices, e.g. price "20" and discount
        // "15" give "20 <pound>" over "15 <pound>"; any other value hides the old price and shows
        // the regular price in priceAfter.
        if (productData.getOffer().equals("1")) {
            holder.view.setVisibility(View.VISIBLE);
            holder.priceBefore.setVisibility(View.VISIBLE);
            holder.priceAfter.setVisibility(View.VISIBLE);

            holder.priceBefore.setText(productData.getPrice() + " " + activity.getString(R.string.pound));
            holder.priceAfter.setText(productData.getDiscount_pric() + " " + activity.getString(R.string.pound));
        } else {
            holder.view.setVisibility(View.GONE);
            holder.priceBefore.setVisibility(View.GONE);

            holder.priceAfter.setVisibility(View.VISIBLE);
            holder.priceAfter.setText(productData.getPrice() + " " + activity.getString(R.string.pound));
        }
        // The logo drawable shows while the image loads.
        Glide.with(activity).load(productData.getImage()).placeholder(R.drawable.logo).into(holder.imgProduct);

        // The row's quantity lives only in the TextView. A holder bound to another product than
        // before (recycled) starts it at 1 again; a rebind of the same product keeps the count.
        if (!Integer.valueOf(productData.getId()).equals(holder.amount.getTag())) holder.amount.setText("1");
        holder.amount.setTag(productData.getId());
        // The TextView always holds a decimal number written by this code, so it can be parsed
        // back and incremented.
        holder.btnAdd.setOnClickListener(v -> {

            int number = Integer.parseInt(holder.amount.getText().toString()) + 1;
            holder.amount.setText(String.valueOf(number));
        });
        // Clamps at 1: from 1 the result 0 is replaced by "1".
        holder.btnRemove.setOnClickListener(v -> {

            int number = Integer.parseInt(holder.amount.getText().toString()) - 1;
            if (number < 1) {
                holder.amount.setText("1");
            } else {
                holder.amount.setText(String.valueOf(number));
            }

        });

        // Logged-out users always see the empty heart, whatever the stored flag says.
        if (isLogin) {
            if (productData.getFavourite().equals("1")) {
                holder.btnFavourite.setImageResource(R.drawable.ic_favorite_red);
            } else {
                holder.btnFavourite.setImageResource(R.drawable.ic_favorite_border);
            }
        } else {
            holder.btnFavourite.setImageResource(R.drawable.ic_favorite_border);
        }

        // One API call serves both directions; only the icon, toast and new local flag ("0" or
        // "1") depend on the current state.
        holder.btnFavourite.setOnClickListener(v -> {
            if (isLogin) {
                if (NetworkHelper.isNetworkAvailable(activity.getApplicationContext())) {
                    if (productData.getFavourite().equals("1")) {
                        holder.btnFavourite.setImageResource(R.drawable.ic_favorite_border);
                        Toast.makeText(activity, R.string.removed_from_fav, Toast.LENGTH_SHORT).show();
                        setFavouriteCall(String.valueOf(productData.getId()));
                        productData.setFavourite("0");
                    } else {
                        holder.btnFavourite.setImageResource(R.drawable.ic_favorite_red);
                        Toast.makeText(activity, R.string.added_to_favourite, Toast.LENGTH_SHORT).show();
                        setFavouriteCall(String.valueOf(productData.getId()));
                        productData.setFavourite("1");
                    }
                    // Rebinds all rows so every view of this product shows the new flag;
                    // quantities survive because the amount tag still matches.
                    notifyDataSetChanged();
                } else {
                    Toast.makeText(activity, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                }
            } else {

                Toast.makeText(activity, R.string.login_first, Toast.LENGTH_SHORT).show();
            }
        });


        // Rotating 180 degrees mirrors the stars for the Arabic layout.
        if (lang.equals("ar")) {
            holder.ratingBar.setRotation(180);
        }
        // total_rate must be a numeric string, or parseFloat throws during binding.
        holder.ratingBar.setRating(Float.parseFloat(productData.getTotal_rate()));

        // The quantity added is whatever the row's counter shows at the moment of the tap.
        holder.btnCart.setOnClickListener(v -> {

            Log.d("TES", "Add To Cart");
            String price = "";

            // Offer items go into the cart at the discounted price, others at the regular price.
            if (productData.getOffer().equals("1")) {
                price = productData.getDiscount_pric();
            } else price = productData.getPrice();
            CartRoom cartRoom = new CartRoom(productData.getId(), productData.getCategory_id(), productData.getName(), price, productData.getImage(), holder.amount.getText().toString());
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.i("tag", "This'll run 300 milliseconds later");
                }
            }, 300);

            // Swaps the field for the ViewModelProvider instance scoped to viewModelStoreOwner;
            // the dialog's add-to-cart later uses whichever instance the field holds.
            cartViewModel = new ViewModelProvider(viewModelStoreOwner).get(CartViewModel.class);

            // Observing lets the merge run against the cart's current contents once the list is
            // delivered.
            final LiveData<List<CartRoom>> allCarts = cartViewModel.getAllCarts();
            // Merge with an existing cart entry for the same product, or insert a new one
            allCarts.observe(lifecycleOwner, new Observer<List<CartRoom>>() {
                @Override
                public void onChanged(List<CartRoom> cartRooms) {
                    boolean isFound = false;
                    CartRoom curCartRoom = null;
                    if (cartRooms != null) {

                        // Stops at the first entry with the same product id, so at most one entry
                        // is updated.
                        for (int i = 0; i < cartRooms.size(); i++) {
                            if (cartRooms.get(i).getProductId() == cartRoom.getProductId()) {
                                isFound = true;
                                curCartRoom = cartRooms.get(i);
                                break;
                            }
                        }
                    }
                    // Existing entry: amounts add, e.g. row counter "3" plus stored "2" is written
                    // back as "5".
                    if (isFound) {
                        int newAmount = Integer.parseInt(cartRoom.getProductAmount()) +
                                Integer.parseInt(curCartRoom.getProductAmount());


                        cartViewModel.update(Integer.toString(newAmount), cartRoom.getProductId());
                        Toast.makeText(activity, R.string.updated_cart, Toast.LENGTH_SHORT).show();
                    } else {
                        cartViewModel.insert(cartRoom);
                        Toast.makeText(activity, R.string.added_to_cart, Toast.LENGTH_SHORT).show();
                    }
                    // Detaching after the first delivery keeps the merge from running again when
                    // the update or insert changes the cart; it removes every observer
                    // lifecycleOwner has on this LiveData.
                    allCarts.removeObservers(lifecycleOwner);

                }
            });
        });


        // Both the image and the name open the same dialog for this row.
        holder.imgProduct.setOnClickListener(v -> openDialog(holder, productData, isLogin));
        holder.productName.setOnClickListener(v -> openDialog(holder, productData, isLogin));
    }

    /**
     * Builds the product dialog from the row's current state; the dialog's counter starts from the
     * row's count but its changes are not copied back to the row.
     */
    public void openDialog(@NonNull ProductAdapter.ProductViewHolder holder, ProductData productData, boolean isLogin) {

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        // Back and outside taps do not close it; only the cancel button dismisses it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_add_to_cart);

        // Stretches the window to fill the screen in both directions.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        AppCompatImageView btn_cancel = dialog.findViewById(R.id.dialog_cart_btn_cancel);
        AppCompatImageView btnFavourite = dialog.findViewById(R.id.dialog_cart_btn_favourite);

        AppCompatImageView btnAdd = dialog.findViewById(R.id.dialog_cart_tv_btn_add);
        AppCompatImageView btnOut = dialog.findViewById(R.id.dialog_cart_btn_reduce);
        AppCompatImageView productImage = dialog.findViewById(R.id.dialog_cart_product_image);
        AppCompatTextView productName = dialog.findViewById(R.id.dialog_cart_tv_product_name);
        AppCompatTextView productPriceBefore = dialog.findViewById(R.id.dialog_cart_tv_price_before);
        AppCompatTextView productPriceAfter = dialog.findViewById(R.id.dialog_cart_tv_price_after);
        AppCompatTextView productAmount = dialog.findViewById(R.id.dialog_cart_tv_order_number);
        AppCompatTextView btnShowAllPrices = dialog.findViewById(R.id.dialog_cart_btn_show_all_rates);
        AppCompatTextView productDescription = dialog.findViewById(R.id.dialog_cart_tv_description);
        ConstraintLayout layoutDescription = dialog.findViewById(R.id.dialog_cart_layout_description);
        View view = dialog.findViewById(R.id.dialog_cart_view_price_before);
        RatingBar ratingBar = dialog.findViewById(R.id.dialog_cart_ratingbar);

        LinearLayoutCompat btnAddToCart = dialog.findViewById(R.id.dialog_cart_btn_add_to_cart);

        // Starts the dialog's counter from the row's current quantity.
        productAmount.setText(holder.amount.getText());

        if (isLogin) {
            if (productData.getFavourite().equals("1")) {
                btnFavourite.setImageResource(R.drawable.ic_favorite_red);
            } else {
                btnFavourite.setImageResource(R.drawable.ic_favorite_border);
            }
        } else {
            btnFavourite.setImageResource(R.drawable.ic_favorite_border);
        }

        // Same toggle as the row's heart; notifyDataSetChanged also refreshes the row behind the
        // dialog.
        btnFavourite.setOnClickListener(v -> {
            if (isLogin) {
                if (NetworkHelper.isNetworkAvailable(activity.getApplicationContext())) {
                    if (productData.getFavourite().equals("1")) {
                        btnFavourite.setImageResource(R.drawable.ic_favorite_border);
                        Toast.makeText(activity, R.string.removed_from_fav, Toast.LENGTH_SHORT).show();
                        setFavouriteCall(String.valueOf(productData.getId()));
                        productData.setFavourite("0");
                    } else {
                        btnFavourite.setImageResource(R.drawable.ic_favorite_red);
                        Toast.makeText(activity, R.string.added_to_favourite, Toast.LENGTH_SHORT).show();
                        setFavouriteCall(String.valueOf(productData.getId()));
                        productData.setFavourite("1");
                    }
                    notifyDataSetChanged();
                } else {
                    Toast.makeText(activity, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                }
            } else {

                Toast.makeText(activity, R.string.login_first, Toast.LENGTH_SHORT).show();
            }
        });


        btn_cancel.setOnClickListener(v -> {
            dialog.dismiss();
        });

        // Opens the ratings screen for this product, passing its id as a String extra; the dialog
        // stays open underneath.
        btnShowAllPrices.setOnClickListener(v -> {
            Intent intent = new Intent(activity, RatingAndCommentsActivity.class);
            intent.putExtra("EXTRA_PRODUCT_ID", String.valueOf(productData.getId()));
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        });

        // Same merge-or-insert as the row button, but the amount comes from the dialog's counter
        // and the view model is the field as it stands.
        btnAddToCart.setOnClickListener(v -> {


            String price = "";

            if (productData.getOffer().equals("1")) {
                price = productData.getDiscount_pric();
            } else price = productData.getPrice();
            CartRoom cartRoom = new CartRoom(productData.getId(), productData.getCategory_id(), productData.getName(), price, productData.getImage(), productAmount.getText().toString());

            final LiveData<List<CartRoom>> allCarts = cartViewModel.getAllCarts();
            allCarts.observe(lifecycleOwner, new Observer<List<CartRoom>>() {
                @Override
                public void onChanged(List<CartRoom> cartRooms) {
                    boolean isFound = false;
                    CartRoom curCartRoom = null;
                    if (cartRooms != null) {

                        for (int i = 0; i < cartRooms.size(); i++) {
                            if (cartRooms.get(i).getProductId() == cartRoom.getProductId()) {
                                isFound = true;
                                curCartRoom = cartRooms.get(i);
                                break;
                            }
                        }
                    }
                    if (isFound) {
                        int newAmount = Integer.parseInt(cartRoom.getProductAmount()) +
                                Integer.parseInt(curCartRoom.getProductAmount());
                        cartViewModel.update(Integer.toString(newAmount), cartRoom.getProductId());
                        Toast.makeText(activity, R.string.updated_cart, Toast.LENGTH_SHORT).show();
                    } else {
                        cartViewModel.insert(cartRoom);
                        Toast.makeText(activity, R.string.added_to_cart, Toast.LENGTH_SHORT).show();
                    }
                    allCarts.removeObservers(lifecycleOwner);
                }
            });

        });


        // Counter text is always a decimal number written here, so parseInt can read it back.
        btnAdd.setOnClickListener(v ->
        {
            productAmount.setText(String.valueOf(Integer.parseInt(productAmount.getText().toString()) + 1));
        });

        // Clamps at 1, as the row's minus button does.
        btnOut.setOnClickListener(v -> {
            int number = Integer.parseInt(productAmount.getText().toString()) - 1;
            if (number < 1) {
                productAmount.setText("1");
            } else {
                productAmount.setText(String.valueOf(number));
            }
        });


        Glide.with(activity).load(productData.getImage()).placeholder(R.drawable.logo).into(productImage);
        productName.setText(productData.getName());
        // A null description hides the whole description section.
        if (productData.getDescription() != null) {
            layoutDescription.setVisibility(View.VISIBLE);
            productDescription.setText(productData.getDescription());
        } else {
            layoutDescription.setVisibility(View.GONE);
        }

        // Same offer rule as the row, but the dialog shows the bare amounts without the currency
        // string.
        if (productData.getOffer().equals("1")) {
            view.setVisibility(View.VISIBLE);

            productPriceBefore.setVisibility(View.VISIBLE);
            productPriceBefore.setText(productData.getPrice());

            productPriceAfter.setVisibility(View.VISIBLE);
            productPriceAfter.setText(productData.getDiscount_pric());

        } else {
            view.setVisibility(View.GONE);
            productPriceBefore.setVisibility(View.GONE);

            productPriceAfter.setVisibility(View.VISIBLE);
            productPriceAfter.setText(productData.getPrice());
        }

        // Relies on lang having been set by an earlier onBindViewHolder.
        if (lang.equals("ar")) ratingBar.setRotation(180);
        ratingBar.setRating(Float.parseFloat(productData.getTotal_rate()));


        // All views are filled and listeners set before the dialog appears.
        dialog.show();


    }


    @Override
    public int getItemCount() {
        // Always one row per item in the list passed to the constructor.
        return productDataList.size();
    }

    /**
     * Sends the favourite toggle for one product and the stored user id; results are reported only
     * through toasts, never by changing the item.
     */
    private void setFavouriteCall(String productId) {
        if (NetworkHelper.isNetworkAvailable(activity.getApplicationContext())) {
            // USER_ID falls back to an empty string when nothing is stored.
            apiService.setFavourite(productId, SharedPreferenceManager.getInstance().getString("USER_ID", "")).enqueue(new Callback<SetFavourite>() {
                @Override
                public void onResponse(Call<SetFavourite> call, Response<SetFavourite> response) {
                    SetFavourite setFavourite = response.body();
                    // Status 2 in the body gets the "cannot add" toast; other bodies and a null
                    // body are silent, and the local flag already set by the caller stays as it
                    // is.
                    if (setFavourite != null && setFavourite.getStatus() == 2) {
                        Toast.makeText(activity, activity.getString(R.string.can_not_add_to_fav), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<SetFavourite> call, Throwable t) {
                    Log.d("dev_user", "fail: " + t.getMessage());
                    Toast.makeText(activity, activity.getString(R.string.error_happen_try_again), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(activity, activity.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Holds the views of one item_offer row, found once when the row is created.
     */
    static class ProductViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView imgProduct, btnFavourite, btnCart, btnAdd, btnRemove;
        private RatingBar ratingBar;
        private AppCompatTextView productName, priceBefore, priceAfter, amount;
        private View view;

        ProductViewHolder(View v) {
            super(v);
            imgProduct = v.findViewById(R.id.item_offer_img_product);
            btnFavourite = v.findViewById(R.id.item_offer_img_favourite);
            btnCart = v.findViewById(R.id.item_offer_btn_cart);
            btnAdd = v.findViewById(R.id.item_offer_btn_increase_order);
            btnRemove = v.findViewById(R.id.item_offer_btn_reduce_orders);
            ratingBar = v.findViewById(R.id.item_offer_rating_bar);
            productName = v.findViewById(R.id.item_offer_tv_name);
            priceBefore = v.findViewById(R.id.item_offer_tv_price_before);
            priceAfter = v.findViewById(R.id.item_offer_tv_price_after);
            view = v.findViewById(R.id.item_offer_view_price_before);
            amount = v.findViewById(R.id.item_offer_tv_number_of_orders);
        }

    }


}
