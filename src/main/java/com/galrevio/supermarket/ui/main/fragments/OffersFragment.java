/*
 * Loads the offer products from the server and lists them with a ProductAdapter that can act on
 * the cart. onCreate reads the saved language, builds the Retrofit service and gets a
 * CartViewModel scoped to this fragment. onCreateView inflates the layout, starts getAllOffers and
 * wires the back button. getAllOffers picks the user id for the request from the login flag,
 * queues the call, and on reply either fills the list or shows the empty-state view; onRetry runs
 * the same load again.
 */
package com.galrevio.supermarket.ui.main.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.galrevio.supermarket.R;
import com.galrevio.supermarket.base.ParentFragment;
import com.galrevio.supermarket.databinding.FragmentOffersBinding;
import com.galrevio.supermarket.model.db.products.ProductData;
import com.galrevio.supermarket.model.db.products.Products;
import com.galrevio.supermarket.model.network.ApiService;
import com.galrevio.supermarket.model.network.RetrofitClient;
import com.galrevio.supermarket.model.storage.SharedPreferenceManager;
import com.galrevio.supermarket.model.storage.room.cart.CartViewModel;
import com.galrevio.supermarket.ui.adapters.ProductAdapter;
import com.galrevio.supermarket.utils.NetworkHelper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OffersFragment extends ParentFragment {

    private ApiService apiService;
    private FragmentOffersBinding mBinding;
    private CartViewModel mCartViewModel;
    private String lang;

    public OffersFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The language defaults to "ar" when none is saved; it is sent with every product request.
        lang = SharedPreferenceManager.getInstance().getString("APP_LANGUAGE", "ar");
        apiService = RetrofitClient.getClient().create(ApiService.class);

        // Scoped to this fragment, so the view model lives as long as the fragment rather than the
        // activity.
        mCartViewModel = new ViewModelProvider(this).get(CartViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_offers, container, false);

        mBinding.recyclerOffers.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mBinding.recyclerOffers.setHasFixedSize(true);

        // The request is only queued here; Retrofit delivers its reply on the main thread after
        // this method has returned and the back button is wired.
        getAllOffers();

        mBinding.btnBack.setOnClickListener(v -> mActivity.onBackPressed());

        return mBinding.getRoot();
    }


    private void getAllOffers() {
        if (NetworkHelper.isNetworkAvailable(mContext)) {
            String userId = SharedPreferenceManager.getInstance().getString("USER_ID", "");
            Call<Products> call;
            boolean isUserLogin = SharedPreferenceManager.getInstance().getBoolean("IS_LOGIN", false);
            // guests are sent with user id "-1"
            if (isUserLogin)
                call = apiService.getProductByCategoryId("-1", "7", userId, lang);
            else
                call = apiService.getProductByCategoryId("-1", "7", "-1", lang);


            call.enqueue(new Callback<Products>() {
                @Override
                public void onResponse(Call<Products> call, Response<Products> response) {
                    // The user left the screen before the reply; it loads again when reopened.
                    if (getView() == null) return;
                    Products products = response.body();
                    if (products != null) {
                        List<ProductData> offerData = products.getData();

                        if (offerData != null && offerData.size() > 0) {
                            // Hides the empty-state view in case an earlier load had shown it.
                            mBinding.layoutNoOffers.setVisibility(View.GONE);
                            // The adapter gets the cart view model, the API service, this fragment
                            // and the view's lifecycle owner, so anything it ties to a lifecycle
                            // follows this fragment's view. getViewLifecycleOwner throws when
                            // there is no view, which the check above rules out.
                            ProductAdapter productAdapter = new ProductAdapter(mActivity, offerData, mCartViewModel, apiService, getViewLifecycleOwner(), OffersFragment.this);
                            mBinding.recyclerOffers.setAdapter(productAdapter);
                        } else {
                            mBinding.layoutNoOffers.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mBinding.layoutNoOffers.setVisibility(View.VISIBLE);
                    }
                    // Hidden on every reply path, whether offers were found or not.
                    mBinding.progressBar.hide();
                }

                @Override
                public void onFailure(Call<Products> call, Throwable t) {
                    if (getView() == null) return;
                    Log.d("devlog", "fail: " + t.getMessage());
                    mBinding.progressBar.hide();
                    Toast.makeText(mContext, getString(R.string.error_happen_try_again), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            showNoInternetDialog();
            // No request is made offline; the dialog is shown and the spinner is hidden.
            mBinding.progressBar.hide();
        }
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        getAllOffers();
    }
}
