/*
 * Shows the user's favourite products, each with its price (or old and discounted price on an
 * offer), a rating, a local quantity counter and buttons to unfavourite or add to the Room cart.
 * Tapping the image or the name opens a full-screen dialog for the same product, with its own
 * counter, favourite toggle, ratings link and add-to-cart. Favourite changes go to the server
 * through setFavouriteCall, whose reply has the listener reload the list. Cart additions read the
 * current cart once through a LiveData observer, then merge into an existing entry or insert a new
 * one. The lang field is filled while binding and read by openDialog, so openDialog relies on a
 * row having been bound first.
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

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.galrevio.supermarket.R;
import com.galrevio.supermarket.model.db.favourite.get.GetFavouriteData;
import com.galrevio.supermarket.model.db.favourite.set.SetFavourite;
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

public class FavouriteAdapter extends RecyclerView.Adapter<FavouriteAdapter.FavouriteViewHolder> {
    private Activity activity;
    private List<GetFavouriteData> mFavouriteList;
    private OnFavClickListener listener;
    private CartViewModel cartViewModel;
    private ApiService apiService;
    private LifecycleOwner lifecycleOwner;
    /**
     * Set from the stored app language on each bind and read again by openDialog; "ar" rotates
     * both the row's and the dialog's rating bars.
     */
    private String lang;

    /**
     * The list is kept by reference and must be non-null, since getItemCount reads its size
     * without a check. lifecycleOwner scopes the one-shot cart observers.
     */
    public FavouriteAdapter(Activity activity, List<GetFavouriteData> mFavouriteList, CartViewModel cartViewModel, ApiService apiService, OnFavClickListener listener, LifecycleOwner lifecycleOwner) {
        this.activity = activity;
        this.mFavouriteList = mFavouriteList;
        this.apiService = apiService;
        this.cartViewModel = cartViewModel;
        this.listener = listener;
        this.lifecycleOwner = lifecycleOwner;
    }

    @NonNull
    @Override
    public FavouriteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_favourite, parent, false);
        return new FavouriteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final FavouriteViewHolder holder, final int position) {
        // Read on every bind, so a change of language or login shows at the next redraw. This
        // row's clicks use the user_login value captured at bind time.
        lang = SharedPreferenceManager.getInstance().getString("APP_LANGUAGE", "");
        boolean user_login = SharedPreferenceManager.getInstance().getBoolean("IS_LOGIN", false);
        if (mFavouriteList != null) {
            final GetFavouriteData current = mFavouriteList.get(position);
            holder.name.setText(current.getName());
            // getOffer must be non-null, since equals is called on it. "1" shows the old price
            // with its line and the discount price; any other value hides the old price and shows
            // the regular price.
            if (current.getOffer().equals("1")) {
                holder.view.setVisibility(View.VISIBLE);
                holder.oldPrice.setVisibility(View.VISIBLE);
                holder.price.setVisibility(View.VISIBLE);
                holder.oldPrice.setText(current.getPrice() + " " + activity.getString(R.string.pound));
                holder.price.setText(current.getDiscount_pric() + " " + activity.getString(R.string.pound));
            } else {
                holder.view.setVisibility(View.GONE);
                holder.oldPrice.setVisibility(View.GONE);
                holder.price.setVisibility(View.VISIBLE);
                holder.price.setText(current.getPrice() + " " + activity.getString(R.string.pound));
            }
            // The logo drawable shows while the product image loads.
            Glide.with(activity).load(current.getImage()).placeholder(R.drawable.logo).into(holder.imgProduct);

            // A row bound to another product than before (a recycled row) starts its counter at 1
            // again; a rebind of the same product keeps the count.
            if (!Integer.valueOf(current.getId()).equals(holder.amount.getTag())) holder.amount.setText("1");
            // The tag records which product id the counter belongs to, for the check above. E.g. a
            // row counting 4 for product 7 keeps 4 when rebound to 7 and resets to "1" when
            // rebound to 9.
            holder.amount.setTag(current.getId());
            // The row counter changes only the shown text; the amount is read from it when adding
            // to the cart or opening the dialog.
            holder.btnAdd.setOnClickListener(view -> {
                int new_number = Integer.parseInt(holder.amount.getText().toString()) + 1;
                holder.amount.setText(String.valueOf(new_number));
            });
            // Floors at 1, so pressing minus at "1" leaves "1".
            holder.btnRemove.setOnClickListener(view -> {
                int new_number = Integer.parseInt(holder.amount.getText().toString()) - 1;
                if (new_number < 1) {
                    holder.amount.setText("1");
                } else {
                    holder.amount.setText(String.valueOf(new_number));
                }
            });
            if (lang.equals("ar")) {
                holder.ratingBar.setRotation(180);
            }
            // Float.parseFloat throws NumberFormatException on text that isn't a number and
            // NullPointerException on null.
            holder.ratingBar.setRating(Float.parseFloat(current.getTotal_rate()));
            holder.btnFavourite.setOnClickListener(view -> {
                // This check only decides which toast shows; setFavouriteCall checks the network
                // again before sending.
                boolean isNetworkAvailable = NetworkHelper.isNetworkAvailable(activity.getApplicationContext());
                if (isNetworkAvailable) {
                    // The removal toast shows at once; the listener reloads the list once the
                    // server has replied (see setFavouriteCall).
                    Toast.makeText(activity, R.string.removed_from_fav, Toast.LENGTH_SHORT).show();
                    setFavouriteCall(String.valueOf(current.getId()));
                    // Redraws from the current mFavouriteList, which this click does not change.
                    notifyDataSetChanged();
                } else {
                    Toast.makeText(activity, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                }
            });

            holder.btnAddToCart.setOnClickListener(view -> {
                Log.d("TES", "Add To Cart");

                // The cart stores the price paid: the discount price when the offer is "1",
                // otherwise the regular price.
                String price = current.getOffer().equals("1")? current.getDiscount_pric() : current.getPrice();
                // The amount is taken from the row counter's text at the moment of the click.
                CartRoom cartRoom = new CartRoom(current.getId(), current.getCategory_id(), current.getName(), price, current.getImage(), holder.amount.getText().toString());
                LiveData<List<CartRoom>> allCarts = cartViewModel.getAllCarts();
                // Read the cart once: add to an existing entry's amount or insert a new one, then stop observing.
                allCarts.observe(lifecycleOwner, new Observer<List<CartRoom>>() {
                    @Override
                    public void onChanged(List<CartRoom> cartRooms) {
                        CartRoom currentCart = null;
                        boolean isProductFounded = false;
                        if (cartRooms != null) {
                            for (int i = 0; i < cartRooms.size(); i++) {
                                // Products match by id, and the first match wins.
                                if (cartRooms.get(i).getProductId() == cartRoom.getProductId()) {
                                    currentCart = cartRooms.get(i);
                                    isProductFounded = true;
                                    break;
                                }
                            }
                        }
                        if (isProductFounded) {
                            // Example: a row counter of "3" and an existing amount of "2" give 5,
                            // written to the existing entry.
                            int newAmount = Integer.parseInt(cartRoom.getProductAmount()) + Integer.parseInt(currentCart.getProductAmount());
                            cartViewModel.update(Integer.toString(newAmount), cartRoom.getProductId());
                            Toast.makeText(activity, R.string.updated_cart, Toast.LENGTH_SHORT).show();
                        } else {
                            cartViewModel.insert(cartRoom);
                            Toast.makeText(activity, R.string.added_to_cart, Toast.LENGTH_SHORT).show();
                        }
                        // Without this, the update or insert just made would change the cart, run
                        // onChanged again and add the amount a second time. The call removes every
                        // observer this owner has on allCarts.
                        allCarts.removeObservers(lifecycleOwner);
                    }
                });
            });
            // The image and the name open the same dialog for this row's product.
            holder.imgProduct.setOnClickListener(view -> {
                openDialog(holder, current, user_login);
            });

            holder.name.setOnClickListener(view -> {
                openDialog(holder, current,user_login);
            });
        }
    }

    /**
     * Builds a full-screen dialog for one favourite item. Its counter starts from the row's
     * counter and afterwards changes only the dialog's text, never the row's. setCancelable(false)
     * stops back presses and outside taps from closing it, so only the cancel button dismisses it.
     */
    public void openDialog(@NonNull final FavouriteViewHolder holder,GetFavouriteData item,boolean user_login)
    {
        final Dialog dialog = new Dialog(activity);
        // Android requires window features to be requested before setContentView and throws
        // otherwise.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(false);
        // Must come before the findViewById calls below, which would otherwise find no views.
        dialog.setContentView(R.layout.dialog_add_to_cart);
        // The transparent background set above lets only the layout's own background show across
        // the full-screen window.
        Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        final AppCompatImageView cancel = dialog.findViewById(R.id.dialog_cart_btn_cancel);
        final AppCompatImageView favourite = dialog.findViewById(R.id.dialog_cart_btn_favourite);
        final AppCompatImageView btnAdd = dialog.findViewById(R.id.dialog_cart_tv_btn_add);
        final AppCompatImageView btnReduce = dialog.findViewById(R.id.dialog_cart_btn_reduce);
        final AppCompatImageView productImage = dialog.findViewById(R.id.dialog_cart_product_image);
        final AppCompatTextView name = dialog.findViewById(R.id.dialog_cart_tv_product_name);
        final AppCompatTextView price_before = dialog.findViewById(R.id.dialog_cart_tv_price_before);
        final AppCompatTextView price_after = dialog.findViewById(R.id.dialog_cart_tv_price_after);
        final AppCompatTextView number_of_products = dialog.findViewById(R.id.dialog_cart_tv_order_number);
        final AppCompatTextView productAllRates = dialog.findViewById(R.id.dialog_cart_btn_show_all_rates);
        final AppCompatTextView description = dialog.findViewById(R.id.dialog_cart_tv_description);
        final ConstraintLayout descriptionLayout = dialog.findViewById(R.id.dialog_cart_layout_description);
        final View priceBeforeLine = dialog.findViewById(R.id.dialog_cart_view_price_before);
        final RatingBar ratingBar = dialog.findViewById(R.id.dialog_cart_ratingbar);
        final LinearLayoutCompat btnAddToCart = dialog.findViewById(R.id.dialog_cart_btn_add_to_cart);

        // The row's current count, e.g. "4", becomes the dialog's starting count.
        number_of_products.setText(holder.amount.getText());
        // The red heart needs both a login and a favourite flag of 1; logged-out users always see
        // the empty heart.
        if (user_login) {
            if (item.getFavourite() == 1) {
                favourite.setImageResource(R.drawable.ic_favorite_red);
            } else {
                favourite.setImageResource(R.drawable.ic_favorite_border);
            }
        } else {
            favourite.setImageResource(R.drawable.ic_favorite_border);
        }
        // The icon, toast and the item's local flag flip before the server answers. The same
        // request is sent for both adding and removing.
        favourite.setOnClickListener(view -> {
            if (user_login) {
                boolean isNetworkAvailable = NetworkHelper.isNetworkAvailable(activity.getApplicationContext());
                if (isNetworkAvailable) {
                    if (item.getFavourite() == 1) {
                        favourite.setImageResource(R.drawable.ic_favorite_border);
                        Toast.makeText(activity, R.string.removed_from_fav, Toast.LENGTH_SHORT).show();
                        setFavouriteCall(String.valueOf(item.getId()));
                        item.setFavourite(0);
                    } else {
                        favourite.setImageResource(R.drawable.ic_favorite_red);
                        Toast.makeText(activity, R.string.added_to_favourite, Toast.LENGTH_SHORT).show();
                        setFavouriteCall(String.valueOf(item.getId()));
                        item.setFavourite(1);
                    }
                    // item is the same object as the list entry, so its new flag is what the next
                    // dialog opened for that product reads.
                    notifyDataSetChanged();
                } else {
                    Toast.makeText(activity, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(activity, R.string.login_first, Toast.LENGTH_SHORT).show();
            }
        });
        cancel.setOnClickListener(view -> dialog.dismiss());
        // Opens the ratings screen with the product id as a string extra.
        // overridePendingTransition must follow startActivity directly for the slide animation to
        // apply to it.
        productAllRates.setOnClickListener(view -> {
            Intent intent = new Intent(activity, RatingAndCommentsActivity.class);
            intent.putExtra("EXTRA_PRODUCT_ID", String.valueOf(item.getId()));
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        });
        // Same one-shot merge as the row's cart button, but the amount comes from the dialog
        // counter.
        btnAddToCart.setOnClickListener(view -> {
            String price = item.getOffer().equals("1")? item.getDiscount_pric() : item.getPrice();
            CartRoom cartRoom = new CartRoom(item.getId(),item.getCategory_id(),item.getName(), price, item.getImage(),number_of_products.getText().toString());
            LiveData<List<CartRoom>> allCarts = cartViewModel.getAllCarts();
            // Read the cart once: add to an existing entry's amount or insert a new one, then stop observing.
            allCarts.observe(lifecycleOwner, new Observer<List<CartRoom>>() {
                @Override
                public void onChanged(List<CartRoom> cartRooms) {
                    CartRoom currentCart = null;
                    boolean founded = false;
                    if (cartRooms != null) {
                        for (int i = 0; i < cartRooms.size(); i++) {
                            if (cartRooms.get(i).getProductId() == cartRoom.getProductId()) {
                                currentCart = cartRooms.get(i);
                                founded = true;
                                break;
                            }
                        }
                    }
                    if (founded) {
                        int newAmount = Integer.parseInt(cartRoom.getProductAmount()) + Integer.parseInt(currentCart.getProductAmount());
                        cartViewModel.update(Integer.toString(newAmount), cartRoom.getProductId());
                        Toast.makeText(activity, R.string.updated_cart, Toast.LENGTH_SHORT).show();
                    } else {
                        cartViewModel.insert(cartRoom);
                        Toast.makeText(activity, R.string.added_to_cart, Toast.LENGTH_SHORT).show();
                    }
                    // Stops observing once merged, as the row's cart button does, so the write
                    // made here cannot trigger a second merge.
                    allCarts.removeObservers(lifecycleOwner);
                }
            });
        });

        btnAdd.setOnClickListener(view -> {
            int counter = Integer.parseInt(number_of_products.getText().toString());
            counter++;
            number_of_products.setText(String.valueOf(counter));
        });
        // Floors the dialog counter at 1; from "1", minus leaves "1".
        btnReduce.setOnClickListener(view -> {
            int counter = Integer.parseInt(number_of_products.getText().toString());
            counter--;
            if (counter < 1) {
                counter = 1;
                number_of_products.setText(String.valueOf(counter));
            } else {
                number_of_products.setText(String.valueOf(counter));
            }
        });

        Glide.with(activity).load(item.getImage()).placeholder(R.drawable.logo).into(productImage);

        name.setText(item.getName());
        // A null description hides the whole description block; an empty string still shows it.
        if (item.getDescription() != null) {
            descriptionLayout.setVisibility(View.VISIBLE);
            description.setText(item.getDescription());
        } else {
            descriptionLayout.setVisibility(View.GONE);
        }
        // Offer "1" shows the old price with its line and the discount price; otherwise the after
        // slot holds the regular price.
        if ((item.getOffer()).equals("1")) {
            priceBeforeLine.setVisibility(View.VISIBLE);
            price_before.setVisibility(View.VISIBLE);
            price_after.setVisibility(View.VISIBLE);
            price_before.setText(item.getPrice());
            price_after.setText(item.getDiscount_pric());
        } else {
            priceBeforeLine.setVisibility(View.GONE);
            price_before.setVisibility(View.GONE);
            price_after.setVisibility(View.VISIBLE);
            price_after.setText(item.getPrice());
        }
        // Uses the lang value stored by the most recent bind.
        if (lang.equals("ar")) {
            ratingBar.setRotation(180);
        }
        ratingBar.setRating(Float.parseFloat(item.getTotal_rate()));
        // Shown only after every view is filled and every listener is set.
        dialog.show();

    }

    @Override
    public int getItemCount() {
        return mFavouriteList.size();
    }

    /**
     * Caches the row's views; the amount view's tag holds the id of the product its counter
     * belongs to.
     */
    static class FavouriteViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView name;
        private AppCompatTextView price;
        private AppCompatTextView amount;
        private AppCompatTextView oldPrice;
        private View view;
        private AppCompatImageView btnFavourite;
        private AppCompatImageView imgProduct;
        private AppCompatImageView btnAdd;
        private AppCompatImageView btnRemove;
        private AppCompatImageView btnAddToCart;
        private RatingBar ratingBar;

        private FavouriteViewHolder(final View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.item_fav_tv_name);
            price = itemView.findViewById(R.id.item_fav_tv_price_after);
            oldPrice = itemView.findViewById(R.id.item_fav_tv_price_before);
            view = itemView.findViewById(R.id.item_fav_view_price_before);
            btnFavourite = itemView.findViewById(R.id.item_fav_img_favourite);
            imgProduct = itemView.findViewById(R.id.item_fav_img_product);
            btnAdd = itemView.findViewById(R.id.item_fav_btn_increase_order);
            btnRemove = itemView.findViewById(R.id.item_fav_btn_reduce_orders);
            amount = itemView.findViewById(R.id.item_fav_tv_number_of_orders);
            btnAddToCart = itemView.findViewById(R.id.item_fav_btn_cart);
            ratingBar = itemView.findViewById(R.id.item_fav_rating_bar);
        }

    }

    /**
     * Sends one favourite request for the stored user id; the server is assumed to toggle it,
     * since both add and remove call this. Its reply has the listener reload the list.
     */
    private void setFavouriteCall(String productId) {
        // With no network nothing is sent and a toast shows instead; the listener isn't called.
        boolean isNetworkAvailable = NetworkHelper.isNetworkAvailable(activity.getApplicationContext());
        if (isNetworkAvailable) {
            // Falls back to an empty string when no USER_ID is stored, and that value is sent as
            // it is.
            String userId =  SharedPreferenceManager.getInstance().getString("USER_ID", "");
            Call<SetFavourite> setFavouriteCall = apiService.setFavourite(productId, userId);
            setFavouriteCall.enqueue(new Callback<SetFavourite>() {
                @Override
                public void onResponse(@NonNull Call<SetFavourite> call, @NonNull Response<SetFavourite> response) {
                    // Runs for every HTTP reply, error codes included, before the body is read.
                    // Retrofit gives error replies a null body, which skips the status check
                    // below.
                    listener.onChanged();
                    SetFavourite setFavourite = response.body();
                    if (setFavourite != null) {
                        int status = setFavourite.getStatus();
                        // Only status 2 shows a message (cannot add to favourites); every other
                        // status passes silently.
                        switch (status) {
                            case 2:
                                Toast.makeText(activity, activity.getString(R.string.can_not_add_to_fav), Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<SetFavourite> call, @NonNull Throwable t) {
                    // Covers calls that got no usable reply, e.g. a lost connection or a body that
                    // couldn't be read; the list is not reloaded.
                    Log.d("FavTag", "fail: " + t.getMessage());
                    Toast.makeText(activity, activity.getString(R.string.error_happen_try_again), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(activity, activity.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }
}
