/*
 * Shows the store's contact details and buttons for reaching it. onCreateView hides the content,
 * starts the settings request and routes every action button to onClick. When the reply carries
 * data, prepareSettingsDetails stores the phone, mail, social links and WhatsApp number in fields,
 * fills the texts through setData and reveals the content. onClick hands those fields, or the
 * phone text, to the link and call helpers, so the buttons act on whatever the last reply with
 * data stored. A failed, empty or offline request shows a toast or the no-internet dialog.
 */
package com.galrevio.supermarket.ui.main.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import com.galrevio.supermarket.R;
import com.galrevio.supermarket.base.ParentFragment;
import com.galrevio.supermarket.databinding.FragmentCallUsBinding;
import com.galrevio.supermarket.model.db.settings.Settings;
import com.galrevio.supermarket.model.db.settings.SettingsData;
import com.galrevio.supermarket.model.network.ApiService;
import com.galrevio.supermarket.model.network.RetrofitClient;
import com.galrevio.supermarket.model.storage.SharedPreferenceManager;
import com.galrevio.supermarket.ui.main.SendMessageActivity;
import com.galrevio.supermarket.utils.CommonUtils;
import com.galrevio.supermarket.utils.NetworkHelper;
import com.galrevio.supermarket.utils.OpenLinks;
import com.thekhaeng.pushdownanim.PushDownAnim;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CallUsFragment extends ParentFragment implements View.OnClickListener {

    private FragmentCallUsBinding mBinding;
    private String lang;

    /**
     * Filled only by prepareSettingsDetails and read by setData and onClick; each stays null until
     * a reply with data arrives.
     */
    private String phone, whatsapp, mail, facebook, instagram, twitter;
    private ApiService apiService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lang = SharedPreferenceManager.getInstance().getString("APP_LANGUAGE", "ar");
        apiService = RetrofitClient.getClient().create(ApiService.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_call_us, container, false);

        // Adds a press-down animation to the seven action buttons; the back button is not
        // included.
        PushDownAnim.setPushDownAnimTo(mBinding.btnCall, mBinding.btnCopy, mBinding.btnFacebook, mBinding.btnInstagram,
                mBinding.btnSendMsg, mBinding.btnTwitter, mBinding.btnWhatsapp);

        // Kept hidden until settings data arrives, so the empty contact fields are not shown while
        // loading.
        mBinding.parentLayout.setVisibility(View.INVISIBLE);

        getSettingsDetails();

        mBinding.btnCall.setOnClickListener(this);
        mBinding.btnCopy.setOnClickListener(this);
        mBinding.btnFacebook.setOnClickListener(this);
        mBinding.btnTwitter.setOnClickListener(this);
        mBinding.btnInstagram.setOnClickListener(this);
        mBinding.btnSendMsg.setOnClickListener(this);
        mBinding.btnWhatsapp.setOnClickListener(this);
        mBinding.btnBack.setOnClickListener(view -> mActivity.onBackPressed());

        return mBinding.getRoot();
    }

    private void openSendMessageActivity() {
        startActivity(new Intent(getContext(), SendMessageActivity.class));
        // Follows startActivity so that the slide animations apply to the transition it just
        // started.
        mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onClick(View view) {
        // Each case hands a stored value to a helper; call and copy read the phone text view,
        // which setData filled from the phone field.
        switch (view.getId()) {
            case R.id.btn_whatsapp:
                OpenLinks.openWhatsapp(mContext, whatsapp);
                break;
            case R.id.btn_call:
                CommonUtils.callNumber(mContext, mBinding.tvPhone.getText().toString());
                break;
            case R.id.btn_copy:
                CommonUtils.copyToClipboard(mContext, mBinding.tvPhone.getText().toString());
                break;
            case R.id.btn_facebook:
                OpenLinks.openFacebook(mContext, facebook);
                break;
            case R.id.btn_twitter:
                OpenLinks.openTwitter(mContext, twitter);
                break;
            case R.id.btn_instagram:
                OpenLinks.openInstagram(mContext, instagram);
                break;
            case R.id.btn_send_msg:
                openSendMessageActivity();
                break;
        }
    }

    private void prepareSettingsDetails(Settings settings) {
        SettingsData data = settings.getData();
        if (data != null) {
            // The layout is shown only when data is non-null; otherwise it stays invisible and the
            // caller reports the error.
            mBinding.parentLayout.setVisibility(View.VISIBLE);
            phone = data.getPhone();
            mail = data.getMail();
            facebook = data.getfacebook_link();
            instagram = data.getinstagram_link();
            twitter = data.gettwitter_link();
            whatsapp = data.getWhatsapp();
            setData();
            mBinding.progressBar.hide();
        }
    }

    /**
     * Shows the spinner and fetches the settings in the saved language; a body goes to
     * prepareSettingsDetails.
     */
    private void getSettingsDetails() {
        if (NetworkHelper.isNetworkAvailable(mContext)) {
            mBinding.progressBar.show();
            apiService.getSettings(lang).enqueue(new Callback<Settings>() {
                @Override
                public void onResponse(Call<Settings> call, Response<Settings> response) {
                    // The user left the screen before the reply; it loads again when reopened.
                    if (getView() == null) return;
                    Settings settings = response.body();
                    if (settings != null) {
                        prepareSettingsDetails(settings);
                    }
                    // An error status or a reply without data is reported as a failure is.
                    if (settings == null || settings.getData() == null) {
                        Toast.makeText(mContext, getString(R.string.error_happen_try_again), Toast.LENGTH_SHORT).show();
                        mBinding.progressBar.hide();
                    }
                }

                @Override
                public void onFailure(Call<Settings> call, Throwable t) {
                    if (getView() == null) return;
                    Toast.makeText(mContext, getString(R.string.error_happen_try_again), Toast.LENGTH_SHORT).show();
                    mBinding.progressBar.hide();
                }
            });
        } else {
            showNoInternetDialog();
            mBinding.progressBar.hide();
        }
    }

    /**
     * Facebook, Instagram and Twitter buttons are set GONE when their link is null or empty, so
     * they take no space in the layout.
     */
    private void setData() {
        mBinding.tvPhone.setText(phone);
        mBinding.tvWhatsapp.setText(whatsapp);

        if (facebook == null || facebook.isEmpty())
            mBinding.btnFacebook.setVisibility(View.GONE);

        if (instagram == null || instagram.isEmpty())
            mBinding.btnInstagram.setVisibility(View.GONE);

        if (twitter == null || twitter.isEmpty())
            mBinding.btnTwitter.setVisibility(View.GONE);

    }

    /**
     * Repeats the settings request after the base class's retry handling.
     */
    @Override
    protected void onRetry() {
        super.onRetry();
        getSettingsDetails();
    }
}
