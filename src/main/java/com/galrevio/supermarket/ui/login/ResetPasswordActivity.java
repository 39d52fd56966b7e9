/*
 * Lets a user set a new password during a reset flow. The user id comes from the launching
 * intent's EXTRA_USER_ID extra. The new password and its confirmation are checked on the device,
 * then both are sent through the Retrofit ApiService. A reply with status 1 opens a fresh
 * LoginActivity task; any other status, an empty body or a transport failure shows a try-again
 * toast. When no network is found, a dialog offers a retry that runs the same request path again.
 */
package com.galrevio.supermarket.ui.login;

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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.DataBindingUtil;

import com.galrevio.supermarket.R;
import com.galrevio.supermarket.databinding.ActivityResetPasswordBinding;
import com.galrevio.supermarket.model.db.password.resetpassword.ResetPassword;
import com.galrevio.supermarket.model.network.ApiService;
import com.galrevio.supermarket.model.network.RetrofitClient;
import com.galrevio.supermarket.utils.NetworkHelper;
import com.galrevio.supermarket.utils.Validation;
import com.galrevio.supermarket.utils.ValidationTextWatcher;
import com.thekhaeng.pushdownanim.PushDownAnim;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResetPasswordActivity extends AppCompatActivity {
    private ActivityResetPasswordBinding mBinding;
    private ApiService apiService;
    /**
     * Kept so that resetPasswordCall can read the user id on every attempt, including retries from
     * the no-internet dialog.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_reset_password);
        PushDownAnim.setPushDownAnimTo(mBinding.btnResetPassword);
        // Hidden at start; it is shown only while a request is in flight.
        mBinding.progressBar.hide();
        intent = getIntent();
        // One service proxy per activity, reused by every reset attempt.
        apiService = RetrofitClient.getClient().create(ApiService.class);
        mBinding.etPassword.addTextChangedListener(new ValidationTextWatcher(mBinding.passwordLayout));
        mBinding.etConfirmPassword.addTextChangedListener(new ValidationTextWatcher(mBinding.confirmPasswordLayout));
        mBinding.btnBack.setOnClickListener(v -> onBackPressed());
        mBinding.btnResetPassword.setOnClickListener(v -> onResetButtonClicked());
    }

    private void onResetButtonClicked() {
        // Stops when Validation rejects the password; the required-field and too-short messages
        // are passed in for it to use.
        if (!Validation.validatePassword(mBinding.passwordLayout, mBinding.etPassword,
                getString(R.string.required_field), getString(R.string.short_password)))
            return;
        // The confirmation must match exactly, case included. For example, "abc123" against
        // "abc124" only sets password_not_match on the confirm field, and nothing is sent.
        if (!Objects.requireNonNull(mBinding.etPassword.getText()).toString()
                .equals(Objects.requireNonNull(mBinding.etConfirmPassword.getText()).toString()))
            mBinding.confirmPasswordLayout.setError(getString(R.string.password_not_match));
        else
            resetPasswordCall();

    }

    private void resetPasswordCall() {
        // Checks connectivity first, so an offline tap opens the retry dialog instead of starting
        // a request.
        if (NetworkHelper.isNetworkAvailable(this)) {
            mBinding.progressBar.show();
            // Sends the id from the intent and both fields. If the extra is absent, getStringExtra
            // yields null and that null is passed on.
            Call<ResetPassword> call = apiService.resetPassword(intent.getStringExtra("EXTRA_USER_ID"),
                    Objects.requireNonNull(mBinding.etPassword.getText()).toString(),
                    Objects.requireNonNull(mBinding.etConfirmPassword.getText()).toString());
            // enqueue runs the request off the main thread, and Retrofit on Android delivers these
            // callbacks on the main thread, so the view calls inside them are allowed.
            call.enqueue(new Callback<ResetPassword>() {
                @Override
                public void onResponse(Call<ResetPassword> call, Response<ResetPassword> response) {
                    ResetPassword resetPassword = response.body();
                    if (resetPassword != null) {
                        // Only status 1 counts as success; any other value, such as 0, gets the
                        // generic error toast.
                        if (resetPassword.getStatus() == 1) {
                            Toast.makeText(ResetPasswordActivity.this,
                                    getString(R.string.password_reset_successfully), Toast.LENGTH_SHORT).show();
                            // Does not call finish; the clear-task flags in backToLogin remove
                            // this screen from the stack.
                            backToLogin();
                        } else {
                            Toast.makeText(ResetPasswordActivity.this, getString(R.string.error_happen_try_again),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // A null body covers non-2xx responses as well as empty bodies, and both
                        // are treated as errors.
                        Toast.makeText(ResetPasswordActivity.this, getString(R.string.error_happen_try_again),
                                Toast.LENGTH_SHORT).show();
                    }
                    // Reached after every branch above, so the spinner stops whatever the reply
                    // was.
                    mBinding.progressBar.hide();

                }

                @Override
                public void onFailure(Call<ResetPassword> call, Throwable t) {
                    mBinding.progressBar.hide();
                    Log.d("applog", "onFauilur = " + t.getMessage());
                    Toast.makeText(ResetPasswordActivity.this, getString(R.string.error_happen_try_again),
                            Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            showNoInternetDialog(this);
            mBinding.progressBar.hide();
        }
    }

    private void backToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        // CLEAR_TASK together with NEW_TASK discards the whole back stack, so pressing Back on the
        // login screen cannot return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // Uses the same slide pair as finish, so leaving by either route looks the same.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Builds a new dialog on each call. Its retry button dismisses it and calls resetPasswordCall
     * again, which checks the network again and may open another dialog.
     */
    private void showNoInternetDialog(Activity activity) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background lets the layout's own shape show; requireNonNull fails
        // at once if the dialog has no window.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.no_internet_dialog);

        // Makes the dialog full width, with a height that fits its content.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        AppCompatButton btnRetry = dialog.findViewById(R.id.btn_no_internet_retry);
        PushDownAnim.setPushDownAnimTo(btnRetry);
        btnRetry.setOnClickListener(v -> {
            dialog.dismiss();
            resetPasswordCall();
        });
        dialog.show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Hides the keyboard on any touch while a view holds focus, then dispatches the event as
        // usual.
        if (getCurrentFocus() != null) {
            final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        super.finish();
        // Overriding finish gives every exit, Back included, the same slide-out transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

    }
}
