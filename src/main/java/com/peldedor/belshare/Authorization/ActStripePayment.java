/*
 * Runs the card-payment step of a purchase: the user enters a card, the card becomes a Stripe
 * token, the server is asked to charge it, and the result is then reported back before a success
 * dialog leads to the settings screen. Control passes from onClick through validateAndPay and
 * createStripeToken into processPayment(1). The ApiClient reply tagged "stripe_payment_status"
 * then triggers processPayment(2), and the reply tagged "update_payment_status" opens the dialog.
 * The fields stripeToken, transactionId and paymentStatus carry values between these asynchronous
 * steps. The loading dialog and the enabled state of the button are shown or restored at every
 * exit.
 */
package com.peldedor.belshare.Authorization;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.model.Company;
import app.model.SessionParams;
import app.network.ApiClient;
import app.util.AppUtils;
import app.util.BaseActivity;
import com.google.gson.Gson;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import com.peldedor.belshare.R;
import com.stripe.android.view.CardMultilineWidget;

import java.text.DecimalFormat;

public class ActStripePayment extends BaseActivity implements View.OnClickListener, ApiClient.ApiCallback {
    Toolbar toolbar;
    Button placeOrderButton;
    TextView titleView, payableAmountView;
    RelativeLayout cartTopLayout;

    /**
     * The "amount" extra must be a numeric string, because initViews parses it with
     * Double.parseDouble and a null or non-numeric value throws there.
     */
    String paymentTitle="", amount="", orderId="", paymentStatus="", currencyType="";
    String transactionId="", stripeToken="";
    Context context;
    Dialog congratsDialog = null;

    SessionParams merchantConfig;
    private Dialog loadingDialog;
    private ApiClient paymentPresenter;
    CardMultilineWidget cardInputWidget;
    Company merchantInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed when the screen opens, so the amount and the card widget
        // stay visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.act_stripe_payment);
        // This activity is passed as the ApiClient callback, so server replies arrive in the
        // onSuccess and onError overrides below.
        paymentPresenter = new ApiClient(this, this);

