/*
 * Lets the user send a suggestion or complaint with a name, email and message. Two toggle buttons
 * set msgType, 1 for suggestion and 2 for complaint, and restyle themselves; the send tap
 * validates name, email and message in that order, then copies them into fields and calls
 * sendMessageCall. sendMessageCall checks connectivity and posts through ApiService.sendMessage; a
 * status string of "true" opens the thanks screen and closes this one, anything else shows an
 * error toast. When offline, a dialog offers a retry. Touches hide the soft keyboard, and a normal
 * close slides to the right.
 */
package com.galrevio.supermarket.ui.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import com.galrevio.supermarket.R;
import com.galrevio.supermarket.databinding.ActivitySendMessageBinding;
import com.galrevio.supermarket.model.db.message.Message;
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

public class SendMessageActivity extends AppCompatActivity{

    /**
     * Set by sendMessageValidation before each send; a retry from the dialog reuses them without
     * reading the form again.
     */
    private String name, mail, message;
    /**
     * Starts at 1, so a message sent without tapping either toggle goes as a suggestion.
     */
    private int msgType = 1;
    private ApiService apiService;
    private ActivitySendMessageBinding mBinding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_send_message);
        PushDownAnim.setPushDownAnimTo(mBinding.btnSend);

        // Shown only while a request is in flight.
        mBinding.progressBar.hide();
        apiService = RetrofitClient.getClient().create(ApiService.class);

        // add text watcher
        mBinding.etMail.addTextChangedListener(new ValidationTextWatcher(mBinding.mailLayout));
        mBinding.etMsg.addTextChangedListener(new ValidationTextWatcher(mBinding.msgLayout));
        mBinding.etName.addTextChangedListener(new ValidationTextWatcher(mBinding.nameLayout));

        mBinding.btnBack.setOnClickListener(v -> onBackPressed());
        // Each toggle sets msgType and swaps the two buttons' backgrounds and text colours, so the
        // chosen one has white text.
        mBinding.btnComplaint.setOnClickListener(v -> onComplaintButtonClicked());
        mBinding.btnSuggestion.setOnClickListener(v -> onSuggestionButtonClicked());
        mBinding.btnSend.setOnClickListener(v -> sendMessageValidation());

    }

    private void onSuggestionButtonClicked() {

        // 1 marks a suggestion; onComplaintButtonClicked uses 2.
        msgType = 1;
        mBinding.btnSuggestion.setBackgroundResource(R.drawable.right_button);
        mBinding.btnComplaint.setBackgroundResource(R.drawable.left_button_clicked);

        mBinding.btnSuggestion.setTextColor(ContextCompat.getColor(this,R.color.white));
        mBinding.btnComplaint.setTextColor(ContextCompat.getColor(this,R.color.colorPrimary));
    }

    private void onComplaintButtonClicked() {

        // 2 marks a complaint; the value goes straight into sendMessage as the message type.
        msgType = 2;
        mBinding.btnSuggestion.setBackgroundResource(R.drawable.right_button_clicked);
        mBinding.btnComplaint.setBackgroundResource(R.drawable.left_button);

        mBinding.btnSuggestion.setTextColor(ContextCompat.getColor(this,R.color.colorPrimary));
        mBinding.btnComplaint.setTextColor(ContextCompat.getColor(this,R.color.white));
    }

    private void sendMessageValidation() {

        // The && checks stop at the first failure, so for example an empty name leaves the email
        // and message unchecked on that tap.
        if ((Validation.validateText(mBinding.nameLayout, mBinding.etName,getString(R.string.required_field)))
                &&(Validation.validateEmail(mBinding.mailLayout, mBinding.etMail, getString(R.string.required_field),getString(R.string.wrong_mail)))
                && Validation.validateText(mBinding.msgLayout, mBinding.etMsg,getString(R.string.required_field)))  {
            name = Objects.requireNonNull(mBinding.etName.getText()).toString();
            // Only the email is trimmed; the name and message are sent with their spaces.
            mail = Objects.requireNonNull(mBinding.etMail.getText()).toString().trim();
            message = Objects.requireNonNull(mBinding.etMsg.getText()).toString();
            sendMessageCall();
        }
    }

    private void sendMessageCall(){

        if (NetworkHelper.isNetworkAvailable(this)) {
            mBinding.progressBar.show();
            // msgType is read here, so the toggle chosen when the request starts is the one sent.
            Call<Message> call = apiService.sendMessage(name, mail, message, msgType);
            call.enqueue(new Callback<Message>() {
                @Override
                public void onResponse(@NonNull Call<Message> call, @NonNull Response<Message> response) {
                    Message message = response.body();
                    if (message != null) {
                        // Success here is the string "true", not the number 1 that the rating
                        // screens check.
                        if (message.getStatus().equals("true")) {
                            openThanksActivity();
                        } else {
                            Toast.makeText(SendMessageActivity.this, getString(R.string.error_happen_try_again), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // An error status leaves no body; the send failed.
                        Toast.makeText(SendMessageActivity.this, getString(R.string.error_happen_try_again), Toast.LENGTH_SHORT).show();
                    }
                    // Runs after every response, whether it opened the thanks screen or showed a
                    // toast.
                    mBinding.progressBar.hide();
                }

                @Override
                public void onFailure(@NonNull Call<Message> call, @NonNull Throwable t) {
                    mBinding.progressBar.hide();
                    Toast.makeText(SendMessageActivity.this, getString(R.string.error_happen_try_again), Toast.LENGTH_SHORT).show();
                }
            });
        }else {
            showNoInternetDialog(this);
            // The bar is never shown on this branch; this only keeps it hidden.
            mBinding.progressBar.hide();
        }
    }

    private void showNoInternetDialog(Activity activity) {
        final Dialog dialog = new Dialog(activity);
        // Untitled dialog with a transparent window, so only the no_internet_dialog layout shows;
        // back or an outside tap closes it without a retry.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.no_internet_dialog);

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // Full width and content height, applied after setContentView so the window holds the
        // layout.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setLayout(layoutParams.width, layoutParams.height);

        AppCompatButton retryButton = dialog.findViewById(R.id.btn_no_internet_retry);
        PushDownAnim.setPushDownAnimTo(retryButton);
        // Dismisses first, then resends the stored fields; if still offline, a new dialog opens.
        retryButton.setOnClickListener(view -> {
            dialog.dismiss();
            sendMessageCall();
        });

        dialog.show();
    }

    private void openThanksActivity() {
        // Opens the thanks screen with a slide to the left, then closes this screen so back does
        // not return to the sent form.
        startActivity(new Intent(this, ThanksForContactActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        // The activity's own finish, not the override below, so its reverse slide does not replace
        // the forward slide set just above.
        super.finish();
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
        // The touch still goes on to the views, so buttons keep working.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        super.finish();
        // Every close except the one after a successful send plays this rightward slide, including
        // the back button.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
