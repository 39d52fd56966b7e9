/*
 * Shows the store's about text in a screen fragment. onCreateView inflates the layout, reads the
 * saved language (default "ar"), builds the API service, wires the back button and starts
 * getSettingsDetails, which asks the server for settings in that language. A reply with data goes
 * to prepareAboutAppDetails, which renders the about field as HTML. A missing body, missing data
 * or network failure shows a try-again toast, and with no network the inherited no-internet dialog
 * is shown instead; onRetry repeats the same request.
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
import com.galrevio.supermarket.databinding.FragmentAboutAppBinding;
import com.galrevio.supermarket.model.db.settings.Settings;
import com.galrevio.supermarket.model.db.settings.SettingsData;
import com.galrevio.supermarket.model.network.ApiService;
import com.galrevio.supermarket.model.network.RetrofitClient;
import com.galrevio.supermarket.model.storage.SharedPreferenceManager;
import com.galrevio.supermarket.utils.NetworkHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AboutAppFragment extends ParentFragment {

    private FragmentAboutAppBinding mBinding;
    private String lang;
    private ApiService apiService;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The binding is kept in a field because the asynchronous callbacks write to its views
        // after this method has returned.
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_about_app, container, false);

        // Read each time the view is created, so a language change takes effect the next time the
        // screen opens.
        lang = SharedPreferenceManager.getInstance().getString("APP_LANGUAGE", "ar");
         apiService = RetrofitClient.getClient().create(ApiService.class);


        mBinding.btnBack.setOnClickListener(view -> mActivity.onBackPressed());

        // Called only after lang and apiService are set, since the request uses both.
        getSettingsDetails();
        return mBinding.getRoot();
    }

    private void prepareAboutAppDetails(Settings settings) {
        SettingsData data=settings.getData();
        if (data != null) {
            String content=data.getAbout();
            // Html.fromHtml turns the server's markup into styled text, so tags in the about field
            // show as formatting rather than as literal text.
            mBinding.tvAbout.setText(Html.fromHtml(content));
            // The spinner is hidden here when data is present; the caller hides it otherwise.
            mBinding.progressBar.hide();
        }
    }

    private void getSettingsDetails(){
        if (NetworkHelper.isNetworkAvailable(mContext))
        {
            // The callbacks use mBinding and the fragment's strings, so they return when the user
            // has left the screen (the view is gone); it loads again when reopened.
            apiService.getSettings(lang).enqueue(new Callback<Settings>() {
                @Override
                public void onResponse(Call<Settings> call, Response<Settings> response) {
                    if (getView() == null) return;
                    Settings settings=response.body();
                    if (settings!=null){
                        prepareAboutAppDetails(settings);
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
        }else {
            showNoInternetDialog();
        }
    }

    /**
     * Repeats getSettingsDetails after the base class's retry handling, using the same language
     * that was read when the view was created.
     */
    @Override
    protected void onRetry() {
        super.onRetry();
        getSettingsDetails();
    }
}
