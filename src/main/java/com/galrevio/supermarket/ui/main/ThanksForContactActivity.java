/*
 * Shows the confirmation screen that SendMessageActivity opens after a message is sent, with a
 * white status bar and one button that closes it.
 */
package com.galrevio.supermarket.ui.main;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.galrevio.supermarket.R;
import com.galrevio.supermarket.databinding.ActivityThanksForContactBinding;
import com.galrevio.supermarket.utils.CommonUtils;
import com.thekhaeng.pushdownanim.PushDownAnim;

public class ThanksForContactActivity extends AppCompatActivity {

    private ActivityThanksForContactBinding mBinding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_thanks_for_contact);

        // change status bar color
        CommonUtils.changStatusBarColor(this, R.color.white);

        PushDownAnim.setPushDownAnimTo(mBinding.btnHide);
        // Keeps the default finish, so closing uses the platform's usual transition rather than
        // the slide the message screens set.
        mBinding.btnHide.setOnClickListener(v -> finish());
    }
}
