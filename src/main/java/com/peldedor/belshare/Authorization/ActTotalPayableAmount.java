/*
 * Checkout screen that shows the amount due, loads the payment gateways for the merchant's
 * country, and lists them. Tapping a gateway records the chosen method in paymentMethod and sends
 * a purchase request. The reply tagged "0" carries the order id, and the stored method then picks
 * the next step. For Stripe, that step starts ActStripePayment with all the checkout extras plus
 * the order id. The paymentMethod and orderId fields link the tap to the later asynchronous reply.
 */
package com.peldedor.belshare.Authorization;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.purchase.PaymentMethodAdapter;
import app.model.Company;
import app.model.PaymentGateway;
import app.model.SessionParams;
import app.network.ApiClient;
import app.network.PaymentMethodApi;
import app.util.AppUtils;
import app.util.BaseActivity;
import com.google.gson.Gson;

import com.peldedor.belshare.R;

import java.util.ArrayList;

public class ActTotalPayableAmount extends BaseActivity implements View.OnClickListener, ApiClient.ApiCallback, PaymentMethodApi.PaymentMethodListener, PaymentMethodAdapter.PaymentMethodListener {
    Toolbar toolbar;
    TextView titleView, payableAmountView;
    RelativeLayout cartTopLayout;

    private RecyclerView paymentMethodList;
    /**
     * checkoutTitle is replaced from string resources in initViews; the other strings are filled
     * from the intent extras or from server replies.
     */
    String checkoutTitle = "Checkout", amount = "", paymentMethod="", couponCode="", discount="", packageId="", orderId="", checksumKey="", currencyType="";
    String checksumValue="";

    SessionParams merchantConfig;
    Context context;

    private ApiClient paymentPresenter;
    private PaymentMethodApi paymentMethodsPresenter;
    private PaymentMethodAdapter paymentMethodAdapter;

    Company merchantInfo;
    ArrayList<PaymentGateway> paymentMethods = new ArrayList<>();

