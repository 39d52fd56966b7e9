package com.galrevio.supermarket.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.galrevio.supermarket.R;
import com.thekhaeng.pushdownanim.PushDownAnim;

import java.util.Objects;

/**
 * Base of the app's fragments: keeps the host as mContext and mActivity, and shows the no
 * internet dialog whose retry button calls onRetry().
 */
public class ParentFragment extends Fragment {
    protected Context mContext;
    protected Activity mActivity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        // After super.onAttach the host is set, so requireActivity() returns it here instead of
        // throwing.
        mActivity = requireActivity();
    }

    /**
     * Shows the no internet dialog; retry dismisses it and calls onRetry().
     */
    protected void showNoInternetDialog() {
        // Built on mActivity, so this must not run before onAttach, while mActivity is still null.
        Dialog d = new Dialog(mActivity);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own shape show in place of the default
        // dialog frame.
        Objects.requireNonNull(d.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        d.setCancelable(true);
        d.setContentView(R.layout.no_internet_dialog);

        // Set after setContentView, or the content sizing replaces it.
        d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The layout must contain btn_no_internet_retry; otherwise findViewById returns null and
        // the next line throws.
        AppCompatButton btnRetry = d.findViewById(R.id.btn_no_internet_retry);
        PushDownAnim.setPushDownAnimTo(btnRetry);
        btnRetry.setOnClickListener(v -> {
            // Each call makes a new Dialog, so dismissing first keeps only one on screen if
            // onRetry shows another.
            d.dismiss();
            onRetry();
        });
        d.show();
    }

    /**
     * Called by the no internet dialog's retry button; subclasses repeat their request here.
     */
    protected void onRetry() {
    }
}
