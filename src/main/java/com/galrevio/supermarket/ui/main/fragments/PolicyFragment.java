/*
 * Fetches the app settings and shows their policy text as HTML. onCreateView reads the language,
 * builds the Retrofit service, wires the back button and starts getSettingsDetails at once. When
 * the reply has a body it goes to preparePolicyDetails. A missing body or missing data is reported
 * with the same toast as a network failure, and onRetry repeats the request.
 */
package com.galrevio.supermarket.ui.main.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import com.galrevio.supermarket.R;
import com.galrevio.supermarket.base.ParentFragment;
import com.galrevio.supermarket.databinding.FragmentPolicyBinding;
import com.galrevio.supermarket.model.db.settings.Settings;
import com.galrevio.supermarket.model.db.settings.SettingsData;
import com.galrevio.supermarket.model.network.ApiService;
import com.galrevio.supermarket.model.network.RetrofitClient;
import com.galrevio.supermarket.model.storage.SharedPreferenceManager;
import com.galrevio.supermarket.utils.NetworkHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PolicyFragment extends ParentFragment {

    private ApiService apiService;
    private FragmentPolicyBinding mBinding;
    private String lang;

    public PolicyFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_policy, container, false);
        // Read on each view creation, so a changed language setting applies when the screen's view
        // is recreated.
        lang = SharedPreferenceManager.getInstance().getString("APP_LANGUAGE", "ar");
        apiService = RetrofitClient.getClient().create(ApiService.class);
        mBinding.btnBack.setOnClickListener(v -> mActivity.onBackPressed());

        getSettingsDetails();
        return mBinding.getRoot();
    }


    /**
     * Hides the spinner once the text is shown; the caller reports settings without data.
     */
    private void preparePolicyDetails(Settings settings) {
        SettingsData data = settings.getData();
        if (data != null) {
            String policyText = data.getPolices();
            // Html.fromHtml turns the markup into styled text for the TextView; the one-argument
            // form is used.
            mBinding.tvPolicy.setText(Html.fromHtml(policyText));

            mBinding.progressBar.hide();
        }
    }

    private void getSettingsDetails() {
        if (NetworkHelper.isNetworkAvailable(mContext)) {
            apiService.getSettings(lang).enqueue(new Callback<Settings>() {
                @Override
                public void onResponse(Call<Settings> call, Response<Settings> response) {
                    // The user left the screen before the reply; it loads again when reopened.
                    if (getView() == null) return;
                    Settings settings = response.body();

                    // Both checks run in turn: a body with data shows the text, and a body without
                    // data falls through to the toast below.
                    if (settings != null)
                        preparePolicyDetails(settings);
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
            // Offline, only the dialog is shown and no request is queued.
            showNoInternetDialog();
        }
    }

    @Override
    protected void onRetry() {
        // Reruns the settings request with the language read when the view was created.
        super.onRetry();
        getSettingsDetails();
    }
}
