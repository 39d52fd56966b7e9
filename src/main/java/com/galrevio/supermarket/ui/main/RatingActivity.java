/*
 * Lets the user give a star rating and a text comment for the product whose id arrives in the
 * intent extra EXTRA_PRODUCT_ID, and posts them with ApiService.addComment. A send tap first
 * requires a non-zero rating, then a valid message; only then does initData copy the form and
 * stored user id into fields and sendRatingCall run. sendRatingCall checks connectivity, shows
 * progress and disables the send button until the callback answers; a status of 1 thanks the user
 * and closes the screen, anything else shows an error toast. When offline, a dialog offers a retry
 * that calls sendRatingCall again. Any touch on the screen hides the soft keyboard.
 */
package com.galrevio.supermarket.ui.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.DataBindingUtil;

import com.galrevio.supermarket.R;
import com.galrevio.supermarket.databinding.ActivityRatingBinding;
import com.galrevio.supermarket.model.db.comment.AddComment;
import com.galrevio.supermarket.model.network.ApiService;
import com.galrevio.supermarket.model.network.RetrofitClient;
import com.galrevio.supermarket.model.storage.SharedPreferenceManager;
import com.galrevio.supermarket.utils.CommonUtils;
import com.galrevio.supermarket.utils.NetworkHelper;
import com.galrevio.supermarket.utils.Validation;
import com.galrevio.supermarket.utils.ValidationTextWatcher;
import com.thekhaeng.pushdownanim.PushDownAnim;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RatingActivity extends AppCompatActivity{

    /**
     * Filled by initData just before each send; a retry from the no-internet dialog reuses these
     * values without reading the form again.
     */
    private String userId, comment, rate , productId;
    private ApiService apiService;

    private ActivityRatingBinding mBinding;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_rating);

        // change status bar color
        CommonUtils.changStatusBarColor(this, R.color.white);

        PushDownAnim.setPushDownAnimTo(mBinding.btnSend);
        intent = getIntent();
        // The bar is shown only while a request is in flight, so it starts hidden.
        mBinding.progressBar.hide();
        apiService = RetrofitClient.getClient().create(ApiService.class);
        mBinding.etMsg.addTextChangedListener(new ValidationTextWatcher(mBinding.msgLayout));
        mBinding.btnClose.setOnClickListener(v -> finish());
        mBinding.btnSend.setOnClickListener(v -> onSendButtonClicked());
    }

    private void onSendButtonClicked() {

        // A rating of 0 means no star is chosen; the message check is skipped and nothing is sent.
        if (mBinding.btnRate.getRating() == 0){
            Toast.makeText(this, R.string.leave_your_rating_first, Toast.LENGTH_SHORT).show();
        }else if (Validation.validateText(mBinding.msgLayout, mBinding.etMsg,getString(R.string.required_field)))  {
            initData();
            sendRatingCall();
        }
    }

    private void initData(){

        // With no stored user id, the empty default is sent as the user id.
        userId = SharedPreferenceManager.getInstance().getString("USER_ID", "");
        // requireNonNull throws at once if the field has no text object, instead of sending the
        // string "null".
        comment = Objects.requireNonNull(mBinding.etMsg.getText()).toString();
        // The rating is sent as text; for a float rating of 4 stars String.valueOf gives "4.0".
        rate = String.valueOf(mBinding.btnRate.getRating());
        // Null when the starting intent carries no EXTRA_PRODUCT_ID.
        productId = intent.getStringExtra("EXTRA_PRODUCT_ID");
    }

    private void sendRatingCall(){

        // On the offline branch the progress bar is never shown and the send button is left
        // enabled.
        if (NetworkHelper.isNetworkAvailable(this)) {
            mBinding.progressBar.show();
            // Off until the reply, so a second tap cannot send the same rating again.
            mBinding.btnSend.setEnabled(false);
            // Arguments go in the order product id, user id, rating, comment.
            Call<AddComment> call = apiService.addComment(productId, userId, rate, comment);
            Log.d("jordan", "id from RatingActivity = "+ productId);
            call.enqueue(new Callback<AddComment>() {
                @Override
                public void onResponse(@NonNull Call<AddComment> call, @NonNull Response<AddComment> response) {
                    // Retrofit gives a null body for a non-success HTTP status; that case is only
                    // logged, with no toast.
                    AddComment addComment = response.body();
                    if (addComment != null) {
                        // Status 1 is the only value treated as success.
                        if (addComment.getStatus() == 1) {
                            Toast.makeText(RatingActivity.this, getString(R.string.thanks_for_rating), Toast.LENGTH_SHORT).show();
                            Log.d("jordan", "id from Response = "+ response.body().getData().getProduct_id());
                            // finish only schedules the close, so the lines after the if still run
                            // and reset the bar and button.
                            finish();
                        } else {
                            Toast.makeText(RatingActivity.this, getString(R.string.error_happen_try_again), Toast.LENGTH_SHORT).show();
                        }
                    }else
                        Log.d("jordan", "response null");
                    // Runs for every response, including failures, so the user can send again.
                    mBinding.progressBar.hide();
                    mBinding.btnSend.setEnabled(true);
                }

                @Override
                public void onFailure(@NonNull Call<AddComment> call, @NonNull Throwable t) {
                    // Reached on a network or conversion error; the button is re-enabled so the
                    // user can try again.
                    mBinding.progressBar.hide();
                    mBinding.btnSend.setEnabled(true);
                    Toast.makeText(RatingActivity.this, getString(R.string.error_happen_try_again), Toast.LENGTH_SHORT).show();
                }
            });
        }else{
            showNoInternetDialog(this);
            mBinding.progressBar.hide();
        }
    }

    private void showNoInternetDialog(Activity activity) {
        // No title and a transparent window background, so only the no_internet_dialog layout is
        // drawn.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        // Back or an outside tap closes the dialog without retrying.
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.no_internet_dialog);

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // Full screen width and content height; applied after setContentView so the window already
        // exists.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setLayout(layoutParams.width, layoutParams.height);

        AppCompatButton retryButton = dialog.findViewById(R.id.btn_no_internet_retry);
        PushDownAnim.setPushDownAnimTo(retryButton);
        // Dismisses first, then retries; if the device is still offline, sendRatingCall opens a
        // fresh dialog.
        retryButton.setOnClickListener(view -> {
            dialog.dismiss();
            sendRatingCall();
        });

        dialog.show();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // A focused view is needed to get the window token that hideSoftInputFromWindow takes.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }
        // The event is still passed on, so taps reach the buttons after the keyboard is hidden.
        return super.dispatchTouchEvent(ev);
    }
}
