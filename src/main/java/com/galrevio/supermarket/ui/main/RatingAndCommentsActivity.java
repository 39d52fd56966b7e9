/*
 * Lists every rating and comment for the product whose id comes in the intent extra
 * EXTRA_PRODUCT_ID. onCreate sets up a vertical list and at once calls getRatesCall, which checks
 * connectivity and asks ApiService.getAllRates for the product's rates. A response with status 1
 * and a non-empty list fills the list through RateAdapter; a null body, another status or an empty
 * list shows the no-rates view instead. When offline, a dialog offers a retry that runs
 * getRatesCall again. Closing the screen, by the back button or otherwise, plays a slide to the
 * right.
 */
package com.galrevio.supermarket.ui.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.galrevio.supermarket.R;
import com.galrevio.supermarket.databinding.ActivityRatingAndCommentsBinding;
import com.galrevio.supermarket.model.db.rates.RateData;
import com.galrevio.supermarket.model.db.rates.Rates;
import com.galrevio.supermarket.model.network.ApiService;
import com.galrevio.supermarket.model.network.RetrofitClient;
import com.galrevio.supermarket.ui.adapters.RateAdapter;
import com.galrevio.supermarket.utils.NetworkHelper;
import com.thekhaeng.pushdownanim.PushDownAnim;

import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RatingAndCommentsActivity extends AppCompatActivity {

    private ApiService apiService;

    private ActivityRatingAndCommentsBinding mBinding;
    /**
     * Kept so getRatesCall, including retries from the dialog, can read the product id after
     * onCreate.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_rating_and_comments);
        intent = getIntent();
        apiService = RetrofitClient.getClient().create(ApiService.class);

        mBinding.recyclerRate.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Tells the list its own size does not depend on how many rows the adapter holds, which
        // lets it skip relayout when rows change.
        mBinding.recyclerRate.setHasFixedSize(true);

        // Runs once per creation of the activity; later loads come only from the dialog's retry.
        getRatesCall();

        // onBackPressed finishes the activity by default, which goes through the finish override
        // below and plays its slide.
        mBinding.btnBack.setOnClickListener(v -> onBackPressed());

    }

    private void  getRatesCall(){

        if (NetworkHelper.isNetworkAvailable(this)) {

            mBinding.progressBar.show();

            // A missing extra passes null as the product id.
            Call<Rates> call = apiService.getAllRates(intent.getStringExtra("EXTRA_PRODUCT_ID"));
            call.enqueue(new Callback<Rates>() {
                @Override
                public void onResponse(@NonNull Call<Rates> call, @NonNull Response<Rates> response) {

                    // Null when the server returns a non-success HTTP status, which Retrofit gives
                    // without a body.
                    Rates rates = response.body();

                    if (rates != null) {
                        // Status 1 is the only success value; any other status falls to the
                        // no-rates view.
                        if (rates.getStatus() == 1) {

                            // hide no rates view
                            mBinding.layoutNoRates.setVisibility(View.INVISIBLE);

                            List<RateData> rateList = rates.getData();

                            // Both a null list and an empty list show the no-rates view rather
                            // than an empty adapter.
                            if (rateList != null && rateList.size() > 0) {
                                // A new adapter is built for each successful answer, so a retry
                                // replaces the old rows instead of adding to them.
                                RateAdapter rateAdapter = new RateAdapter(RatingAndCommentsActivity.this, rateList);
                                mBinding.recyclerRate.setAdapter(rateAdapter);
                            } else {

                                // show no rates view
                                mBinding.layoutNoRates.setVisibility(View.VISIBLE);
                            }
                        } else {

                            // show no rates view
                            mBinding.layoutNoRates.setVisibility(View.VISIBLE);
                        }
                    } else {

                        // show no rates view
                        mBinding.layoutNoRates.setVisibility(View.VISIBLE);
                    }

                    // Runs after every branch of the response, whatever was shown.
                    mBinding.progressBar.hide();
                }

                @Override
                public void onFailure(@NonNull Call<Rates> call, @NonNull Throwable t) {
                    Log.d("jordan", "onFail : " + t.getMessage());
                    // On failure the no-rates view is left as it was, so the screen shows only the
                    // toast and whatever the list held.
                    mBinding.progressBar.hide();
                    Toast.makeText(RatingAndCommentsActivity.this, getString(R.string.error_happen_try_again), Toast.LENGTH_SHORT).show();
                }
            });
        }else {
            showNoInternetDialog(this);
            // The bar is not shown on this branch; the call only keeps it hidden.
            mBinding.progressBar.hide();
        }
    }

    // Show no internet dialog
    private void showNoInternetDialog(Activity activity){

        // Untitled dialog with a transparent background, full width and content height, built the
        // same way as in the other message and rating screens.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.no_internet_dialog);

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setLayout(layoutParams.width,layoutParams.height);

        AppCompatButton retryButton = dialog.findViewById(R.id.btn_no_internet_retry);
        PushDownAnim.setPushDownAnimTo(retryButton);
        retryButton.setOnClickListener(view -> {
            // Dismisses first; if the device is still offline, getRatesCall opens a new dialog.
            dialog.dismiss();
            getRatesCall();
        });

        dialog.show();
    }

    @Override
    public void finish() {
        super.finish();
        // Set right after finish so the close slides in from the left and out to the right instead
        // of the default transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
