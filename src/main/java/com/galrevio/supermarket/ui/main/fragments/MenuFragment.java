/*
 * Drives the account menu: buttons that open other screens, the language toggle, and sign-in or
 * sign-out. onStart shows either the signed-in block with the stored name, email and photo or the
 * guest block, so returning from login or profile editing refreshes it. Logout wipes the stored
 * user fields and the cart, then restarts the app from SplashActivity in a fresh task.
 */
package com.galrevio.supermarket.ui.main.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import com.galrevio.supermarket.R;
import com.galrevio.supermarket.base.ParentFragment;
import com.galrevio.supermarket.databinding.FragmentMenuBinding;
import com.galrevio.supermarket.model.storage.SharedPreferenceManager;
import com.galrevio.supermarket.model.storage.room.cart.CartViewModel;
import com.galrevio.supermarket.ui.login.LoginActivity;
import com.galrevio.supermarket.ui.main.EditProfileActivity;
import com.galrevio.supermarket.ui.splash.SplashActivity;
import com.galrevio.supermarket.utils.LanguageUtils;
import com.bumptech.glide.Glide;

public class MenuFragment extends ParentFragment implements View.OnClickListener {
    private FragmentMenuBinding mBinding;
  
    private CartViewModel mCartViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to this fragment and used only to empty the cart on logout.
        mCartViewModel = new ViewModelProvider(this).get(CartViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mBinding = DataBindingUtil.inflate(inflater,R.layout.fragment_menu, container, false);

        // The label names the language to switch to, not the current one.
        mBinding.tvLanguage.setText(getLangInTextView());

        mBinding.btnFavourite.setOnClickListener(this);
        mBinding.btnCallUs.setOnClickListener(this);
        mBinding.btnAboutApp.setOnClickListener(this);
        mBinding.btnPolicy.setOnClickListener(this);
        mBinding.tvLanguage.setOnClickListener(this);
        mBinding.btnLogout.setOnClickListener(this);
        mBinding.btnEditProfile.setOnClickListener(this);
        mBinding.btnLogin.setOnClickListener(this);

        return mBinding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The views flip in pairs: the login block with the logout button, and the guest block
        // with the login button.
        if (SharedPreferenceManager.getInstance().getBoolean("IS_LOGIN", false)){
            mBinding.layoutLogin.setVisibility(View.VISIBLE);
            mBinding.btnLogout.setVisibility(View.VISIBLE);
            mBinding.layoutNotUser.setVisibility(View.GONE);
            mBinding.btnLogin.setVisibility(View.GONE);

            setUserData();

        }else {
            mBinding.layoutLogin.setVisibility(View.GONE);
            mBinding.btnLogout.setVisibility(View.GONE);
            mBinding.layoutNotUser.setVisibility(View.VISIBLE);
            mBinding.btnLogin.setVisibility(View.VISIBLE);
        }
    }

    private void setUserData() {
        mBinding.tvUserName.setText(SharedPreferenceManager.getInstance().getString("USER_NAME",""));
        mBinding.tvUserMail.setText(SharedPreferenceManager.getInstance().getString("USER_EMAIL",""));

        // An empty stored URL is still passed to Glide; the user drawable is the placeholder shown
        // until an image loads.
        Glide.with(mContext).load(SharedPreferenceManager.getInstance().getString("USER_IMAGE","")).placeholder(R.drawable.user).into(mBinding.imgUser);

    }

    /**
     * One listener serves all eight clickable views and picks the action by view ID; an ID without
     * a case does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_about_app:
                Navigation.findNavController(v).navigate(R.id.action_menuFragment_to_aboutAppFragment);
                break;
            case R.id.btn_call_us:
                Navigation.findNavController(v).navigate(R.id.action_menuFragment_to_callUsFragment);
                break;
            case R.id.btn_edit_profile:
                startEditProfileActivity();
                break;
            case R.id.btn_favourite:
                Navigation.findNavController(v).navigate(R.id.action_menuFragment_to_favouriteFragment);
                break;
            case R.id.btn_login:
                startLoginActivity();
                break;
            case R.id.btn_logout:
                logout();
                break;
            case R.id.btn_policy:
                Navigation.findNavController(v).navigate(R.id.action_menuFragment_to_policyFragment);
                break;
            case R.id.tv_language:
                // Compares against the label from getLangInTextView: "English", shown while the
                // app is in Arabic, switches to "en", and any other label switches to "ar".
                if (mBinding.tvLanguage.getText().equals("English"))
                    LanguageUtils.changeAppLanguage(mContext, mActivity, "en");
                else
                    LanguageUtils.changeAppLanguage(mContext, mActivity, "ar");

                break;
        }
    }


    private void logout() {
        // IS_LOGIN is set to false first; the text fields reset to "" and the two numeric fields,
        // city and build type, to -1.
        SharedPreferenceManager.getInstance().put("IS_LOGIN", false);
        SharedPreferenceManager.getInstance().put("USER_EMAIL", "");
        SharedPreferenceManager.getInstance().put("USER_NAME", "");
        SharedPreferenceManager.getInstance().put("USER_PHONE", "");
        SharedPreferenceManager.getInstance().put("USER_IMAGE", "");
        SharedPreferenceManager.getInstance().put("USER_ID", "");
        SharedPreferenceManager.getInstance().put("USER_CITY", -1);
        SharedPreferenceManager.getInstance().put("USER_BUILD_TYPE", -1);
        SharedPreferenceManager.getInstance().put("USER_GROUP_NUMBER", "");
        SharedPreferenceManager.getInstance().put("USER_VILLA_NUMBER", "");
        SharedPreferenceManager.getInstance().put("USER_BUILD_NUMBER", "");
        SharedPreferenceManager.getInstance().put("USER_FLAT_NUMBER", "");
        SharedPreferenceManager.getInstance().put("USER_FULL_ADDRESS", "");
        // Deletes every cart row through the view model.
        mCartViewModel.deleteAll();

        Intent intent = new Intent(mActivity, SplashActivity.class);
        // These flags clear the existing task, so the back button cannot return to screens opened
        // while signed in.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

    }


    private void startLoginActivity(){
        startActivity(new Intent(mContext, LoginActivity.class));
        // Replaces the default transition with a slide from the right; it must follow
        // startActivity to take effect.
        mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }


    /**
     * Starts the activity without waiting for a result; the refresh relies on onStart.
     */
    private void startEditProfileActivity(){
        startActivity(new Intent(mActivity, EditProfileActivity.class));
        mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Returns the label for the other language: "English" when the stored language is "ar" (also
     * the default), otherwise the Arabic name for Arabic.
     */
    private String getLangInTextView() {
        if (SharedPreferenceManager.getInstance().getString("APP_LANGUAGE", "ar").equals("ar"))
            return "English";
        else
            return "العربية";
    }


}