    Dialog congratsDialog = null;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.act_payable_amount);

        paymentPresenter = new ApiClient(this, this);
        // This activity serves as the callback for both presenters, so gateway lists arrive in
        // onPaymentMethodsLoaded and request results arrive in onSuccess and onError.
        paymentMethodsPresenter = new PaymentMethodApi(this, this);

        // readIntentExtras calls initViews, which ends with processPayment(4), so loading the
        // gateways starts while onCreate is still running.
        readIntentExtras();
        setupListeners();
    }

    private void readIntentExtras()
    {
        amount = getIntent().getStringExtra("amount");
        packageId = getIntent().getStringExtra("package_id");
        couponCode = getIntent().getStringExtra("coupon_code");
        discount = getIntent().getStringExtra("discount");
        currencyType = getIntent().getStringExtra("currency_type");

        Log.e("totalPayable 1", ""+amount);
        setupToolbar("", true);
        initViews();
    }

    private void setupListeners()
    {
    }

    private void initViews()
    {
        checkoutTitle = getResources().getString(R.string.check_out);
        context = this;
        toolbar = (Toolbar) findViewById(R.id.toolbar_default);
        merchantConfig = new SessionParams(this);

        TextView totalPayableTxt = (TextView) findViewById(R.id.tv_payable_amount);
        titleView =  findViewById(R.id.tv_title);
        payableAmountView =  findViewById(R.id.tv_payable_amount_txt);
        cartTopLayout =  findViewById(R.id.rl_cart_top);
        paymentMethodList = (RecyclerView) findViewById(R.id.cv_all_payment_method);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        paymentMethodList.setLayoutManager(layoutManager);

        titleView.setText(checkoutTitle);
        payableAmountView.setText(currencyType+" "+AppUtils.formatAmount(amount));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left_white_24dp);
        cartTopLayout.setVisibility(View.GONE);

        Gson gson = new Gson();
        String allData = merchantConfig.allData;

        // merchantInfo must be parsed before the processPayment(4) call just below, which reads
        // the merchant's country from it.
        merchantInfo = gson.fromJson(allData, Company.class);
        Log.e("merchant all data", "allData= "+allData);
        processPayment(4);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {

        }
    }

    @Override
    public void onSuccess(String response) {
        Toast.makeText(context, response, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(String response, String tag, String extra) {

        switch(tag)
        {
            case "0":
                // The response is kept as the order id because the Stripe step forwards it to the
                // next screen as "order_id".
                orderId = response;
                // paymentMethod was set when the user tapped a gateway, so this reply goes to the
                // matching step: "paytm" to 5, "credit_card" to 3 and "stripe_payment" to 6.
                switch(paymentMethod)
                {
                    case "paytm":
                        processPayment(5);
                        break;
                    case "credit_card":
                        processPayment(3);
                        break;
                    case "stripe_payment":
                        processPayment(6);
                        break;
                }
                break;
            case "update_payment_status":
                showCongratsDialog(response);
                break;
        }
    }

    @Override
    public void onPaymentMethodsLoaded(ArrayList<PaymentGateway> paymentMethodsArray) {

        // A null list is ignored, leaving the current list and adapter in place; otherwise the
        // field is replaced and a new adapter is built.
        if(paymentMethodsArray != null)
        {
            paymentMethods.clear();
            paymentMethods = paymentMethodsArray;
            setupAdapter();

        }
    }

    @Override
    public void onError(String error) {
        Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPaymentMethodAction(int position, int action)
    {
        // Gateway ids "1", "2" and "3" map to paytm, credit card and Stripe. Any other id returns
        // before an order is requested, so paymentMethod keeps its previous value.
        switch (paymentMethods.get(position).getPaymentGatewayId())
        {
            case "1":
                paymentMethod = "paytm";
                break;
            case "2":
                paymentMethod = "credit_card";
                break;
            case "3":
                paymentMethod = "stripe_payment";
                break;
            default:
                return;
        }
        // Step 1 sends the purchase request with the user id, package, amount, coupon and
        // discount. The server's reply then comes back through onSuccess.
        processPayment(1);

    }

    public void showCongratsDialog(String message)
    {
        try
        {
            // Cancelling any earlier instance keeps at most one success dialog on screen.
            if(congratsDialog != null)
                congratsDialog.cancel();

            congratsDialog = new Dialog(ActTotalPayableAmount.this, R.style.MyDialogTheme1);
            congratsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            congratsDialog.setContentView(R.layout.dlg_congrate);
            congratsDialog.setCanceledOnTouchOutside(false);

            TextView descriptionText = (TextView) congratsDialog.findViewById(R.id.tv_dsc);
            descriptionText.setText(message);

            Button btnContinue = (Button) congratsDialog.findViewById(R.id.btn_continue);
            congratsDialog.show();
            btnContinue.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view) {
                    try
                    {
                        if(congratsDialog != null)
                            congratsDialog.dismiss();

                        startActivity(new Intent(ActTotalPayableAmount.this, ActSetting.class));
                        // Finishing the checkout means Back after success does not return to this
                        // screen.
                        finish();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void processPayment(int step)
    {
        // Every step needs a network connection; when offline, only a toast is shown and no
        // request is sent.
        if (AppUtils.isNetworkAvailable(ActTotalPayableAmount.this))
        {
            switch(step)
            {
                case 4:
                    // Step 4 asks for the gateways that are available in the merchant's country.
                    paymentMethodsPresenter.loadPaymentMethods(merchantInfo.getCountry());
                    break;
                case 1:
                    paymentPresenter.purchasePackage(
                            merchantConfig.userId,
                            packageId,
                            amount,
                            couponCode,
                            discount);
                    break;
                case 2:
                    paymentPresenter.updatePaymentStatus(merchantConfig.userId, orderId, checksumValue, checksumKey);
                    break;
                case 6:
                    // Step 6 passes on the same extra keys that ActStripePayment reads, adding the
                    // order id received in the tag "0" reply.
                    startActivity(
                            new Intent(ActTotalPayableAmount.this, ActStripePayment.class)
                                    .putExtra("amount", amount)
                                    .putExtra("package_id", packageId)
                                    .putExtra("coupon_code", couponCode)
                                    .putExtra("discount", discount)
                                    .putExtra("currency_type", currencyType)
                                    .putExtra("order_id", orderId));
                    break;
            }
        }
        else
        {
            Toast.makeText(ActTotalPayableAmount.this, getResources().getString(R.string.net_connection), Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("NewApi")
    public void setupAdapter()
    {
        // A new adapter is built for each gateway list, with this activity receiving the tap
        // callbacks through onPaymentMethodAction.
        paymentMethodAdapter = new PaymentMethodAdapter(paymentMethods, this, ActTotalPayableAmount.this);
        paymentMethodList.setAdapter(paymentMethodAdapter);
    }

}
