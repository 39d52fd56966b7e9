/*
 * Shows one order, with header fields taken from the fragment arguments and line items from a
 * server request keyed by the order id. onCreateView only inflates the layout and sets up the list
 * and back button. The work happens in onResume, so both the request and the header refresh run
 * again each time the screen comes back. getOrderDetails reads "EXTRA_ORDER_ID" through
 * requireArguments, so the fragment must be opened with arguments. The order status read from the
 * arguments is shared with the adapter built in the reply callback.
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
import com.galrevio.supermarket.databinding.FragmentOrderDetailsBinding;
import com.galrevio.supermarket.model.db.order.details.OrderDetails;
import com.galrevio.supermarket.model.db.order.details.OrderDetailsData;
import com.galrevio.supermarket.model.network.ApiService;
import com.galrevio.supermarket.model.network.RetrofitClient;
import com.galrevio.supermarket.model.storage.SharedPreferenceManager;
import com.galrevio.supermarket.ui.adapters.OrderDetailsAdapter;
import com.galrevio.supermarket.utils.NetworkHelper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderDetailsFragment extends ParentFragment {

    private ApiService apiService;
    private FragmentOrderDetailsBinding mBinding;
    private String lang;
    /**
     * The status code as a string: "1", "2" or "3" choose the header icon and text, and the value
     * is also passed to OrderDetailsAdapter.
     */
    private String orderStatus;
    private String orderDate;
    private String orderTotal;
    private String orderNumber;
    private String city;
    private String blockNum;
    private String buildType;
    private String flatNum;
    private String groupNum;
    private String villaNum;
    private String fullAddress;

    public OrderDetailsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiService = RetrofitClient.getClient().create(ApiService.class);
        lang = SharedPreferenceManager.getInstance().getString("APP_LANGUAGE", "ar");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_order_details, container, false);
        mBinding.recyclerOrder.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mBinding.recyclerOrder.setHasFixedSize(true);
        mBinding.btnBack.setOnClickListener(v -> mActivity.onBackPressed());
        return mBinding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The request is queued before the arguments are read, but Retrofit delivers its reply on
        // the main thread after onResume returns, so orderStatus is already set when the adapter
        // is built.
        getOrderDetails();
        if (getArguments() != null) {
            orderStatus = getArguments().getString("EXTRA_ORDER_STATUS");
            orderDate = getArguments().getString("EXTRA_ORDER_DATE");
            orderNumber = getArguments().getString("EXTRA_ORDER_NUMBER");
            orderTotal = getArguments().getString("EXTRA_ORDER_TOTAL_PRICE");


            city = getArguments().getString("EXTRA_ORDER_CITY");
            blockNum = getArguments().getString("EXTRA_ORDER_BLOCK_NUMBER");
            buildType = getArguments().getString("EXTRA_ORDER_BUILD_TYPE");
            flatNum = getArguments().getString("EXTRA_ORDER_FLAT_NUMBER");
            villaNum = getArguments().getString("EXTRA_VILLA_NUMBER");
            groupNum = getArguments().getString("EXTRA_ORDER_GROUP_NUMBER");
            fullAddress = getArguments().getString("EXTRA_FULL_ADDRESS");

            // Any status other than "1", "2" or "3" leaves the icon and status text as the layout
            // defines them.
            if (orderStatus.equals("1")) {
                mBinding.imgOrderType.setImageResource(R.drawable.ic_point);
                mBinding.tvOrderStatus.setText(R.string.in_progress);
            } else if (orderStatus.equals("2")) {
                mBinding.imgOrderType.setImageResource(R.drawable.ic_check_circle);
                mBinding.tvOrderStatus.setText(R.string.delivered);
            } else if (orderStatus.equals("3")) {
                mBinding.imgOrderType.setImageResource(R.drawable.ic_cancel_circle);
                mBinding.tvOrderStatus.setText(R.string.order_refused);
            }

            mBinding.tvOrderDate.setText(orderDate);
            mBinding.tvOrderNumber.setText(orderNumber);
            // The total is shown as the argument string, a space, then the currency label; for
            // example "120" becomes "120" followed by the pound string.
            mBinding.tvOrderTotalPrice.setText(orderTotal + " " + getString(R.string.pound));
            mBinding.tvOrderNumber.setText(orderNumber);

            mBinding.fullAddress.setText(fullAddress);

        }
    }

    private void getOrderDetails() {
        if (NetworkHelper.isNetworkAvailable(mContext)) {
            mBinding.progressBar.show();
            // requireArguments throws IllegalStateException when no arguments were set; a missing
            // id key gives null, which is passed to the request unchanged.
            String orderId = requireArguments().getString("EXTRA_ORDER_ID");
            apiService.getOrderDetails(lang, orderId).enqueue(new Callback<OrderDetails>() {
                @Override
                public void onResponse(Call<OrderDetails> call, Response<OrderDetails> response) {
                    OrderDetails orderDetails = response.body();
                    if (orderDetails != null) {
                        List<OrderDetailsData> data = orderDetails.getData();

                        // An empty or missing item list leaves the list without an adapter and
                        // shows no message; only the spinner is hidden.
                        if (data != null && data.size() > 0) {
                            OrderDetailsAdapter orderDetailsAdapter = new OrderDetailsAdapter(mActivity, data, orderStatus);
                            mBinding.recyclerOrder.setAdapter(orderDetailsAdapter);
                        }
                    } else {
                        // A null body, as from an error response, is only logged; the screen keeps
                        // the header and shows no items.
                        Log.d("devlog", "order null");
                    }
                    mBinding.progressBar.hide();
                }

                @Override
                public void onFailure(Call<OrderDetails> call, Throwable t) {
                    // The user left the screen before the reply; it loads again when reopened.
                    if (getView() == null) return;
                    Log.d("devlog", "fail: " + t.getMessage());
                    mBinding.progressBar.hide();
                    Toast.makeText(mContext, getString(R.string.error_happen_try_again), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            showNoInternetDialog();
            // Offline, no request is made, yet the header still shows because onResume fills it
            // from the arguments either way.
            mBinding.progressBar.hide();
        }
    }

    @Override
    protected void onRetry() {
        // Reloads only the items; the header is filled by onResume, not here.
        super.onRetry();
        getOrderDetails();
    }
}
