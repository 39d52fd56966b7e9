/*
 * Signs a user in with phone and password. On success it saves the returned profile through
 * SharedPreferenceManager, then replaces the task with MainActivity. The forgot-password and
 * create-account buttons open their own screens. The login button runs onLoginButtonClicked, which
 * validates both fields before calling loginCall. loginCall sends the request only when
 * NetworkHelper reports a connection; otherwise it opens a no-internet dialog whose Retry calls
 * loginCall again. The progress bar is visible only between sending a request and its callback.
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
import com.galrevio.supermarket.databinding.ActivityLoginBinding;
import com.galrevio.supermarket.model.db.login.Login;
import com.galrevio.supermarket.model.db.login.LoginData;
import com.galrevio.supermarket.model.network.ApiService;
import com.galrevio.supermarket.model.network.RetrofitClient;
import com.galrevio.supermarket.model.storage.SharedPreferenceManager;
import com.galrevio.supermarket.ui.main.MainActivity;
import com.galrevio.supermarket.ui.register.RegisterActivity;
import com.galrevio.supermarket.utils.NetworkHelper;
import com.galrevio.supermarket.utils.Validation;
import com.galrevio.supermarket.utils.ValidationTextWatcher;
import com.google.android.material.snackbar.Snackbar;
import com.thekhaeng.pushdownanim.PushDownAnim;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {

    private ActivityLoginBinding mBinding;
    private ApiService apiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_login);
        // The press-down animation is attached to the three action buttons but not to the back
        // button.
        PushDownAnim.setPushDownAnimTo(mBinding.btnLogin, mBinding.btnForgetPassword, mBinding.btnCreateAccount);
        mBinding.progressBar.hide();

        // Built once in onCreate; loginCall and every retry reuse it.
        apiService = RetrofitClient.getClient().create(ApiService.class);


        // Each field gets its own watcher bound to its own input layout.
        mBinding.etPhone.addTextChangedListener(new ValidationTextWatcher(mBinding.phoneLayout));
        mBinding.etPassword.addTextChangedListener(new ValidationTextWatcher(mBinding.passwordLayout));
        mBinding.btnBack.setOnClickListener(view -> onBackPressed());
        mBinding.btnForgetPassword.setOnClickListener(view -> openForgetPasswordActivity());
        mBinding.btnCreateAccount.setOnClickListener(view -> openRegisterActivity());
        mBinding.btnLogin.setOnClickListener(view -> onLoginButtonClicked());

    }

    private void onLoginButtonClicked() {
        // the password is only validated once the phone is valid
        if (Validation.validatePhone(
                mBinding.phoneLayout, mBinding.etPhone,
                getString(R.string.required_field),
                getString(R.string.wrong_phone))
                && Validation.validatePassword(
                mBinding.passwordLayout, mBinding.etPassword,
                getString(R.string.required_field),
                getString(R.string.short_password))) {
            // Reached only when both validators return true. Either false stops here with no
            // request.
            loginCall();
        }
    }

    private void loginCall() {
        if (NetworkHelper.isNetworkAvailable(this)) {
            mBinding.progressBar.show();
            // Both texts are sent untrimmed. requireNonNull throws if an EditText returns a null
            // Editable.
            apiService.loginUser(
                    Objects.requireNonNull(mBinding.etPhone.getText()).toString(),
                    Objects.requireNonNull(mBinding.etPassword.getText()).toString())
                    .enqueue(new Callback<Login>() {
                        @Override
                        public void onResponse(Call<Login> call, Response<Login> response) {
                            // String.valueOf logs "null" when there is no body rather than
                            // throwing.
                            Log.d("LoginTag", String.valueOf(response.body()));

                            Login login = response.body();
                            // A null body means a non-2xx response or an empty reply.
                            if (login != null) {
                                if (login.getStatus() == 1) {
                                    // A status of 1 is expected to carry data, since every put
                                    // below reads from it.
                                    LoginData data = login.getData();


                                    //save all info we get from this request to shared preferences
                                    SharedPreferenceManager.getInstance().put("IS_LOGIN", true);

                                    // Email, name, phone and image are stored exactly as the
                                    // server returns them.
                                    SharedPreferenceManager.getInstance().put("USER_EMAIL", data.getEmail());
                                    SharedPreferenceManager.getInstance().put("USER_NAME", data.getName());
                                    SharedPreferenceManager.getInstance().put("USER_PHONE", data.getPhone());
                                    SharedPreferenceManager.getInstance().put("USER_IMAGE", data.getImage());
                                    // The id is stored as text, for example 42 becomes "42".
                                    SharedPreferenceManager.getInstance().put("USER_ID", String.valueOf(data.getId()));

                                    // City and build type are stored as ints; a null or non-numeric
                                    // value is stored as -1, the value read when none is set.
                                    SharedPreferenceManager.getInstance().put("USER_CITY", data.getCity() != null && data.getCity().matches("\\d+") ? Integer.parseInt(data.getCity()) : -1);
                                    SharedPreferenceManager.getInstance().put("USER_BUILD_TYPE", data.getType_build() != null && data.getType_build().matches("\\d+") ? Integer.parseInt(data.getType_build()) : -1);
                                    // Group, villa, building, flat and full address are stored as
                                    // returned, with no conversion.
                                    SharedPreferenceManager.getInstance().put("USER_GROUP_NUMBER", data.getGroup_nom());
                                    SharedPreferenceManager.getInstance().put("USER_VILLA_NUMBER", data.getVilla_nom());
                                    SharedPreferenceManager.getInstance().put("USER_BUILD_NUMBER", data.getBuilding_nom());
                                    SharedPreferenceManager.getInstance().put("USER_FLAT_NUMBER", data.getFlat());
                                    SharedPreferenceManager.getInstance().put("USER_FULL_ADDRESS", data.getFull_address());

                                    // Called after every put, so MainActivity starts with the full
                                    // profile already saved.
                                    openHomeActivity();

                                } else {
                                    // For any status other than 1, the server's own message is
                                    // shown, for example a wrong password.
                                    Snackbar.make(mBinding.parentLayout, login.getMessage(), Snackbar.LENGTH_LONG).show();
                                }
                            } else {
                                // An error status has no body: the same message as a failure.
                                Toast.makeText(LoginActivity.this,
                                        getString(R.string.error_happen_try_again),
                                        Toast.LENGTH_SHORT).show();
                            }
                            // Hidden after every branch, so the bar never outlives the response.
                            mBinding.progressBar.hide();
                        }

                        @Override
                        public void onFailure(Call<Login> call, Throwable t) {
                            // Reached on connection errors or when the body cannot be converted to
                            // Login.
                            Log.d("AppDebug", "onFailure: " + t.getMessage());
                            mBinding.progressBar.hide();
                            Toast.makeText(LoginActivity.this,
                                    getString(R.string.error_happen_try_again),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });

        } else {
            // The dialog replaces the request; the progress bar was not shown in this branch.
            showNoInternetDialog(this);
            mBinding.progressBar.hide();
        }
    }

    /**
     * Same dialog as the other login screens: title-less, transparent and full-width. Retry
     * dismisses it and calls loginCall, which checks the network again and may open a new dialog.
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
            // Dismissed before loginCall, so a second dialog opened by a still-missing network
            // does not stack on this one.
            dialog.dismiss();
            loginCall();
        });

        dialog.show();
    }


    private void openForgetPasswordActivity() {
        // Starts with no extras; ForgetPasswordActivity collects the phone itself.
        startActivity(new Intent(this, ForgetPasswordActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }

    private void openRegisterActivity() {
        // This screen stays on the back stack, so returning from registration lands here.
        startActivity(new Intent(this, RegisterActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openHomeActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TASK with NEW_TASK removes LoginActivity and everything below it, so back from
        // MainActivity does not return to login.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Any touch hides the keyboard of the focused view, then dispatches normally so clicks
        // still register.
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
        // Mirrors the forward slide used when this screen was opened.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }


}
