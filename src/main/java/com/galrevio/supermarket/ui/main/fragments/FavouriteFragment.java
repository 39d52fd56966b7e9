/*
 * Shows the signed-in user's favourite products in a vertical list loaded from the server.
 * onCreate reads the language and builds the API service and cart view model once. onCreateView
 * then either starts getAllFav or, for a guest, shows a login prompt in place of the list.
 * getAllFav sends the language and stored user ID, then switches between the list and the
 * empty-state view according to the reply. The same load runs again from onRetry and whenever the
 * adapter calls onChanged.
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
import androidx.recyclerview.widget.RecyclerView;

import com.galrevio.supermarket.R;
import com.galrevio.supermarket.base.ParentFragment;
import com.galrevio.supermarket.databinding.FragmentFavouriteBinding;
import com.galrevio.supermarket.model.db.favourite.get.GetFavourite;
import com.galrevio.supermarket.model.db.favourite.get.GetFavouriteData;
import com.galrevio.supermarket.model.network.ApiService;
import com.galrevio.supermarket.model.network.RetrofitClient;
import com.galrevio.supermarket.model.storage.SharedPreferenceManager;
import com.galrevio.supermarket.model.storage.room.cart.CartViewModel;
import com.galrevio.supermarket.ui.adapters.FavouriteAdapter;
import com.galrevio.supermarket.ui.adapters.OnFavClickListener;
import com.galrevio.supermarket.utils.NetworkHelper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FavouriteFragment extends ParentFragment implements OnFavClickListener {
    private FragmentFavouriteBinding mBinding;
    private String lang;
    private CartViewModel mCartViewModel;
    private ApiService apiService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once per fragment instance, so a language change reaches requests only after the
        // fragment is created again; "ar" is used when nothing is stored.
        lang = SharedPreferenceManager.getInstance().getString("APP_LANGUAGE","ar");
        apiService = RetrofitClient.getClient().create(ApiService.class);
        // Scoped to this fragment; the same instance is handed to every adapter built in
        // getAllFav.
        mCartViewModel = new ViewModelProvider(this).get(CartViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_favourite, container, false);

        // Hidden up front; getAllFav never shows it and only hides it again when a load ends.
        mBinding.progressBar.hide();
        mBinding.recycler.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        mBinding.recycler.setHasFixedSize(true);

        // Guests never reach the server: the list is hidden and the empty-state view carries the
        // login message instead.
        if (SharedPreferenceManager.getInstance().getBoolean("IS_LOGIN", false)) getAllFav();
        else {
            mBinding.layoutNoFav.setVisibility(View.VISIBLE);
            mBinding.layoutNoFav.setText(R.string.login_to_display_fav);
            // INVISIBLE rather than GONE keeps the list's space in the layout.
            mBinding.recycler.setVisibility(View.INVISIBLE);
        }

        mBinding.btnBack.setOnClickListener(v -> mActivity.onBackPressed());
        return mBinding.getRoot();
    }

    private void getAllFav() {

        if (NetworkHelper.isNetworkAvailable(mContext)) {
            // An empty string is sent when no user ID was ever stored.
            String user_id = SharedPreferenceManager.getInstance().getString("USER_ID","");
            Call<GetFavourite> call = apiService.getAllFavourite(lang,user_id);
            call.enqueue(new Callback<GetFavourite>() {
                @Override
                public void onResponse(Call<GetFavourite> call, Response<GetFavourite> response) {
                    // The user left the screen before the reply; it loads again when reopened.
                    if (getView() == null) return;
                    GetFavourite fav = response.body();

                    if (fav != null) {
                        List<GetFavouriteData> data = fav.getData();
                        // A null body, a null list and an empty list all end in the same empty
                        // state; only a non-empty list builds an adapter.
                        if (data != null && data.size() > 0) {
                            mBinding.layoutNoFav.setVisibility(View.GONE);
                            mBinding.recycler.setVisibility(View.VISIBLE);
                            // Each load builds a new adapter that replaces the old one, and
                            // passing this fragment as the listener lets the adapter call
                            // onChanged.
                            FavouriteAdapter adapter = new FavouriteAdapter(mActivity, data, mCartViewModel, apiService, FavouriteFragment.this, getViewLifecycleOwner());
                            mBinding.recycler.setAdapter(adapter);
                        } else {
                            mBinding.layoutNoFav.setVisibility(View.VISIBLE);
                            mBinding.recycler.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        mBinding.layoutNoFav.setVisibility(View.VISIBLE);
                        mBinding.recycler.setVisibility(View.INVISIBLE);
                    }

                    mBinding.progressBar.hide();
                }

                @Override
                public void onFailure(Call<GetFavourite> call, Throwable t) {
                    if (getView() == null) return;
                    Log.d("appdebug", "fail: " + t.getMessage());
                    mBinding.progressBar.hide();
                    Toast.makeText(mContext, getString(R.string.error_happen_try_again), Toast.LENGTH_SHORT).show();

                }
            });
        } else {
            // No request is made without a connection; the parent's no-internet dialog is shown
            // instead.
            showNoInternetDialog();
            mBinding.progressBar.hide();
        }
    }


    @Override
    protected void onRetry() {
        super.onRetry();
        // Runs the parent's retry handling first, then repeats the whole load.
        getAllFav();
    }

    @Override
    public void onChanged() {
        // Reloads the full list from the server instead of patching the current adapter.
        getAllFav();
    }
}
