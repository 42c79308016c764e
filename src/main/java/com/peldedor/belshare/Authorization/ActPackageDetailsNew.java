/*
 * Shows one package, passed in as JSON, with its price and tax, and lets the user apply a coupon
 * that the server checks. On "buy now" it opens ActTotalPayableAmount with the amount to pay.
 * onCreate must parse the package and create the ApiClient before initViews, because initViews
 * reads the package to fill the views and ends by sending the profile check. Replies come back
 * through the ApiCallback methods, which fill couponCode, couponStatus and the discount fields.
 * The buy-now click reads those fields to choose the amount and the extras it sends.
 */
package com.peldedor.belshare.Authorization;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.AppUtils;
import app.util.BaseActivity;
import app.model.PackageInfo;
import app.model.SessionParams;
import app.network.ApiClient;
import com.google.gson.Gson;

import com.peldedor.belshare.Home.ActMerchantHome;
import com.peldedor.belshare.R;

public class ActPackageDetailsNew extends BaseActivity implements View.OnClickListener, ApiClient.ApiCallback {

    Toolbar toolbar;
    Button buyNowButton, applyCouponButton;
    LinearLayout discountLayout;
    RelativeLayout cartLayout;
    TextView priceView,discountTitleView, totalPriceView, taxPriceView,countryView, packageTitleView,dateRangeView, packageNameView;
    /**
     * couponStatus holds the profile-check reply and gates buying. payableAmount, couponCode and
     * discountPercent are the values forwarded on purchase; applyDiscount fills them, or the
     * buy-now click does when no discount was applied.
     */
    String pageTitle = "",couponCode = "",typedCouponCode = "",couponStatus = "",payableAmount = "",discountPercent = "";
    TextView descriptionView,titleView;
    ImageView cartIcon;
    EditText couponCodeInput;
    PackageInfo packageDetails;
    SessionParams session;
    private ApiClient presenter;

    /**
     * The order below matters: initViews reads packageDetails and pageTitle and calls
     * performRequest, which uses presenter and session, so all of these are set first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.act_package_detail);
        session = new SessionParams(this);
        loadPackageFromIntent();
        pageTitle = getResources().getString(R.string.package_detail);
        presenter = new ApiClient(this,this);

        setupToolbar("",true);

        initViews();
        // Set after initViews, because the toolbar field is only assigned there.
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left_white_24dp);
        setClickListeners();

    }

    /**
     * The extra "package_jsondata" must hold a PackageInfo as JSON; the parsed object is kept for
     * the life of the screen.
     */
    private void loadPackageFromIntent() {
        String jsonPackage = getIntent().getStringExtra("package_jsondata");
        packageDetails  = new Gson().fromJson(jsonPackage,PackageInfo.class) ;
        Log.e("packageId","packageId= "+packageDetails.getPackageId());

    }

    private void setClickListeners() {

        buyNowButton.setOnClickListener(this);
        applyCouponButton.setOnClickListener(this);
        cartLayout.setOnClickListener(this);

    }

