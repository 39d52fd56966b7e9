/*
 * Lets a user who forgot their password submit a phone number so the password can be recovered.
 * onCreate binds the layout and builds the ApiService. A Continue click validates the phone, then
 * forgetPasswordCall sends it asynchronously if a network is available; otherwise it opens the
 * no-internet dialog, whose Retry runs forgetPasswordCall again. On a status of 1, the returned
 * data string is passed as the user id to PhoneValidationActivity with NEW_USER false, so that
 * screen runs the existing-user verification.
 */
package com.galrevio.supermarket.ui.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.DataBindingUtil;

import com.galrevio.supermarket.R;
import com.galrevio.supermarket.databinding.ActivityForgetPasswordBinding;
import com.galrevio.supermarket.model.db.password.forgetpassword.ForgetPassword;
import com.galrevio.supermarket.model.network.ApiService;
import com.galrevio.supermarket.model.network.RetrofitClient;
import com.galrevio.supermarket.utils.NetworkHelper;
import com.galrevio.supermarket.utils.Validation;
import com.galrevio.supermarket.utils.ValidationTextWatcher;
import com.google.android.material.snackbar.Snackbar;
import com.thekhaeng.pushdownanim.PushDownAnim;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgetPasswordActivity extends AppCompatActivity {

    private ActivityForgetPasswordBinding mBinding;
    private ApiService apiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The binding must exist before any mBinding access below; every later step reads views
        // through it.
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_forget_password);
        PushDownAnim.setPushDownAnimTo(mBinding.btnContinue);
        // The progress bar starts hidden and is shown only while a request is in flight.
        mBinding.progressBar.hide();

        // One ApiService is created per activity instance and reused for every retry.
        apiService = RetrofitClient.getClient().create(ApiService.class);


        mBinding.etPhone.addTextChangedListener(new ValidationTextWatcher(mBinding.phoneLayout));
        mBinding.btnBack.setOnClickListener(view -> onBackPressed());
        mBinding.btnContinue.setOnClickListener(view -> onContinueButtonClick());


    }

    private void onContinueButtonClick() {
        // Both error strings are handed to the validator. A false result returns before the
        // network check, so an invalid phone never reaches the server.
        if (!Validation.validatePhone(
                mBinding.phoneLayout, mBinding.etPhone,
                getString(R.string.required_field),
                getString(R.string.wrong_phone))) {
            return;
        }

        forgetPasswordCall();

    }

    private void forgetPasswordCall() {
        if (NetworkHelper.isNetworkAvailable(this)) {
            mBinding.progressBar.show();

            // requireNonNull turns a null Editable into a NullPointerException instead of sending
            // "null". The phone text is sent exactly as typed.
            apiService.forgetPassword(Objects.requireNonNull(mBinding.etPhone.getText()).toString())
                    .enqueue(new Callback<ForgetPassword>() {
                        @Override
                        public void onResponse(Call<ForgetPassword> call, Response<ForgetPassword> response) {
                            // Retrofit gives a null body for a non-2xx response, so null here
                            // covers both a server error and an empty reply.
                            ForgetPassword forgetPassword = response.body();
                            if (forgetPassword != null) {
                                // Only status 1 counts as success. Any other status is reported as
                                // a phone that does not exist.
                                if (forgetPassword.getStatus() == 1) {
                                    // The response data is used directly as the user id extra for
                                    // the verification screen.
                                    openPhoneValidationActivity(forgetPassword.getData());
                                } else {
                                    Snackbar.make(mBinding.parentLayout, getString(R.string.phone_not_exist), Snackbar.LENGTH_LONG).show();
                                }
                            } else {
                                Log.d("AppDebug", "response null");
                                Toast.makeText(ForgetPasswordActivity.this, R.string.error_happen_try_again, Toast.LENGTH_SHORT).show();
                            }
                            // Hidden after both branches, so the bar never stays visible once a
                            // response arrives.
                            mBinding.progressBar.hide();
                        }
                        

                        @Override
                        public void onFailure(Call<ForgetPassword> call, Throwable t) {
                            // Called for connection errors and for bodies that cannot be converted
                            // to ForgetPassword.
                            mBinding.progressBar.hide();
                            Log.d("AppDebug", "onFailure : " + t.getMessage());
                            Toast.makeText(ForgetPasswordActivity.this,
                                    getString(R.string.error_happen_try_again),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });

        } else {
            // In this branch the bar was never shown. Hiding it keeps it hidden while the dialog
            // is up.
            showNoInternetDialog(this);
            mBinding.progressBar.hide();
        }
    }

    /**
     * Builds a title-less, transparent, full-width dialog from no_internet_dialog. Retry dismisses
     * it first, then calls forgetPasswordCall again, which may reopen it.
     */
    private void showNoInternetDialog(Activity context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        // Back or an outside tap closes the dialog without retrying.
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.no_internet_dialog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        AppCompatButton btnRetry = dialog.findViewById(R.id.btn_no_internet_retry);
        PushDownAnim.setPushDownAnimTo(btnRetry);

        btnRetry.setOnClickListener(view -> {
            dialog.dismiss();
            forgetPasswordCall();
        });

        dialog.show();
    }


    private void openPhoneValidationActivity(String userId) {
        Intent intent = new Intent(this, PhoneValidationActivity.class);
        // With NEW_USER false, PhoneValidationActivity calls verifyOldUserCall, which leads to
        // ResetPasswordActivity.
        intent.putExtra("NEW_USER", false);
        intent.putExtra("EXTRA_USER_ID", userId);
        startActivity(intent);
        // Slides forward; finish plays the mirrored animation when this screen closes.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch anywhere hides the soft keyboard if a view has focus. The event is still
        // passed on, so the tap itself works as usual.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm =
                    (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the reverse slide also applies to the back button, which ends
        // in finish.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