        // readIntentExtras also calls initViews, so it must run before setupListeners, which needs
        // placeOrderButton to be already looked up.
        readIntentExtras();
        setupListeners();

    }


    private void readIntentExtras()
    {
        amount = getIntent().getStringExtra("amount");
        String packageId = getIntent().getStringExtra("package_id");
        String couponCode = getIntent().getStringExtra("coupon_code");
        String discount = getIntent().getStringExtra("discount");
        currencyType = getIntent().getStringExtra("currency_type");
        orderId = getIntent().getStringExtra("order_id");

        Log.e("totalPayable 1", ""+amount);
        setupToolbar("", true);
        initViews();
        Log.e("ActStripePayment ", "payableAmnt= "+amount);
    }

    private void setupListeners()
    {
        placeOrderButton.setOnClickListener(this);
    }

    private void initViews()
    {
        context = this;
        paymentTitle = getResources().getString(R.string.stripe_payment);
        merchantConfig = new SessionParams(this);
        cardInputWidget =  findViewById(R.id.card_input_widget);
        toolbar =  findViewById(R.id.toolbar_default);
        placeOrderButton =  findViewById(R.id.place_order_button);
        titleView =  findViewById(R.id.tv_title);
        cartTopLayout =  findViewById(R.id.rl_cart_top);
        payableAmountView =  findViewById(R.id.tv_payable_amount_txt);

        titleView.setText(paymentTitle);
        cartTopLayout.setVisibility(View.GONE);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left_white_24dp);

        // For an amount of "12.5" and a currency of "USD", the value parses to 12.5 and the "0.00"
        // pattern shows "USD 12.50".
        double payableTotalAfterConversion = Double.parseDouble(amount);

        DecimalFormat formatter = new DecimalFormat("0.00");
        // The loading dialog is built here, before any click can happen, so it is non-null for the
        // rest of the flow.
        loadingDialog = createLoadingDialog(context);

        Gson gson = new Gson();
        String allData = merchantConfig.allData;

        // Merchant details are parsed from the JSON kept in the session; processPayment(1) later
        // reads the company name, email and contact number from this object.
        merchantInfo = gson.fromJson(allData, Company.class);
        Log.e("merchant all data", "allData= "+allData);

        payableAmountView.setText(currencyType+" "+formatter.format(payableTotalAfterConversion));

    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.place_order_button:
                try
                {
                    if (loadingDialog != null)
                    {
                        loadingDialog.show();
                        // The button stays disabled until the payment flow fails or finishes,
                        // which blocks a second tap from starting a second charge.
                        placeOrderButton.setEnabled(false);
                    }
                    validateAndPay();
                }catch (Exception e)
                {
                    e.printStackTrace();
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                }
                break;
        }
    }

    public void validateAndPay()
    {
        // Payment goes ahead only when the session holds a user id; otherwise the dialog is closed
        // and the button re-enabled with no message.
        if(!TextUtils.isEmpty(merchantConfig.userId))
        {
            // The widget returns null when the card input is incomplete, and that case is handled
            // the same as a card that fails validation.
            Card card = cardInputWidget.getCard();
            if (card == null) {
                placeOrderButton.setEnabled(true);
                if (loadingDialog != null)
                    loadingDialog.dismiss();
            }
            else if (card.validateCard())
            {
                // The return skips the "Invalid card" toast; the dialog stays up and the button
                // stays disabled until the token callback answers.
                createStripeToken(card);
                return;
            }
            else
            {
                placeOrderButton.setEnabled(true);
                if (loadingDialog != null)
                    loadingDialog.dismiss();
            }
                // Reached both when no card is entered and when validation fails, after the UI has
                // already been reset.
                Toast.makeText(context, "Invalid card", Toast.LENGTH_SHORT).show();
        }
        else
        {
            placeOrderButton.setEnabled(true);
            if (loadingDialog != null)
                loadingDialog.dismiss();
        }
    }

    private void createStripeToken(Card card)
    {
        // The Stripe client is built from the publishable key held in string resources, and
        // tokenisation then runs asynchronously.
        Stripe stripe = new Stripe(context, getString(R.string.publishablekey));
        stripe.createToken(card, new TokenCallback() {
            @Override
            public void onSuccess(Token token)
            {
                Log.e("Stripe Token", "token received");
                if (AppUtils.isNetworkAvailable(ActStripePayment.this))
                {
                    // The token id is kept in a field because processPayment(1) reads it from
                    // there rather than taking it as an argument.
                    stripeToken = token.getId();
                    if (loadingDialog != null)
                        loadingDialog.show();
                    processPayment(1);
                }
                else
                {
                    placeOrderButton.setEnabled(true);
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    Toast.makeText(ActStripePayment.this, getResources().getString(R.string.net_connection), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception error)
            {
                // When tokenisation fails, the button is re-enabled and the dialog closed so the
                // user can retry, and Stripe's localized message is shown.
                placeOrderButton.setEnabled(true);
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                Toast.makeText(context, error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Builds a full-width, title-less progress dialog that a touch outside its window cannot
     * dismiss.
     */
    public Dialog createLoadingDialog(Context context)
    {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.progress_dialog_loader);
        dialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        return dialog;
    }

    @Override
    public void onSuccess(String response) {
        Toast.makeText(context, response, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(String response, String tag, String extra) {

        // The tag names the request being answered. A "stripe_payment_status" reply carries the
        // transaction id, which is stored with status "Success" for step 2, and an
        // "update_payment_status" reply holds the message for the final dialog.
        switch(tag)
        {
            case "stripe_payment_status":
                transactionId = response;
                paymentStatus = "Success";
                processPayment(2);
                break;
            case "update_payment_status":
                showCongratsDialog(response);
                break;
        }
    }

    @Override
    public void onError(String error) {
        // Server errors are only shown as a toast.
        Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
    }

    public void showCongratsDialog(String message)
    {
        try
        {
            // Any earlier dialog is cancelled first, so repeated replies never stack two dialogs.
            if(congratsDialog != null)
                congratsDialog.cancel();

            congratsDialog = new Dialog(ActStripePayment.this, R.style.MyDialogTheme1);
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

                        startActivity(new Intent(ActStripePayment.this, ActSetting.class));
                        // Finishing this screen keeps Back from returning to a payment that is
                        // already done.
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

    /**
     * Step 1 asks the server to charge the token for the amount and currency, with a fixed
     * description, the merchant's details and the order id. Step 2 reports the transaction id and
     * status for the order. Any other step does nothing, and when there is no network only a toast
     * is shown.
     */
    public void processPayment(int step)
    {
        if (AppUtils.isNetworkAvailable(ActStripePayment.this))
        {
            switch(step)
            {
                case 1:
                    paymentPresenter.makeStripePayment(
                            amount,
                            currencyType,
                            stripeToken,
                            "Online package purchase",
                            merchantInfo.getCompanyName(),
                            merchantInfo.getEmail(),
                            merchantInfo.getContactNumber(),
                            orderId);
                    break;
                case 2:
                    paymentPresenter.updatePaymentStatus(merchantConfig.userId, orderId, transactionId, paymentStatus);
                    break;
            }
        }
        else
        {
            Toast.makeText(ActStripePayment.this, getResources().getString(R.string.net_connection), Toast.LENGTH_SHORT).show();
        }
    }
}