    private void initViews() {

        couponCodeInput = (EditText) findViewById(R.id.et_coupon_code);
        applyCouponButton = (Button) findViewById(R.id.btn_apply_cupon_code);
        discountLayout = (LinearLayout) findViewById(R.id.ly_after_discount_apply);
        discountTitleView = (TextView) findViewById(R.id.tv_discount_title_txt);
        totalPriceView = (TextView) findViewById(R.id.tv_total_price);
        TextView taxText = (TextView) findViewById(R.id.tv_tax_txt);
        toolbar = (Toolbar) findViewById(R.id.toolbar_default);
        packageTitleView = (TextView) findViewById(R.id.tv_pkg_title);
        descriptionView = (TextView) findViewById(R.id.tv_pkg_dsc);
        priceView = (TextView) findViewById(R.id.tv_price);
        packageNameView = (TextView) findViewById(R.id.tv_title_txt);
        dateRangeView = (TextView) findViewById(R.id.tv_date_range_txt);
        countryView = (TextView) findViewById(R.id.tv_country_name_txt);
        TextView promotionInfoTextView = (TextView) findViewById(R.id.tv_promotion_info_txt);
        taxPriceView = (TextView) findViewById(R.id.tv_tax_and_price);
        titleView = (TextView) findViewById(R.id.tv_title);
        buyNowButton = (Button) findViewById(R.id.btn_buy_now);
        cartLayout = (RelativeLayout)findViewById(R.id.rl_cart_top);
        cartIcon = (ImageView)findViewById(R.id.iv_cart);

        titleView.setText(pageTitle);
        cartLayout.setVisibility(View.VISIBLE);
        cartIcon.setImageResource(R.drawable.home);



        packageTitleView.setText(packageDetails.getPackageTitle());

        // A description of 50 or more characters shows its first 50 followed by "...", and a
        // shorter one is shown whole.
        if(packageDetails.getPackageDescription().length() < 50){
            descriptionView.setText(packageDetails.getPackageDescription());
        }else {
            descriptionView.setText(packageDetails.getPackageDescription().substring(0, 50)+"...");
        }

        // An empty tax or price counts as "0.00", so an empty value parses as zero.
        String packageTax = "0.00";
        if(!TextUtils.isEmpty(packageDetails.getPackageTax())){
          packageTax = packageDetails.getPackageTax();
        }
        String packagePrice = "0.00";
        if(!TextUtils.isEmpty(packageDetails.getPackagePrice())){
            packagePrice = packageDetails.getPackagePrice();
        }
        // Example: price "100" and tax "5" give 105.0, which is then formatted for display.
        double totalPrice = Double.parseDouble(packageTax) + Double.parseDouble(packagePrice);

        String totalPriceText = AppUtils.formatAmount(String.valueOf(totalPrice));

        // Only the exact text "0.00", which an empty tax becomes, drops the tax part. Otherwise
        // the line reads price+tax(label), with both amounts formatted.
        if(packageTax.equals("0.00")){

            taxPriceView.setText(getResString(R.string.package_tax_price)+" "+ AppUtils.formatAmount(packagePrice) );
        }else {

            taxPriceView.setText(getResString(R.string.package_tax_price)+" "+ AppUtils.formatAmount(packagePrice)
                   +  "+" + AppUtils.formatAmount(packageTax) + "(" + getResString(R.string.tax_txt) + ")");
        }


        // The price line is built as HTML and rendered by Html.fromHtml: the currency in one
        // color, the total and a "/" in black, then the visit count and the visitor label in the
        // first color.
        String priceHtml = "<font color=#8236cc>"+packageDetails.getPackageCurrency()
                +" "+"</font>"+"<font color=#000000>"+totalPriceText+"/"+"</font>"
                +"<font color=#8236cc>"+packageDetails.getNoOfVisit()
                + " "+context.getResources().getString(R.string.visitor)+"</font>";

        priceView.setText(Html.fromHtml(priceHtml));

        // This view gets the visit count, and the next one gets getMonthlyEarly followed by the
        // validity label.
        packageNameView.setText(packageDetails.getNoOfVisit());
        dateRangeView.setText(packageDetails.getMonthlyEarly()+" "
                +context.getResources().getString(R.string.validity_txt));
        countryView.setText(packageDetails.getPackageCountry());

        // The profile check starts as soon as the screen loads. Until its reply sets couponStatus,
        // a buy-now tap only shows the complete-profile message.
        performRequest(4);

    }

