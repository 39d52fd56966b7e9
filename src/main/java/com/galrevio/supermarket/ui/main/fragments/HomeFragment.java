/*
 * Builds the home screen: a horizontal category strip and an auto-advancing slider of stared
 * offers, both filled from server replies. onCreateView starts getAllCategories and initViewPager.
 * Each enqueues its own request and fills only its own views when the reply arrives, so either may
 * finish first. slideHandler and slideRunnable drive the slider's auto-advance: onResume arms it,
 * each page selection re-arms it, and onPause cancels it. One button opens the full category list
 * through navigation, and another shows the delivery fees dialog.
 */
package com.galrevio.supermarket.ui.main.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.CompositePageTransformer;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.galrevio.supermarket.R;
import com.galrevio.supermarket.base.ParentFragment;
import com.galrevio.supermarket.databinding.FragmentHomeBinding;
import com.galrevio.supermarket.model.db.categories.Categories;
import com.galrevio.supermarket.model.db.categories.CategoriesResponse;
import com.galrevio.supermarket.model.db.settings.Settings;
import com.galrevio.supermarket.model.db.settings.SettingsData;
import com.galrevio.supermarket.model.db.staredoffers.StaredOffers;
import com.galrevio.supermarket.model.db.staredoffers.StaredOffersData;
import com.galrevio.supermarket.model.network.ApiService;
import com.galrevio.supermarket.model.network.RetrofitClient;
import com.galrevio.supermarket.model.storage.SharedPreferenceManager;
import com.galrevio.supermarket.model.storage.room.cart.CartViewModel;
import com.galrevio.supermarket.ui.adapters.CategoryAdapter;
import com.galrevio.supermarket.ui.adapters.SliderAdapter;
import com.galrevio.supermarket.utils.NetworkHelper;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.thekhaeng.pushdownanim.PushDownAnim;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFragment extends ParentFragment {
    private FragmentHomeBinding mBinding;
    private String lang;
    private CartViewModel mCartViewModel;
    private ApiService apiService;
    /**
     * Timer for the slider's auto-advance; every task posted to it is slideRunnable.
     */
    private Handler slideHandler = new Handler();
    /**
     * Null until a non-empty offers reply arrives; slideRunnable checks it and does nothing while
     * it is null.
     */
    private SliderAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lang = SharedPreferenceManager.getInstance().getString("APP_LANGUAGE","ar");
        apiService = RetrofitClient.getClient().create(ApiService.class);
        mCartViewModel = new ViewModelProvider(this).get(CartViewModel.class);
        getViewModelStore();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mBinding = DataBindingUtil.inflate(inflater,R.layout.fragment_home, container, false);
        // Adds a press-down animation to the show-all button.
        PushDownAnim.setPushDownAnimTo(mBinding.btnShowAllCategories);

        mBinding.recyclerCategory.setLayoutManager(new LinearLayoutManager(mContext,RecyclerView.HORIZONTAL,false));
        mBinding.recyclerCategory.setHasFixedSize(true);

        // Both requests are sent here without waiting on each other.
        getAllCategories();

        initViewPager();

        mBinding.btnShowAllCategories.setOnClickListener(v -> {
            // The target screen receives "0" as both category and product ID, for guests and
            // signed-in users alike.
            Bundle bundle = new Bundle();
            if (SharedPreferenceManager.getInstance().getBoolean("IS_LOGIN", false)){
                bundle.putString("EXTRA_CATEGORY_ID", "0");
                bundle.putString("EXTRA_PRODUCT_ID", "0");
            }else {
                bundle.putString("EXTRA_CATEGORY_ID", "0");
                bundle.putString("EXTRA_PRODUCT_ID", "0");
            }

            Navigation.findNavController(v).navigate(R.id.action_homeFragment_to_allCategoriesFragment, bundle);
        });

        // The dialog is shown through the parent fragment manager.
        mBinding.btnGetDeliveryFees.setOnClickListener(v -> DeliveryFessDialog.display(getParentFragmentManager()));
        return mBinding.getRoot();
    }


    /**
     * Shows the settings' about text as the delivery fees message; nothing is shown when the reply
     * has no data.
     */
    private void prepareDeliveryFeesAppDetails(Settings data) {

        SettingsData details = data.getData();
        if (details != null){
            String about = details.getAbout();
            Log.d("getDeliveryFees", about);
            new MaterialAlertDialogBuilder(getContext())
                    .setTitle(getResources().getString(R.string.delivery_fees))
                    .setMessage(about)
                    .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {}
                    })
                    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    })
                    .show();
        }
    }

    /**
     * Fetches the settings for the current language and passes a non-null body on to the dialog
     * builder; a failure shows a try-again toast.
     */
    private void getSettingsDetails() {
        if (NetworkHelper.isNetworkAvailable(mContext)) {
            Call<Settings> call = apiService.getSettings(lang);
            call.enqueue(new Callback<Settings>() {
                @Override
                public void onResponse(Call<Settings> call, Response<Settings> response) {
                    Settings setting = response.body();
                    if (setting != null) {
                        prepareDeliveryFeesAppDetails(setting);
                    }
                   
                }

                @Override
                public void onFailure(Call<Settings> call, Throwable t) {
                    Toast.makeText(mContext, getString(R.string.error_happen_try_again), Toast.LENGTH_SHORT).show();
                    mBinding.progressBar.hide();
                }
            });
        }else {
            showNoInternetDialog();
        }
    }

    private void initViewPager(){


        // Sends the stored user ID with the language, or an empty string when none is stored.
        Call<StaredOffers> call = apiService.getStaredOffers(lang, SharedPreferenceManager.getInstance().getString("USER_ID", ""));
        call.enqueue(new Callback<StaredOffers>() {
            @Override
            public void onResponse(Call<StaredOffers> call, Response<StaredOffers> response) {
                // The user left home before the reply; it loads again when reopened.
                if (getView() == null) return;
                StaredOffers offers = response.body();
                if (offers != null) {
                    List<StaredOffersData> data = offers.getData();
                    // Only a non-empty list shows the offers section and builds a slider; an empty
                    // list or a null body hides the section.
                    if (data != null && data.size() > 0) {
                        mBinding.layoutOffers.setVisibility(View.VISIBLE);

                        // Kept in the field so slideRunnable can read the item count.
                        adapter = new SliderAdapter(data, mCartViewModel, mActivity, apiService, getViewLifecycleOwner());
                        mBinding.viewPager.setAdapter(adapter);

                        // Replaces the pager's layout params with match-parent in both directions.
                        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
                        mBinding.viewPager.setLayoutParams(lp);

                        // With clipping off, neighbouring pages can draw outside the pager's
                        // padding and stay partly visible.
                        mBinding.viewPager.setClipToPadding(false);
                        mBinding.viewPager.setClipChildren(false);
                        mBinding.viewPager.setOffscreenPageLimit(ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT);
                        // Child 0 is the pager's internal RecyclerView; this turns off its
                        // overscroll effect.
                        mBinding.viewPager.getChildAt(0).setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);

                        TabLayout tabLayout = mBinding.tabLayout;
                        // The empty configurator leaves the tabs untitled, so the tab layout
                        // serves as a page indicator that stays in step with the pager.
                        new TabLayoutMediator(tabLayout, mBinding.viewPager, (tab, position) -> {
                        }).attach();


                        CompositePageTransformer transformer = new CompositePageTransformer();
                        // Adds a 20-pixel gap between pages.
                        transformer.addTransformer(new MarginPageTransformer(20));
                        transformer.addTransformer((view, position) -> {
                            // Position is 0 for the centred page and ±1 for its neighbours, so r
                            // falls from 1 to 0. Height scale is therefore 1.0 at position 0,
                            // 0.925 at 0.5 and 0.85 at 1, shrinking pages as they slide away.
                            float r = 1 - Math.abs(position);
                            view.setScaleY(0.85f + r * 0.15f);
                        });

                        mBinding.viewPager.setPageTransformer(transformer);

                        mBinding.viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback(){
                            @Override
                            public void onPageSelected(int position) {
                                super.onPageSelected(position);
                                // Removing any pending tick before posting leaves a single timer,
                                // so a manual swipe restarts the 5-second wait instead of adding a
                                // second tick.
                                slideHandler.removeCallbacks(slideRunnable);
                                slideHandler.postDelayed(slideRunnable, 5000);
                            }
                        });

                    } else {
                        Log.d("appdebug","no offers1");
                        mBinding.layoutOffers.setVisibility(View.GONE);
                    }
                    mBinding.progressBar.hide();
                }else {
                    Log.d("appdebug","no offers");
                    mBinding.layoutOffers.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<StaredOffers> call, Throwable t) {
                if (getView() == null) return;
                Log.d("appdebug", "fail: " + t.getMessage());
                mBinding.progressBar.hide();
                Toast.makeText(mContext, getString(R.string.error_happen_try_again), Toast.LENGTH_SHORT).show();

            }
        });

    }

    /**
     * Shows the progress bar, requests the categories and hands a non-null body to
     * prepareCategoriesListDetails; with no connection it shows the no-internet prompt instead.
     */
    private void getAllCategories() {

        if (NetworkHelper.isNetworkAvailable(mContext)) {
            mBinding.progressBar.show();
            Call<Categories> call = apiService.getAllCategories(lang);
            call.enqueue(new Callback<Categories>() {
                @Override
                public void onResponse(Call<Categories> call, Response<Categories> response) {
                    Categories categories = response.body();
                    if (categories!=null){
                        prepareCategoriesListDetails(categories);
                    }
                }

                @Override
                public void onFailure(Call<Categories> call, Throwable t) {
                    // The user left home before the reply; it loads again when reopened.
                    if (getView() == null) return;
                    Log.d("appdebug","fail: "+t.getMessage());
                    mBinding.progressBar.hide();
                    Toast.makeText(mContext,getString(R.string.error_happen_try_again),Toast.LENGTH_SHORT).show();
                }
            });
        }else {
            showNoInternetDialog();
            mBinding.progressBar.hide();
        }
    }


    private void prepareCategoriesListDetails(Categories categoriesData) {

        List<CategoriesResponse> categories = categoriesData.getData();
        // A null or empty list leaves the strip without an adapter, but the progress bar below is
        // still hidden.
        if (categories!=null && categories.size()>0){
            CategoryAdapter categoryAdapter = new CategoryAdapter(mActivity, categories, true, -1,null);
            mBinding.recyclerCategory.setAdapter(categoryAdapter);
        }

        mBinding.progressBar.hide();
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        // Retry reloads only the categories.
        getAllCategories();
    }

    // Advances the offers slider, wrapping back to the first page at the end.
    private Runnable slideRunnable = new Runnable() {
        @Override
        public void run() {
            if (adapter!=null) {
                // With 4 offers, pages 0 to 2 step forward by one and page 3 wraps to page 0.
                if (mBinding.viewPager.getCurrentItem() < adapter.getItemCount() - 1) {
                    Log.d("bla ", "current from up= " + mBinding.viewPager.getCurrentItem());
                    // The page change fires onPageSelected, which posts the next tick, so the
                    // runnable never has to repost itself.
                    mBinding.viewPager.setCurrentItem(mBinding.viewPager.getCurrentItem() + 1);
                } else {
                    Log.d("bla ", "current from down= " + mBinding.viewPager.getCurrentItem());
                    mBinding.viewPager.setCurrentItem(0);
                }
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Stops the auto-advance while the screen is not in the foreground.
        slideHandler.removeCallbacks(slideRunnable);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts it with a shorter 3-second first delay; later ticks come from onPageSelected
        // every 5 seconds.
        slideHandler.postDelayed(slideRunnable,3000);

    }

}
