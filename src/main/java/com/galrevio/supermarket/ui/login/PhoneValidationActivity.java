/*
 * Checks a one-time code entered in a pin view against a user id taken from the launching intent,
 * and offers a resend after a countdown. The NEW_USER extra picks between two requests.
 * verifyNewUserCall opens LoginActivity on success and clears the task. verifyOldUserCall opens
 * ResetPasswordActivity with the id returned in the response. The id field is set once in onCreate
 * and sent with every request. The code field is updated by the pin view listener and again on
 * each verify click. resendOtpTimer keeps the resend text inactive for 60 seconds, and each resend
 * that reaches a callback restarts it. With no network, each request opens a dialog whose Retry
 * repeats that same request.
 */
package com.galrevio.supermarket.ui.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.galrevio.supermarket.databinding.ActivityPhoneValidationBinding;
import com.galrevio.supermarket.model.db.password.resend.ResendSms;
import com.galrevio.supermarket.model.db.verify.newuser.VerifyNewUser;
import com.galrevio.supermarket.model.db.verify.olduser.VerifyOldUser;
import com.galrevio.supermarket.model.db.verify.olduser.VerifyOldUserData;
import com.galrevio.supermarket.model.network.ApiService;
import com.galrevio.supermarket.model.network.RetrofitClient;
import com.galrevio.supermarket.utils.NetworkHelper;
import com.google.android.material.snackbar.Snackbar;
import com.thekhaeng.pushdownanim.PushDownAnim;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PhoneValidationActivity extends AppCompatActivity {

    /**
     * id comes from EXTRA_USER_ID and goes with every request; code holds the latest pin value and
     * goes only with the verify requests.
     */
    private String id, phone, code;
    private ActivityPhoneValidationBinding mBinding;
    private Intent intent;
    private ApiService apiService;
    /**
     * Holds the most recently started timer so onDestroy can cancel it.
     */
    private CountDownTimer resendTimer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The binding must be set before the progress bar, buttons and pin view are touched below.
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_phone_validation);
        PushDownAnim.setPushDownAnimTo(mBinding.btnVerify);

        apiService = RetrofitClient.getClient().create(ApiService.class);


        mBinding.progressBar.hide();
        // The intent is kept in a field because NEW_USER is read again on every verify.
        intent = getIntent();
        // ForgetPasswordActivity puts its response data under this key, so for that path id is the
        // server's user id.
        id = intent.getStringExtra("EXTRA_USER_ID");
        phone = intent.getStringExtra("EXTRA_PHONE_NUMBER");


        mBinding.btnBack.setOnClickListener(view -> onBackPressed());
        mBinding.btnVerify.setOnClickListener(view -> onValidateButtonClicked());
        // The listener is registered before the timer starts, so the pin view records input from
        // the first keystroke.
        setPinViewListener();
        // Started at once, so the resend text stays inactive for the first 60 seconds on this
        // screen.
        resendOtpTimer();

    }

    private void setPinViewListener() {
        // On each pin view event, the current value is copied into code and the keyboard of the
        // focused view is hidden.
        mBinding.pinView.setPinViewEventListener((pinView, fromUser) -> {
            code = pinView.getValue();
            View view = getCurrentFocus();
            if (view != null) {
                InputMethodManager imm =
                        (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

            }
        });
    }

    private void onValidateButtonClicked() {
        // Guards against an empty pin. The request sends the pin's value as it is now, also when
        // it is only partly filled.
        if (mBinding.pinView.getValue().isEmpty()) {
            Toast.makeText(PhoneValidationActivity.this,
                    getString(R.string.enter_otp_first),
                    Toast.LENGTH_SHORT).show();
        } else {
            code = mBinding.pinView.getValue();
            // The extra defaults to false, so a launch without NEW_USER takes the existing-user
            // path.
            if (intent.getBooleanExtra("NEW_USER", false)){
                verifyNewUserCall();
            }else {
                verifyOldUserCall();
            }
        }
    }

    private void verifyOldUserCall() {
        if (NetworkHelper.isNetworkAvailable(this)) {
            mBinding.progressBar.show();
            // Sends the id from the intent together with the entered code.
            apiService.verifyOldUser(id, code).enqueue(new Callback<VerifyOldUser>() {
                @Override
                public void onResponse(Call<VerifyOldUser> call, Response<VerifyOldUser> response) {
                    // A null body means a non-2xx response or an empty reply.
                    VerifyOldUser verifyOldUser = response.body();
                    if (verifyOldUser != null) {
                        //there are response from server
                        if (verifyOldUser.getStatus() == 1) {
                            //OTP is correct
                            Log.d("AppDebug", "response from old user");
                            VerifyOldUserData data = verifyOldUser.getData();
                            // With status 1 but no data, nothing is opened or shown; only the
                            // progress bar is hidden below.
                            if (data != null){
                                // The id for the reset screen comes from the response data, not
                                // from the intent.
                                String userId = String.valueOf(data.getId());
                                Toast.makeText(PhoneValidationActivity.this, getString(R.string.checked_successfully), Toast.LENGTH_SHORT).show();
                                openResetPasswordActivity(userId);
                            }
                        } else {
                            //OTP is wrong
                            Snackbar.make(mBinding.parentLayout, getString(R.string.wrong_otp), Snackbar.LENGTH_LONG).show();

                        }
                    } else {
                        //there are no response from server
                        Toast.makeText(PhoneValidationActivity.this,
                                getString(R.string.error_happen_try_again),
                                Toast.LENGTH_SHORT).show();
                        Log.d("AppDebug", "old response null");

                    }
                    // Hidden after every branch, including the null-data case.
                    mBinding.progressBar.hide();
                }

                @Override
                public void onFailure(Call<VerifyOldUser> call, Throwable t) {
                    Log.d("AppDebug", "onFailure: " + t.getMessage());
                    mBinding.progressBar.hide();
                    Toast.makeText(PhoneValidationActivity.this,
                            getString(R.string.error_happen_try_again),
                            Toast.LENGTH_SHORT).show();

                }
            });
        } else {
            // The method reference lets the dialog's Retry re-enter this same verification.
            showNoInternetDialog(this, this::verifyOldUserCall);
            mBinding.progressBar.hide();
        }
    }

    private void openResetPasswordActivity(String userId) {
        Intent intent = new Intent(this, ResetPasswordActivity.class);
        // ResetPasswordActivity receives the user id under the same key this screen read it from.
        intent.putExtra("EXTRA_USER_ID", userId);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void verifyNewUserCall() {
        if (NetworkHelper.isNetworkAvailable(this)) {
            mBinding.progressBar.show();
            // Same request shape as the old-user path: the intent id plus the entered code.
            apiService.verifyNewUser(id, code).enqueue(new Callback<VerifyNewUser>() {
                @Override
                public void onResponse(Call<VerifyNewUser> call, Response<VerifyNewUser> response) {
                    VerifyNewUser verifyNewUser = response.body();
                    if (verifyNewUser != null) {
                        //there are response from server
                        if (verifyNewUser.getStatus() == 1) {
                            //OTP is correct
                            Log.d("AppDebug", "response from new user");
                            Toast.makeText(PhoneValidationActivity.this,
                                    getString(R.string.verified_successfully),
                                    Toast.LENGTH_SHORT).show();
                            // Opened only for status 1. A wrong code shows a snackbar and leaves
                            // the user here to retry.
                            openLoginActivity();


                        } else {
                            //OTP is wrong
                            Snackbar.make(mBinding.parentLayout, getString(R.string.wrong_otp), Snackbar.LENGTH_LONG).show();

                        }
                    } else {
                        //there are no response from server
                        Toast.makeText(PhoneValidationActivity.this,
                                getString(R.string.error_happen_try_again),
                                Toast.LENGTH_SHORT).show();
                        Log.d("AppDebug", "old response null");

                    }
                    // Hidden after every branch, so the bar never outlives the response.
                    mBinding.progressBar.hide();
                }

                @Override
                public void onFailure(Call<VerifyNewUser> call, Throwable t) {
                    Log.d("AppDebug", "onFailure: " + t.getMessage());
                    mBinding.progressBar.hide();
                    Toast.makeText(PhoneValidationActivity.this,
                            getString(R.string.error_happen_try_again),
                            Toast.LENGTH_SHORT).show();

                }
            });
        } else {
            // Retry repeats the new-user verification, not the old-user one.
            showNoInternetDialog(this, this::verifyNewUserCall);
            mBinding.progressBar.hide();
        }
    }

    private void resendSmsCall() {
        if (NetworkHelper.isNetworkAvailable(this)) {
            mBinding.progressBar.show();
            // Only the id is sent; the server is expected to issue a new code for it.
            apiService.resendSms(id).enqueue(new Callback<ResendSms>() {
                @Override
                public void onResponse(Call<ResendSms> call, Response<ResendSms> response) {
                    ResendSms resendSms = response.body();
                    if (resendSms != null) {
                        //there are response from server
                        if (resendSms.getStatus() == 1) {
                            //code was resent
                            Log.d("AppDebug", "Pass resend");
                            Toast.makeText(PhoneValidationActivity.this,
                                    getString(R.string.resend_successfully),
                                    Toast.LENGTH_SHORT).show();

                        } else {
                            //resend failed
                            Toast.makeText(PhoneValidationActivity.this,
                                    getString(R.string.error_happen_try_again),
                                    Toast.LENGTH_SHORT).show();
                            Log.d("AppDebug", "old response null");

                        }
                    } else {
                        //there are no response from server
                        Toast.makeText(PhoneValidationActivity.this,
                                getString(R.string.error_happen_try_again),
                                Toast.LENGTH_SHORT).show();
                        Log.d("AppDebug", "old response null");

                    }
                    // Restarted for every body outcome. It also clears the resend listener until
                    // the next onFinish, so repeated resends wait another 60 seconds.
                    resendOtpTimer();
                    mBinding.progressBar.hide();
                }

                @Override
                public void onFailure(Call<ResendSms> call, Throwable t) {
                    Log.d("AppDebug", "onFailure: " + t.getMessage());
                    mBinding.progressBar.hide();
                    // A failed resend also restarts the countdown, so the user still waits before
                    // trying again.
                    resendOtpTimer();
                    Toast.makeText(PhoneValidationActivity.this,
                            getString(R.string.error_happen_try_again),
                            Toast.LENGTH_SHORT).show();

                }
            });
        } else {
            // The no-network branch does not restart the timer, so the resend text stays active.
            showNoInternetDialog(this, this::resendSmsCall);
            mBinding.progressBar.hide();
        }
    }

    private void openLoginActivity(){
        Intent intent = new Intent(this, LoginActivity.class);
        // Clearing the task removes this screen and the screens before it, so back from
        // LoginActivity does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Builds a title-less, transparent, full-width dialog from no_internet_dialog. Back or an
     * outside tap closes it without retrying.
     */
    private void showNoInternetDialog(Activity context, Runnable retry) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.no_internet_dialog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        AppCompatButton btnRetry = dialog.findViewById(R.id.btn_no_internet_retry);
        PushDownAnim.setPushDownAnimTo(btnRetry);

        // Retry repeats the call that found no connection: the verification or the resend.
        btnRetry.setOnClickListener(view -> {
            // Dismissed before retry.run, so a new dialog opened by the retried call does not
            // stack on this one.
            dialog.dismiss();
            retry.run();
        });

        dialog.show();
    }


    private void resendOtpTimer() {
        // No resend during the countdown; onFinish sets the listener again.
        mBinding.tvResend.setOnClickListener(null);
        // Counts down 60000 ms in 1000 ms ticks, which is about 60 updates of the resend label.
        resendTimer = new CountDownTimer(60000, 1000) {

            public void onTick(long millisUntilFinished) {
                // Worked example: 59500 ms left gives seconds 59, minutes 0 and seconds 59, so the
                // label reads the resend text, then " 0:59". %2d pads the minutes to width two,
                // and %02d zero-pads the seconds.
                int seconds = (int) (millisUntilFinished / 1000);
                int minutes = seconds / 60;
                seconds = seconds % 60;

                mBinding.tvResend.setText(getString(R.string.resend_otp) + " " + String.format("%2d", (minutes))
                        + ":" + String.format("%02d", (seconds)));

            }

            public void onFinish() {
                // The press animation is attached only once the text becomes clickable.
                PushDownAnim.setPushDownAnimTo(mBinding.tvResend);

                mBinding.tvResend.setText(getString(R.string.resend_otp));
                // Resend becomes available here, and resendSmsCall's callbacks start the next
                // countdown.
                mBinding.tvResend.setOnClickListener(view -> resendSmsCall());
            }
        }.start();
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Any touch hides the keyboard of the focused view before normal dispatch, so taps still
        // reach their targets.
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
    protected void onDestroy() {
        super.onDestroy();
        // The countdown would otherwise go on updating this screen after it is gone.
        resendTimer.cancel();
    }

    @Override
    public void finish() {
        super.finish();
        // Reverses the forward slide used when this screen was opened.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
