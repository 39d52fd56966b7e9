/*
 * Shows the delivery fees text from the server settings in a full-screen dialog. display creates
 * the dialog and shows it under TAG. onCreate sets the full-screen style, onStart stretches the
 * window and sets its animation, and onCreateView finds the views, reads the language and starts
 * the request. A reply with data is rendered as HTML; a missing body or data, a network failure or
 * no connection shows a toast and stops the spinner. The toolbar's navigation button and any menu
 * item both close the dialog.
 */
package com.galrevio.supermarket.ui.main.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.galrevio.supermarket.R;
import com.galrevio.supermarket.model.db.settings.Settings;
import com.galrevio.supermarket.model.db.settings.SettingsData;
import com.galrevio.supermarket.model.network.ApiService;
import com.galrevio.supermarket.model.network.RetrofitClient;
import com.galrevio.supermarket.model.storage.SharedPreferenceManager;
import com.galrevio.supermarket.utils.NetworkHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeliveryFessDialog extends DialogFragment {

    /**
     * Fragment tag that display passes to show, so a caller can find the dialog by it in the same
     * FragmentManager.
     */
    public static final String TAG = "example_dialog";
    private Toolbar mToolbar;
    private TextView delivery_fees_text;
    private String lang;
    private ApiService apiService;
    private ContentLoadingProgressBar progressBar;

    /**
     * Returns the dialog right after show, which commits its fragment transaction asynchronously,
     * so the dialog's views do not exist yet when this returns.
     */
    public static DeliveryFessDialog display(FragmentManager manager) {
        DeliveryFessDialog dialog = new DeliveryFessDialog();
        dialog.show(manager, TAG);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL,
                R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment is not shown as a dialog, so the window is sized
        // only when one exists.
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Both sizes are MATCH_PARENT, so the window fills the screen instead of taking the
            // default size of a dialog window.
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container,
                savedInstanceState);
        View view = inflater.inflate(R.layout.delivery_fess_dialog,
                container, false);
        mToolbar = view.findViewById(R.id.toolbar);
        delivery_fees_text=view.findViewById(R.id.delivery_fees_text);
        // Kept in fields because getSettingsDetails, started below, and its callbacks use these
        // views.
        progressBar=view.findViewById(R.id.progress_bar);

        lang = SharedPreferenceManager.getInstance().getString("APP_LANGUAGE", "ar");
        apiService = RetrofitClient.getClient().create(ApiService.class);

        // Called only after the views, lang and apiService are set, which the request and its
        // callbacks need.
        getSettingsDetails();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set here, once onCreateView has returned the view and mToolbar has been found.
        mToolbar.setNavigationOnClickListener(v -> dismiss());
        mToolbar.setTitle(R.string.delivery_fees);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        // Any menu item closes the dialog; which item was tapped is not checked.
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                dismiss();
                return true;
            }
        });
    }

    private void prepareDeliveryFeesDetails(Settings settings) {
        SettingsData data=settings.getData();
        if (data != null) {
            String content=data.getDeliveryFees();
            // Html.fromHtml renders the server's markup as styled text rather than showing the
            // tags literally.
            delivery_fees_text.setText(Html.fromHtml(content));
            progressBar.hide();
        }
    }

    private void getSettingsDetails(){
        // With no network, nothing is requested and no retry dialog is shown, since this class
        // does not extend ParentFragment; the spinner stops and a toast says why.
        if (NetworkHelper.isNetworkAvailable(getContext()))
        {
            apiService.getSettings(lang).enqueue(new Callback<Settings>() {
                @Override
                public void onResponse(Call<Settings> call, Response<Settings> response) {
                    // The dialog was closed before the reply.
                    if (getView() == null) return;
                    Settings settings=response.body();
                    if (settings!=null){
                        prepareDeliveryFeesDetails(settings);
                    }
                    // An error status or a reply without data is reported as a failure is.
                    if (settings == null || settings.getData() == null) {
                        Toast.makeText(getContext(), getString(R.string.error_happen_try_again), Toast.LENGTH_SHORT).show();
                        progressBar.hide();
                    }
                }

                @Override
                public void onFailure(Call<Settings> call, Throwable t) {
                    if (getView() == null) return;
                    Toast.makeText(getContext(), getString(R.string.error_happen_try_again), Toast.LENGTH_SHORT).show();
                    progressBar.hide();
                }
            });
        } else {
            Toast.makeText(getContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            progressBar.hide();
        }
    }
}