    private boolean validateCouponCode() {
        // The trimmed text is stored in typedCouponCode, the field that performRequest(2) sends to
        // the server; couponCode takes it only once the server accepts it.
        typedCouponCode = couponCodeInput.getText().toString().trim();
        if(TextUtils.isEmpty(typedCouponCode)){
            Toast.makeText(this, getResString(R.string.ply_entr_cupon_code), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    @Override
    public void onSuccess(String res) {
        Toast.makeText(this, res, Toast.LENGTH_SHORT).show();
    }

    /**
     * Replies are routed by apiStatus alone, and "0" or any unmatched value changes nothing. On a
     * coupon reply, apiTag is the text shown in the toast.
     */
    @Override
    public void onSuccess(String apiTag, String apiStatus, String response) {

        switch (apiStatus){
            case "0":
                break;
            case "1":
                // coupon accepted, response holds the discount percentage
                Toast.makeText(this, ""+apiTag, Toast.LENGTH_SHORT).show();
                couponCode = typedCouponCode;
                applyDiscount(response);
                break;
            // Stored as is; onClick compares it with "1" before starting the purchase.
            case "2":
                // profile check result, "1" allows buying
                couponStatus = response;
                break;
        }
    }


    @Override
    public void onError(String errMsg) {
        Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The amount is recomputed from the package's own price each time, so a second accepted coupon
     * replaces the first discount rather than stacking on it.
     */
    public void applyDiscount(String discountPercentage){

        // Cleared first. If the package has no price, it stays empty and the buy-now click falls
        // back to the full total.
        payableAmount = "";
        discountLayout.setVisibility(View.VISIBLE);
        // The raw reply text is shown before the empty check below, so an empty reply shows just
        // "%" and the label.
        discountTitleView.setText(discountPercentage+"%"+context.getResources().getString(R.string.off));
        if(!TextUtils.isEmpty(packageDetails.getPackagePrice()) ){
            double packagePrice = Double.parseDouble(packageDetails.getPackagePrice());
            double discountPercent = 0;
            double discountAmount = 0;
            if(TextUtils.isEmpty(discountPercentage)){
                discountPercentage = "0";
            }
                discountPercent = Double.parseDouble(discountPercentage);
                // Example: price 200 and 10 percent give 200 / 100 * 10 = 20 off, leaving 180; a
                // tax of 5 then makes 185.
                discountAmount =  (packagePrice / 100) * discountPercent;
            packagePrice = packagePrice - discountAmount ;

            double tax = 0.00;
            if(!TextUtils.isEmpty(packageDetails.getPackageTax())){
                tax = Double.parseDouble(packageDetails.getPackageTax());
            }
            // Tax is added after the discount, so the coupon never reduces the tax.
            packagePrice = packagePrice + tax;
            payableAmount = AppUtils.formatAmount(String.valueOf(packagePrice));
            // The field, not the local of the same name, keeps the percent as text such as "10.0"
            // for the purchase extras.
            this.discountPercent = String.valueOf(discountPercent);
        }
        // Only the currency and the discounted total are shown here. payableAmount is already
        // formatted and passes through formatAmount a second time.
        String priceHtml = "<font color=#8236cc>"+packageDetails.getPackageCurrency()
                +" "+"</font>"+"<font color=#000000>"+ AppUtils.formatAmount(payableAmount)+"</font>";

        totalPriceView.setText(Html.fromHtml(priceHtml));

    }

    /**
     * Only code 2 (apply typedCouponCode) and code 4 (profile check) send anything; codes 1 and 3
     * do nothing. With no network, a toast is shown and no request is made.
     */
    public void performRequest(int requestType){
        if(AppUtils.isNetworkAvailable(ActPackageDetailsNew.this)){
            switch (requestType)
            {
                case 1:
                    break;
                case 2:
                    presenter.applyPromotionCode(session.userId,typedCouponCode);
                    break;
                case 3:
                    break;
                case 4:
                    presenter.checkProfileStatus(session.userId,session.userType);
                    break;
            }
        }else {
            Toast.makeText(ActPackageDetailsNew.this,getResources().getString(R.string.net_connection),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_apply_cupon_code:

                // The request goes out only for a non-empty code; otherwise validateCouponCode has
                // already shown a toast.
                if(validateCouponCode()){

                    performRequest(2);
                }

                break;
            case R.id.btn_buy_now:
                if(couponStatus.equals("1")){
                    // An empty payableAmount means no discount was applied. The full total is
                    // computed, and couponCode and the discount are cleared to match it.
                    if(TextUtils.isEmpty(payableAmount)){
                        String tax = "0.00";
                        if(!TextUtils.isEmpty(packageDetails.getPackageTax())){
                            tax = packageDetails.getPackageTax();
                        }
                        String packagePrice = "0.00";
                        if(!TextUtils.isEmpty(packageDetails.getPackagePrice())){
                            packagePrice = packageDetails.getPackagePrice();
                        }
                        double totalPrice = Double.parseDouble(tax) + Double.parseDouble(packagePrice);
                        payableAmount = AppUtils.formatAmount(String.valueOf(totalPrice));
                        couponCode = "";
                        discountPercent = "0";
                    }
                    // The payment screen gets the amount text, the package id, the accepted coupon
                    // (empty if none), the discount percent text and the currency.
                    startActivity(new Intent(this,ActTotalPayableAmount.class)
                            .putExtra("amount",payableAmount)
                            .putExtra("package_id",packageDetails.getPackageId())
                            .putExtra("coupon_code",couponCode)
                            .putExtra("discount",discountPercent)
                            .putExtra("currency_type",packageDetails.getPackageCurrency()));


                }else{
                    Toast.makeText(this, getString(R.string.please_complete_profile_merchant), Toast.LENGTH_SHORT).show();

                }
                break;
            case R.id.rl_cart_top:
                Intent homeIntent = new Intent(this, ActMerchantHome.class);
                // CLEAR_TOP drops any screens above an existing home screen in the task, and this
                // screen is finished, so back does not return here.
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(homeIntent);
                finish();
                break;


        }

    }
}
