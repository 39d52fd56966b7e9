/*
 * Shows the signed-in user's orders in a vertical list fetched from the server. onCreate builds
 * the Retrofit service once, and onCreateView inflates the binding and either starts getAllOrders
 * or, for a guest, shows a login prompt instead of the list. getAllOrders reads the stored user id
 * and sends the request asynchronously. When the reply arrives it puts in a MyOrdersAdapter or
 * shows the empty-state text, and onRetry repeats the same load. The binding must exist before
 * getAllOrders runs, since every branch writes to it.
 */
package com.galrevio.supermarket.ui.main.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.galrevio.supermarket.R;
import com.galrevio.supermarket.base.ParentFragment;
import com.galrevio.supermarket.databinding.FragmentMyOrdersBinding;
import com.galrevio.supermarket.model.db.order.getorder.GetOrder;
import com.galrevio.supermarket.model.db.order.getorder.GetOrderData;
import com.galrevio.supermarket.model.network.ApiService;
import com.galrevio.supermarket.model.network.RetrofitClient;
import com.galrevio.supermarket.model.storage.SharedPreferenceManager;
import com.galrevio.supermarket.ui.adapters.MyOrdersAdapter;
import com.galrevio.supermarket.utils.NetworkHelper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyOrdersFragment extends ParentFragment {

    private ApiService apiService;
    private FragmentMyOrdersBinding mBinding;
    private String lang;

    public MyOrdersFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service is created here, before onCreateView, so it is ready when getAllOrders first
        // runs from onCreateView.
        apiService = RetrofitClient.getClient().create(ApiService.class);
        lang = SharedPreferenceManager.getInstance().getString("APP_LANGUAGE", "ar");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_my_orders, container, false);

        mBinding.recyclerMyOrders.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mBinding.recyclerMyOrders.setHasFixedSize(true);
        // The stored login flag picks the branch; when no flag is saved it defaults to false, so a
        // fresh install takes the guest path and sends no request.
        if (SharedPreferenceManager.getInstance().getBoolean("IS_LOGIN", false))
            getAllOrders();
        else {
            mBinding.progressBar.hide();
            mBinding.layoutNoOrders.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the list's space reserved in the layout while the
            // message is shown.
            mBinding.recyclerMyOrders.setVisibility(View.INVISIBLE);
            mBinding.layoutNoOrders.setText(R.string.login_to_display_orders);
        }

        return mBinding.getRoot();
    }


    private void getAllOrders() {
        if (NetworkHelper.isNetworkAvailable(mContext)) {
            mBinding.progressBar.show();
            // An empty string is sent when no id is stored; this line is reached only when the
            // login flag is true.
            String userId = SharedPreferenceManager.getInstance().getString("USER_ID", "");
            apiService.getAllOrders(userId).enqueue(new Callback<GetOrder>() {
                @Override
                public void onResponse(Call<GetOrder> call, Response<GetOrder> response) {
                    GetOrder getOrder = response.body();

                    if (getOrder != null) {
                        // Only status 1 counts as success; any other status, a null body or an
                        // empty list all end in the same empty-state view, and the spinner is
                        // hidden on every reply path.
                        if (getOrder.getStatus() == 1) {
                            List<GetOrderData> data = getOrder.getData();

                            if (data != null && data.size() > 0) {
                                MyOrdersAdapter ordersAdapter = new MyOrdersAdapter(mActivity, data);
                                mBinding.recyclerMyOrders.setAdapter(ordersAdapter);
                            } else {
                                mBinding.layoutNoOrders.setVisibility(View.VISIBLE);
                            }
                        } else {
                            mBinding.layoutNoOrders.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mBinding.layoutNoOrders.setVisibility(View.VISIBLE);
                    }
                    mBinding.progressBar.hide();
                }

                @Override
                public void onFailure(Call<GetOrder> call, Throwable t) {
                    // The user left the screen before the reply; it loads again when reopened.
                    if (getView() == null) return;
                    Log.d("devlog", "fail: " + t.getMessage());
                    mBinding.progressBar.hide();
                    Toast.makeText(mContext, getString(R.string.error_happen_try_again), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // Offline, no request is queued and the spinner is hidden so it does not keep turning
            // behind the dialog.
            showNoInternetDialog();
            mBinding.progressBar.hide();
        }
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        getAllOrders();

    }
}
