/*
 * Lists the category strip and the products of one chosen category. onCreate reads the language,
 * builds the API service and gets a CartViewModel scoped to this fragment. onCreateView sets a
 * horizontal list for categories and a vertical one for products, then fetches all categories and,
 * when arguments are present, the products those arguments name. The category list gets a leading
 * "all stuff" entry and a preselected index taken from the arguments; picking a category calls
 * onChanged, which reloads the products. Missing or empty product data shows the no-items layout
 * instead of the list, and onRetry reloads only the categories.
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
import com.galrevio.supermarket.databinding.FragmentAllCategoriesBinding;
import com.galrevio.supermarket.model.db.categories.Categories;
import com.galrevio.supermarket.model.db.categories.CategoriesResponse;
import com.galrevio.supermarket.model.db.products.ProductData;
import com.galrevio.supermarket.model.db.products.Products;
import com.galrevio.supermarket.model.network.ApiService;
import com.galrevio.supermarket.model.network.RetrofitClient;
import com.galrevio.supermarket.model.storage.SharedPreferenceManager;
import com.galrevio.supermarket.model.storage.room.cart.CartViewModel;
import com.galrevio.supermarket.ui.adapters.CategoryAdapter;
import com.galrevio.supermarket.ui.adapters.OnCategorySelectedListener;
import com.galrevio.supermarket.ui.adapters.ProductAdapter;
import com.galrevio.supermarket.utils.NetworkHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AllCategoriesFragment extends ParentFragment implements OnCategorySelectedListener {

    private FragmentAllCategoriesBinding mBinding;
    private String lang;
    private ApiService apiService;
    /**
     * Obtained with ViewModelProvider(this), so it is scoped to this fragment, and it is handed to
     * each ProductAdapter that is built.
     */
    private CartViewModel mCartViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        lang = SharedPreferenceManager.getInstance().getString("APP_LANGUAGE", "ar");
        apiService = RetrofitClient.getClient().create(ApiService.class);

        mCartViewModel = new ViewModelProvider( this).get(CartViewModel.class);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_all_categories, container, false);

        mBinding.recyclerCategory.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        // setHasFixedSize tells RecyclerView that adapter changes do not change the list's own
        // size, so it can skip relaying out the whole view.
        mBinding.recyclerCategory.setHasFixedSize(true);

        mBinding.recyclerProduct.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mBinding.recyclerProduct.setHasFixedSize(true);

        // Both requests are enqueued here and may finish in either order; they share the one
        // progress bar.
        getAllCategories();

        if (getArguments() != null) {
            // EXTRA_PRODUCT_ID is passed as the type parameter and EXTRA_CATEGORY_ID as the
            // category id; getString returns null for a missing key, and the value is sent as it
            // is.
            getProductsByCategoryId(getArguments().getString("EXTRA_PRODUCT_ID"), getArguments().getString("EXTRA_CATEGORY_ID"));
            Log.d("devlog", "productId = "+getArguments().getString("EXTRA_PRODUCT_ID")+"CatId = "+getArguments().getString("EXTRA_CATEGORY_ID"));
        }


        mBinding.btnBack.setOnClickListener(view -> mActivity.onBackPressed());


        return mBinding.getRoot();
    }

    /**
     * Shows the spinner, then requests the categories in the saved language; a body goes to
     * prepareCategoryListDetails, while a network failure logs the message and shows a toast.
     */
    private void getAllCategories() {

        if (NetworkHelper.isNetworkAvailable(mContext)) {
            mBinding.progressBar.show();
            apiService.getAllCategories(lang).enqueue(new Callback<Categories>() {
                @Override
                public void onResponse(Call<Categories> call, Response<Categories> response) {
                    // The user left the screen before the reply; it loads again when reopened.
                    if (getView() == null) return;
                    Categories categories = response.body();
                    if (categories != null) {
                        prepareCategoryListDetails(categories);
                    }
                }

                @Override
                public void onFailure(Call<Categories> call, Throwable t) {
                    if (getView() == null) return;
                    Log.d("devlog", "fail: " + t.getMessage());
                    mBinding.progressBar.hide();
                    Toast.makeText(mContext, getString(R.string.error_happen_try_again), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            showNoInternetDialog();
            mBinding.progressBar.hide();
        }
    }

    private void prepareCategoryListDetails(Categories categories) {
        List<CategoriesResponse> categoriesList = categories.getData();
        if (categoriesList != null && categoriesList.size() > 0) {

            // Leading "all stuff" entry with id 0, followed by the server categories
            List<CategoriesResponse> list=new ArrayList<>();
            // Position 0 holds this synthetic entry with id 0, so server category n sits at
            // adapter position n+1; for example, three server categories give four items.
            list.add(new CategoriesResponse("https://i.ibb.co/GJgrMbm/store.png", getString(R.string.all_stuff),0));
            list.addAll(categoriesList);

            if (getArguments() != null) {
                // getInt returns 0 when EXTRA_SELECTED_VALUE is absent, which selects the leading
                // entry; the same index is used to scroll the strip so the selected item is
                // visible.
                int index = getArguments().getInt("EXTRA_SELECTED_VALUE");
                CategoryAdapter categoryAdapter = new CategoryAdapter(mActivity,list, false, index, this);
                mBinding.recyclerCategory.setAdapter(categoryAdapter);
                mBinding.recyclerCategory.scrollToPosition(index);
            }
        }
        // Runs whatever the list held, so an empty category reply still stops the spinner.
        mBinding.progressBar.hide();
    }

    /**
     * Requests the products of one category; the stored user id is read but is sent only when
     * IS_LOGIN is true.
     */
    private void getProductsByCategoryId(String type, String categoryId) {

        if (NetworkHelper.isNetworkAvailable(mContext)) {
            mBinding.progressBar.show();
            String userID = SharedPreferenceManager.getInstance().getString("USER_ID", "");
            boolean isLogin = SharedPreferenceManager.getInstance().getBoolean("IS_LOGIN", false);
            // Guests send "-1" instead of the stored user id. Note the argument order: categoryId
            // comes first, then type.
            Call<Products> call=isLogin ? apiService.getProductByCategoryId(categoryId,type,userID,lang): apiService.getProductByCategoryId(categoryId,type,"-1",lang);

            call.enqueue(new Callback<Products>() {
                @Override
                public void onResponse(Call<Products> call, Response<Products> response) {
                    if (getView() == null) return;
                    Products products = response.body();
                    if (products != null) {
                        prepareProductListDetails(products);
                    }else {
                        // A missing body, for example on an error status, is handled like an empty
                        // list: the no-items layout replaces the product list.
                        mBinding.layoutNoItems.setVisibility(View.VISIBLE);
                        mBinding.recyclerProduct.setVisibility(View.INVISIBLE);
                        mBinding.progressBar.hide();
                    }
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
            mBinding.progressBar.hide();
        }
    }

    /**
     * A new adapter is built on every call, so switching categories replaces the whole list rather
     * than merging into it.
     */
    private void prepareProductListDetails(Products products) {
        List<ProductData> productList = products.getData();
        if (productList != null && productList.size() > 0) {
            ProductAdapter productAdapter = new ProductAdapter(mActivity,productList, mCartViewModel, apiService,getViewLifecycleOwner(),this);
            // INVISIBLE rather than GONE keeps the list's space in the layout while the no-items
            // layout is shown.
            mBinding.layoutNoItems.setVisibility(View.INVISIBLE);
            mBinding.recyclerProduct.setVisibility(View.VISIBLE);
            mBinding.recyclerProduct.setAdapter(productAdapter);
        }else {
            Log.d("devlog","details null");
            mBinding.layoutNoItems.setVisibility(View.VISIBLE);
            mBinding.recyclerProduct.setVisibility(View.INVISIBLE);
        }
        mBinding.progressBar.hide();
    }

    /**
     * Reloads only the categories; a product request that was skipped for lack of network is not
     * repeated here.
     */
    @Override
    protected void onRetry() {
        super.onRetry();
        getAllCategories();
    }


    @Override
    public void onChanged(int categoryId, int type) {
        getProductsByCategoryId(String.valueOf(type),String.valueOf(categoryId));
     }
}
