/*
 * Changes the logged-in user's password. The old and new passwords are validated on the device,
 * then sent with the USER_ID stored in SharedPreferenceManager through Retrofit. Status 1 closes
 * the screen with a success toast; any other status is shown as an incorrect old password, while
 * an empty body or a network failure gets a generic error. When offline, a dialog's retry button
 * runs the same request path again.
 */
package com.galrevio.supermarket.ui.main;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.DataBindingUtil;

import com.galrevio.supermarket.R;
import com.galrevio.supermarket.databinding.ActivityEditPasswordBinding;
import com.galrevio.supermarket.model.db.password.editpassword.EditPassword;
import com.galrevio.supermarket.model.network.ApiService;
import com.galrevio.supermarket.model.network.RetrofitClient;
import com.galrevio.supermarket.model.storage.SharedPreferenceManager;
import com.galrevio.supermarket.utils.NetworkHelper;
import com.galrevio.supermarket.utils.Validation;
import com.galrevio.supermarket.utils.ValidationTextWatcher;
import com.google.android.material.snackbar.Snackbar;
import com.thekhaeng.pushdownanim.PushDownAnim;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditPasswordActivity extends AppCompatActivity {
    private ActivityEditPasswordBinding mBinding;
    /**
     * Created once in onCreate and reused by each save and each retry.
     */
    private ApiService apiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_edit_password);
        PushDownAnim.setPushDownAnimTo(mBinding.btnSave);
        // Hidden until editPasswordCall starts a request.
        mBinding.progressBar.hide();
        apiService = RetrofitClient.getClient().create(ApiService.class);
        mBinding.etNewPassword.addTextChangedListener(new ValidationTextWatcher(mBinding.newPasswordLayout));
        mBinding.etOldPassword.addTextChangedListener(new ValidationTextWatcher(mBinding.oldPasswordLayout));
        mBinding.btnBack.setOnClickListener(v -> onBackPressed());
        mBinding.btnSave.setOnClickListener(v -> onSaveButtonClicked());
    }

    private void onSaveButtonClicked() {
        // The && short-circuits: if the old password fails, the new one is not validated, so only
        // the first bad field shows an error.
        if (Validation.validatePassword(mBinding.oldPasswordLayout, mBinding.etOldPassword,
                getString(R.string.required_field), getString(R.string.short_password)) &&
                Validation.validatePassword(mBinding.newPasswordLayout, mBinding.etNewPassword,
                        getString(R.string.required_field), getString(R.string.short_password))) {
            editPasswordCall();
        }
    }

    private void editPasswordCall() {
        // Checking the network before showing the spinner keeps it from spinning while offline.
        if (NetworkHelper.isNetworkAvailable(this)) {
            mBinding.progressBar.show();
            // The id comes from stored preferences, falling back to the default given here when
            // none was saved.
            Call<EditPassword> call = apiService.editPassword(SharedPreferenceManager.getInstance()
                            .getString("USER_ID", ""),
                    Objects.requireNonNull(mBinding.etOldPassword.getText()).toString(),
                    Objects.requireNonNull(mBinding.etNewPassword.getText()).toString());
            // Callbacks arrive on the main thread, so toasts, the snackbar and finish can be
            // called directly.
            call.enqueue(new Callback<EditPassword>() {
                @Override
                public void onResponse(Call<EditPassword> call, Response<EditPassword> response) {
                    EditPassword editPassword = response.body();
                    if (editPassword != null) {
                        // Any status other than 1 is reported as a wrong old password; the reply
                        // is not read for another reason.
                        if (editPassword.getStatus() == 1) {
                            Toast.makeText(EditPasswordActivity.this,
                                    getString(R.string.password_edited_successfully), Toast.LENGTH_SHORT).show();
                            // Runs the overridden finish, so the screen closes with the slide-out
                            // animation.
                            finish();
                        } else {
                            // A long snackbar tied to parentLayout leaves the screen open, so the
                            // user can correct the old password and save again.
                            Snackbar.make(mBinding.parentLayout, getString(R.string.old_password_incorrect),
                                    Snackbar.LENGTH_LONG).show();
                        }
                    } else {
                        // Reached when Retrofit gives no body, which includes non-2xx responses.
                        Toast.makeText(EditPasswordActivity.this, getString(R.string.error_happen_try_again),
                                Toast.LENGTH_SHORT).show();
                    }
                    // Runs on every onResponse path; on success it runs after finish has already
                    // been requested.
                    mBinding.progressBar.hide();

                }

                @Override
                public void onFailure(Call<EditPassword> call, Throwable t) {
                    // Transport errors, such as a timeout or no route, end up here rather than in
                    // onResponse.
                    mBinding.progressBar.hide();
                    Toast.makeText(EditPasswordActivity.this, getString(R.string.error_happen_try_again),
                            Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            showNoInternetDialog(this);
            mBinding.progressBar.hide();
        }
    }

    /**
     * A new dialog is built per offline attempt. Retry dismisses it before calling
     * editPasswordCall, which rechecks connectivity.
     */
    private void showNoInternetDialog(Activity activity) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requireNonNull fails at once if the dialog has no window. The transparent background
        // lets the layout draw its own shape.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.no_internet_dialog);

        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        AppCompatButton btnRetry = dialog.findViewById(R.id.btn_no_internet_retry);
        PushDownAnim.setPushDownAnimTo(btnRetry);
        btnRetry.setOnClickListener(v -> {
            dialog.dismiss();
            editPasswordCall();
        });
        dialog.show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch hides the soft keyboard if a view holds focus, then normal dispatch continues.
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
        // Applies the slide animation to every exit, including the finish after a successful
        // change.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
