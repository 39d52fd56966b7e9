/*
 * Shows the cart rows that the view model reads from local storage, and swaps between the list and
 * an empty-state layout whenever those rows change. When Continue is tapped, a saved login flag
 * decides the path: a logged-in user goes to createOrderCall, anyone else to the login screen.
 * createOrderCall builds the product list and total from the last emitted cart value, fills
 * address and contact fields from shared preferences, and posts the order through Retrofit. A
 * status of 1 clears the cart and moves to the orders screen, and a status of 0 shows a blocked
 * dialog. onCreate must create the service and view model before onCreateView uses them.
 */
package com.galrevio.supermarket.ui.main.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.galrevio.supermarket.R;
import com.galrevio.supermarket.base.ParentFragment;
import com.galrevio.supermarket.databinding.FragmentShoppingCartBinding;
import com.galrevio.supermarket.model.db.order.create.CreateOrder;
import com.galrevio.supermarket.model.db.tosend.CartToSend;
import com.galrevio.supermarket.model.db.tosend.ProductsToSend;
import com.galrevio.supermarket.model.network.ApiService;
import com.galrevio.supermarket.model.network.RetrofitClient;
import com.galrevio.supermarket.model.storage.SharedPreferenceManager;
import com.galrevio.supermarket.model.storage.room.cart.CartRoom;
import com.galrevio.supermarket.model.storage.room.cart.CartViewModel;
import com.galrevio.supermarket.ui.adapters.CartAdapter;
import com.galrevio.supermarket.ui.login.LoginActivity;
import com.galrevio.supermarket.ui.main.SendMessageActivity;
import com.galrevio.supermarket.utils.NetworkHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShoppingCartFragment extends ParentFragment {
    /**
     * Read with getValue() when the order is built, so it holds whatever the cart LiveData last
     * emitted; requireNonNull throws if nothing has been emitted yet.
     */
    private LiveData<List<CartRoom>> cartToSendRoomList;
    private FragmentShoppingCartBinding mBinding;
    private CartAdapter adapter;
    private ApiService apiService;
    private CartViewModel mCartViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per fragment instance and reused for every order attempt, including retries.
        apiService = RetrofitClient.getClient().create(ApiService.class);
        // Scoped to this fragment, so the same view model and cart data survive the view being
        // destroyed and rebuilt.
        mCartViewModel = new ViewModelProvider(this).get(CartViewModel.class);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_shopping_cart,container,false);
        mBinding.progressBar.hide();
        // The adapter gets the same view model that the observer below reads from.
        adapter = new CartAdapter(mContext,mActivity,mCartViewModel) ;
        mBinding.recyclerCart.setAdapter(adapter);
        mBinding.recyclerCart.setLayoutManager(new LinearLayoutManager(mContext));
        mBinding.recyclerCart.setHasFixedSize(true);
        // Tied to the view's lifecycle, so updates stop when the view is destroyed and a rebuilt
        // view registers afresh without duplicate callbacks.
        mCartViewModel.getAllCarts().observe(getViewLifecycleOwner(), carts->{
            adapter.setCarts(carts);
            Log.d("devlog", "carts1111 size = "+carts.size());
            // With an empty cart the Continue area is hidden, so this button cannot start an order
            // for zero items; INVISIBLE keeps the list's space in the layout, while GONE removes
            // the empty-state view.
            if(carts.size()==0){
                mBinding.recyclerCart.setVisibility(View.INVISIBLE);
                mBinding.layoutNoItems.setVisibility(View.VISIBLE);
                mBinding.layoutContinue.setVisibility(View.INVISIBLE);
            }else {
                mBinding.recyclerCart.setVisibility(View.VISIBLE);
                mBinding.layoutNoItems.setVisibility(View.GONE);
                mBinding.layoutContinue.setVisibility(View.VISIBLE);
            } });

        mBinding.btnBack.setOnClickListener(v->mActivity.onBackPressed());
        mBinding.btnContinue.setOnClickListener(v->{
            // The flag defaults to false, so a missing key counts as logged out and opens the
            // login screen.
            if(SharedPreferenceManager.getInstance().getBoolean("IS_LOGIN",false) )
                createOrderCall();
            else
                openLoginActivity();
        });
        cartToSendRoomList = mCartViewModel.getAllCarts();
        return mBinding.getRoot();
    }

    private void openLoginActivity()
    {
        Intent intent = new Intent(mContext, LoginActivity.class);
        startActivity(intent);
        mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
    private void createOrderCall(){
        // Offline, no request is made: the no-internet dialog is shown, and the button was never
        // disabled on this path.
        if(NetworkHelper.isNetworkAvailable(mContext)){
            mBinding.progressBar.show();
            // Off until the reply, so a second tap cannot send the same order again.
            mBinding.btnContinue.setEnabled(false);
            List<ProductsToSend> productsToSendList = new ArrayList<>();
            // Each cart row becomes one ProductsToSend built from amount, price and the product id
            // as text, in the order the rows are listed.
            for(int i=0;i<Objects.requireNonNull(cartToSendRoomList.getValue()).size();i++){
                ProductsToSend productsToSendObject = new ProductsToSend(
                        cartToSendRoomList.getValue().get(i).getProductAmount(),
                        cartToSendRoomList.getValue().get(i).getProductPrice(),
                        String.valueOf(cartToSendRoomList.getValue().get(i).getProductId()));
                productsToSendList.add(productsToSendObject);
            }
            Log.d("devlog", "products to send list = "+productsToSendList.toString());
            // The total is the sum of price times amount, both parsed from strings, so each must
            // be numeric text: rows of "2.5" x "4" and "3" x "1" give 10.0 + 3.0 = 13.0.
            double total = 0 ;
            for(int j=0;j< Objects.requireNonNull(cartToSendRoomList.getValue()).size();j++){
                total += Double.parseDouble(cartToSendRoomList.getValue().get(j).getProductPrice()) * Double.parseDouble(cartToSendRoomList.getValue().get(j).getProductAmount());
                // Written on each pass, so the label ends up showing the full sum after the last
                // row.
                mBinding.tvTotal.setText(String.valueOf(total));
                Log.d("devlog", "total = "+total);
            }
            CartToSend cartToSend = new CartToSend();
            // City and building type are stored as ints and sent as text, so a missing key becomes
            // "-1"; the other fields fall back to an empty string.
            cartToSend.setCity(String.valueOf(SharedPreferenceManager.getInstance().getInt("USER_CITY",-1)));
            cartToSend.setBuilding_nom(SharedPreferenceManager.getInstance().getString("USER_BUILD_NUMBER",""));
            cartToSend.setFlat_nom(SharedPreferenceManager.getInstance().getString("USER_FLAT_NUMBER",""));
            cartToSend.setGroup_nom(SharedPreferenceManager.getInstance().getString("USER_GROUP_NUMBER",""));
            cartToSend.setPhone(SharedPreferenceManager.getInstance().getString("USER_PHONE",""));
            cartToSend.setUser_id(SharedPreferenceManager.getInstance().getString("USER_ID",""));
            cartToSend.setType_build(String.valueOf(SharedPreferenceManager.getInstance().getInt("USER_BUILD_TYPE",-1)));
            cartToSend.setVilla_nom(SharedPreferenceManager.getInstance().getString("USER_VILLA_NUMBER",""));
            // Sent as String.valueOf of a double, so a total of 13 goes out as "13.0".
            cartToSend.setTotal_price(String.valueOf(total));
            cartToSend.setProducts(productsToSendList);
            Log.d("devlog", "cart = " + "\t" + cartToSend.toString());
            // The request runs asynchronously, and Retrofit on Android delivers both callbacks on
            // the main thread, so they can touch views directly.
            apiService.createOrder(cartToSend).enqueue(new Callback<CreateOrder>() {
                @Override
                public void onResponse(Call<CreateOrder> call, Response<CreateOrder> response) {
                  // body() is null for a non-2xx response or an empty body, and that lands in the
                  // generic error branch below.
                  CreateOrder order = response.body();
                  if(order!=null){
                      Log.d("devlog","order not null");
                      if(order.getStatus()==1){
                          Log.d("devlog","order status = "+order.getStatus());
                          Log.d("devlog", "sent successfully");
                          // Clearing the stored cart makes the observer show the empty state if
                          // the view is still there.
                          mCartViewModel.deleteAll();
                              Toast.makeText(mContext,R.string.order_sent_successfully,Toast.LENGTH_SHORT).show();
                              // The user may have left the cart before the reply; the cart is
                              // still cleared, but there is no screen to move on from.
                              if (getView() != null) Navigation.findNavController(mBinding.btnContinue).navigate(R.id.action_shoppingCartFragment_to_myOrdersFragment);
                              Log.d("devlog", "response = " + response.body().getStatus() + "\n" + response.body().getData().toString());
                      }else if(order.getStatus()==0){
                          // Status 0 means the user is blocked; the positive button opens the
                          // contact screen and the negative one only closes the dialog.
                          AlertDialog dialog =
                                  new AlertDialog.Builder(mContext)
                                          .setMessage(mContext.getString(R.string.you_are_blocked))
                                          .setPositiveButton(mContext.getString(R.string.contact_with_us), (dialogInterface, which) -> {
                                              dialogInterface.dismiss();
                                              Intent intent = new Intent(mContext, SendMessageActivity.class);
                                              mContext.startActivity(intent);
                                          }).setNegativeButton(mContext.getString(R.string.cancel), (dialogInterface, which) -> dialogInterface.dismiss()).create();
                          dialog.show();
                          Log.d("devlog", "order status = "+order.getStatus());
                      }else {
                          // Any status other than 0 or 1 is treated as a generic error.
                          Toast.makeText(mContext,mContext.getString(R.string.error_happen_try_again),Toast.LENGTH_SHORT).show();
                      }
                  }else {
                      Log.d("devlog","order null");
                      Toast.makeText(mContext,mContext.getString(R.string.error_happen_try_again),Toast.LENGTH_SHORT).show();
                  }
                    // Runs for every response branch, so the spinner always stops and the button
                    // works again after a reply.
                    mBinding.progressBar.hide();
                    mBinding.btnContinue.setEnabled(true);
                }

                @Override
                public void onFailure(Call<CreateOrder> call, Throwable t) {
                    // Called for transport errors or a body that cannot be converted; the spinner
                    // and button are restored just as after a reply.
                    Toast.makeText(mContext,mContext.getString(R.string.error_happen_try_again),Toast.LENGTH_SHORT).show();
                    Log.d("devlog", "onFailure" +t.getMessage());
                    mBinding.progressBar.hide();
                    mBinding.btnContinue.setEnabled(true);
                }
            });
        }else {
            showNoInternetDialog();
            mBinding.progressBar.hide();
        }
    }

    @Override
    protected void onRetry() {
        // The parent's retry handling runs first, then the whole order is rebuilt from the current
        // cart and sent again.
        super.onRetry();
        createOrderCall();
    }
}
