/*
 * Shows the details of one purchased package, taken from one of two sources named by the
 * "come_from" extra. For "package_history", the record arrives as JSON in the intent and is shown
 * as soon as the views exist. For "merchant_home", the latest package is fetched through AuthApi
 * and shown when onSuccess parses the reply. configureFromSource must run before initViews, which
 * branches on comeFrom and may read purchasedPackage. Both paths end in showPackageDetails, which
 * fills every field from purchasedPackage.
 */
package com.peldedor.belshare.Authorization;

import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.AppUtils;
import app.util.BaseActivity;
import app.model.PurchaseRecord;
import app.model.SessionParams;
import app.network.AuthApi;
import com.google.gson.Gson;

import com.peldedor.belshare.R;

import org.json.JSONObject;

public class ActPurchasePackageDetails extends BaseActivity implements View.OnClickListener, AuthApi.AuthCallback {

    Toolbar toolbar;
    Button buyNowButton;
    RelativeLayout cartLayout, remainVisitorLayout;
    TextView titleTxtView, priceView,visitorView,remainVisitorView,
            expiryDateView,transactionIdView,purchaseDateView;

    String pageTitle = "";
    TextView descriptionView,titleView,homeLocalView;
    TextView packageTitleView;

    String comeFrom = "";
    /**
     * Stays null until it is filled from the intent or from the fetched reply, and
     * showPackageDetails needs it set.
     */
    PurchaseRecord purchasedPackage;
    SessionParams session;
    CardView messageCard;

    AuthApi presenter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.act_purchase_package_detail);
        session = new SessionParams(this);

        presenter = new AuthApi(this,this);

        configureFromSource();

        setupToolbar("",true);

        initViews();
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left_white_24dp);
        setClickListeners();



    }

    private void configureFromSource() {

        // Any value other than the two cases below leaves pageTitle empty and loads nothing.
        comeFrom = getIntent().getStringExtra("come_from");

        switch (comeFrom){
            case "package_history":
                pageTitle = getResources().getString(R.string.purchase_package_detail);
                String jsonPackage = getIntent().getStringExtra("package_jsondata");
                purchasedPackage  = new Gson().fromJson(jsonPackage,PurchaseRecord.class) ;
                Log.e("packageId","packageId= "+purchasedPackage.getPackageId());
                break;
            case "merchant_home":
                pageTitle = getResources().getString(R.string.current_package_detail);
                break;
        }

    }

    private void setClickListeners() {

        buyNowButton.setOnClickListener(this);

    }

    private void initViews() {


        messageCard = (CardView) findViewById(R.id.cv_msg);
        toolbar = (Toolbar) findViewById(R.id.toolbar_default);
        homeLocalView = (TextView) findViewById(R.id.tv_home_local);
        packageTitleView = (TextView) findViewById(R.id.tv_pkg_title);
        descriptionView = (TextView) findViewById(R.id.tv_pkg_dsc);
        priceView = (TextView) findViewById(R.id.tv_price);
        visitorView = (TextView) findViewById(R.id.tv_visitor_txt);
        remainVisitorView = (TextView) findViewById(R.id.tv_remain_visitor_txt);
        titleTxtView = (TextView) findViewById(R.id.tv_title_txt);
        purchaseDateView = (TextView) findViewById(R.id.tv_purchase_date_txt);
        transactionIdView = (TextView) findViewById(R.id.tv_trans_id_txt);
        expiryDateView = (TextView) findViewById(R.id.tv_expiry_date_txt);
        titleView = (TextView) findViewById(R.id.tv_title);
        buyNowButton = (Button) findViewById(R.id.btn_buy_now);
        remainVisitorLayout = (RelativeLayout) findViewById(R.id.rl_remain_visitor);
        cartLayout = (RelativeLayout)findViewById(R.id.rl_cart_top);

        titleView.setText(pageTitle);
        // The message card is hidden here, and each path shows it again once data is available.
        cartLayout.setVisibility(View.GONE);
        messageCard.setVisibility(View.GONE);


        switch (comeFrom){
            case "package_history":

                // This path does not make the remaining-visits row visible; only the fetched path
                // does.
                messageCard.setVisibility(View.VISIBLE);
                homeLocalView.setVisibility(View.VISIBLE);
                showPackageDetails();

                break;
            case "merchant_home":

                homeLocalView.setVisibility(View.GONE);
                // Nothing is shown until the reply reaches onSuccess.
                loadPackageData(1);
                break;
        }







    }

    @Override
    public void onSuccess(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Only the JSON object is used, and apiStatus and errors are not read. The object is turned
     * back into text so Gson can map it onto PurchaseRecord.
     */
    @Override
    public void onSuccess(JSONObject json, String apiStatus, String errors) {
        messageCard.setVisibility(View.VISIBLE);
        remainVisitorLayout.setVisibility(View.VISIBLE);
        Log.e("current_package_details","jsOBj= "+json.toString());

        purchasedPackage  = new Gson().fromJson(json.toString(),PurchaseRecord.class) ;

        showPackageDetails();

    }


    @Override
    public void onError(String errMsg) {
        Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Only code 1 sends a request, which fetches the user's latest package. With no network, a
     * toast is shown instead.
     */
    public void loadPackageData(int requestType){
        if(AppUtils.isNetworkAvailable(ActPurchasePackageDetails.this)){
            switch (requestType)
            {
                case 1:
                    presenter.fetchLatestPackage(session.userId);
                    break;

            }
        }else {
            Toast.makeText(ActPurchasePackageDetails.this,getResources().getString(R.string.net_connection),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each value is shown after ": ", and the purchase and expiry dates go through
     * AppUtils.formatDate. An empty scan balance is shown as 0.
     */
    public void showPackageDetails(){

        packageTitleView.setText(purchasedPackage.getTitle());
        descriptionView.setText(purchasedPackage.getPackageDescription());
        priceView.setText(purchasedPackage.getCurrency()+" "+purchasedPackage.getPurchaseAmount());
        visitorView.setText(": "+purchasedPackage.getNoOfVisit());
        titleTxtView.setText(": "+purchasedPackage.getTitle());
        transactionIdView.setText(": "+purchasedPackage.getTransactionId());
        purchaseDateView.setText(": "+ AppUtils.formatDate(purchasedPackage.getPurchaseDate()));
        expiryDateView.setText(": "+ AppUtils.formatDate(purchasedPackage.getPackageToDate()));

        if(!TextUtils.isEmpty(purchasedPackage.getScanBalance())){
            remainVisitorView.setText(": "+purchasedPackage.getScanBalance());
        }else{
            remainVisitorView.setText(": "+"0");
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

            // The buy-now click is registered, but this case takes no action.
            case R.id.btn_buy_now:
                break;
        }
    }
}
