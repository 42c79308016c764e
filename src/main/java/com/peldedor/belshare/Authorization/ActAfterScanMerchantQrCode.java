/*
 * Shows either the signed-in user's details for sharing with a scanned merchant or the merchant's
 * QR code, chosen by the come_from extra. onCreate builds the ApiClient, and bindViews sends a
 * scan or generate request; the reply arrives in onSuccess, which parses a Company and fills the
 * matching layout. On the scan path the okay button gathers the merchant's extra-information
 * fields, checks the required ones and sends the share request, whose reply opens a dialog that
 * closes the screen. The fields userData, merchantData, scanId and extraInfoArray are shared state
 * filled in earlier steps and read by the share step.
 */
package com.peldedor.belshare.Authorization;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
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
import app.model.Company;
import app.model.OtherInfo;
import app.model.SessionParams;
import app.model.UserProfile;
import app.network.ApiClient;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

import com.peldedor.belshare.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class will be used to show merchant details from scan qr code.
 */

public class ActAfterScanMerchantQrCode extends BaseActivity implements View.OnClickListener, ApiClient.ApiCallback {
    Toolbar toolbar;
    RelativeLayout companyLayout,companyNameLayout, shareLayout;
    SessionParams session;
    TextView titleText, merchantNameText, nameText, addressLabel, addressText, phoneText, emailText, cityText, pincodeText, countryText,
            bloodGroupText, dobText;
    LinearLayout allViewLayout, allInfoLayout, qrInfoLayout,extraDetailsLayout;
    Button okayButton;
    Company merchantData;
    UserProfile userData;
    /**
     * These start empty; merchantId and comeFrom are replaced by intent extras, scanId by the
     * parsed merchant, and transactionId is only logged.
     */
    String merchantId = "", comeFrom = "", transactionId = "", scanId = "";
    private ApiClient presenter;
    private ArrayList<View> extraViews = new ArrayList<>();
    private ArrayList<OtherInfo> extraInfoItems = new ArrayList<>();
    /**
     * Built by collectExtraInfo just before it calls handleStep(5), which serializes it as the
     * extra-information part of the share request.
     */
    JSONArray extraInfoArray;
    /**
     * Holds the open congratulations dialog so that a new one can cancel the previous one.
     */
    Dialog congratsDialog = null;

    /**
     * Must run after bindViews, which assigns both views.
     */
    private void setClickListeners() {
        okayButton.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
    }

    /**
     * Fill user basic details in appropriate fields.
     */
    private void fillUserDetails() {
        // Runs on a scan reply: the merchant's name and scan id come from the parsed Company,
        // while the user's own details come from the profile JSON stored in the session.
        scanId =merchantData.getScanId();
        merchantNameText.setText(": " + merchantData.getCompanyName());
        allInfoLayout.setVisibility(View.VISIBLE);
        String allData = session.allData;
        userData = new Gson().fromJson(allData, UserProfile.class);
        Log.e("udate profile", "allData= " + allData);

        nameText.setText(": " + userData.getFirstName() + " " + userData.getLastName());
        addressText.setText(": " + userData.getUserAddress());
        phoneText.setText(": " + userData.getUserNumber());
        emailText.setText(": " + userData.getEmail());
        cityText.setText(": " + userData.getCity());
        pincodeText.setText(": " + userData.getPincode());
        countryText.setText(": " + userData.getCountryName());
        bloodGroupText.setText(": " + userData.getBloodGroup());

        // The date of birth is shown only when it is present and not the all-zero value
        // 0000-00-00; otherwise the field is left unchanged.
        if (!TextUtils.isEmpty(userData.getUserDob())) {
            if (!userData.getUserDob().equals("0000-00-00")) {
                dobText.setText(": " + AppUtils.formatDate(userData.getUserDob()));
            }
        }

        // The lists are replaced only when the merchant sends at least one item; extraViews is
        // cleared with them because collectExtraInfo pairs each row with the item at the same
        // index.
        if (merchantData.getOtherInformation().size() > 0) {
            extraInfoItems.clear();
            extraViews.clear();
            extraInfoItems.addAll(merchantData.getOtherInformation());
        }

        for (int i = 0; i < extraInfoItems.size(); i++) {
            addExtraInfoView(i);
        }
    }

    /**
     * Read the intent extras, then initialize the views.
     */
    private void readIntentExtras() {
        // These values are read before bindViews because its switch on comeFrom picks the first
        // request, and handleStep sends merchantId.
        merchantId = getIntent().getStringExtra("merchant_id");
        comeFrom = getIntent().getStringExtra("come_from");
        bindViews();
    }

    /**
     * This method will be used to initialize layout view using findViewByid method.
     */
    private void bindViews() {
        // Also creates the session, which fillUserDetails reads for the stored profile and
        // handleStep reads for the user id, password and first name.
        session = new SessionParams(this);
        //extra details layout
        extraDetailsLayout = (LinearLayout)findViewById(R.id.ly_extra_details);
        merchantNameText = (TextView) findViewById(R.id.tv_merchant_name_txt);
        toolbar = (Toolbar) findViewById(R.id.toolbar_default);
        titleText = (TextView) findViewById(R.id.tv_title);
        companyLayout = (RelativeLayout) findViewById(R.id.rl_cart_top);
        shareLayout = (RelativeLayout) findViewById(R.id.rl_share);
        ImageView qrCodeView = (ImageView) findViewById(R.id.iv_qr_code);

        allViewLayout = (LinearLayout) findViewById(R.id.ly_all_view);
        allInfoLayout = (LinearLayout) findViewById(R.id.ly_all_info);
        qrInfoLayout = (LinearLayout) findViewById(R.id.ly_qr_info);

        nameText = (TextView) findViewById(R.id.tv_name_txt);
        addressLabel = (TextView) findViewById(R.id.tv_address);
        addressText = (TextView) findViewById(R.id.tv_address_txt);
        TextView companyNameView = (TextView) findViewById(R.id.tv_company_name_txt);
        phoneText = (TextView) findViewById(R.id.tv_phone_no_txt);
        emailText = (TextView) findViewById(R.id.tv_email_txt);
        cityText = (TextView) findViewById(R.id.tv_city_txt);
        pincodeText = (TextView) findViewById(R.id.tv_pincode_txt);
        countryText = (TextView) findViewById(R.id.tv_country_txt);
        bloodGroupText = (TextView) findViewById(R.id.tv_blood_group_txt);
        dobText = (TextView) findViewById(R.id.tv_dob_txt);
        companyNameLayout = (RelativeLayout) findViewById(R.id.rl_company_name);
        okayButton = (Button) findViewById(R.id.bt_okay);

        titleText.setText(getResources().getString(R.string.user_details));
        addressLabel.setText(getResources().getString(R.string.address_txt));

        // Every content layout starts hidden; onSuccess reveals allViewLayout and then the
        // user-info or QR-info part for the path taken.
        companyLayout.setVisibility(View.GONE);
        companyNameLayout.setVisibility(View.GONE);
        allInfoLayout.setVisibility(View.GONE);
        qrInfoLayout.setVisibility(View.GONE);
        allViewLayout.setVisibility(View.GONE);

        toolbar.setNavigationIcon(R.drawable.ic_arrow_left_white_24dp);

        Log.e("comeFrom afterscan", "comeFrom= " + comeFrom);
        okayButton.setText(getResources().getString(R.string.share_app_link));

        // Only these two values send a request; any other value leaves the screen with its layouts
        // hidden.
        switch (comeFrom) {
            case "Scan_screen":
                handleStep(1);
                break;
            case "Setting_screen":
                handleStep(2);
                break;
        }
    }

    @Override
    public void onSuccess(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(String response, String tag_json_obj, String apitype) {
        Log.e("generate response", "res= " + response);

        // The share request's reply is told apart by its tag; every other reply is treated as the
        // scan or generate result and parsed as a Company.
        if (tag_json_obj.equals("share_user_data")) {
            showCongratsDialog(response);
        } else {
            allViewLayout.setVisibility(View.VISIBLE);
            // An empty body leaves only the outer layout visible, with no details filled.
            if (!TextUtils.isEmpty(response)) {
                switch (comeFrom) {
                    case "Scan_screen":
                        merchantData = new Gson().fromJson(response, Company.class);
                        fillUserDetails();
                        break;
                    case "Setting_screen":
                        qrInfoLayout.setVisibility(View.VISIBLE);
                        merchantData = new Gson().fromJson(response, Company.class);
                        resetInfoView();
                        break;
                }
            }
        }
    }

    @Override
    public void onError(String error) {
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Any earlier dialog is cancelled before a new one is built. Touches outside do not close it;
     * Continue dismisses it and finishes this activity.
     */
    public void showCongratsDialog(String msg) {
        try {
            if (congratsDialog != null) {
                congratsDialog.cancel();
            }
            congratsDialog = new Dialog(this, R.style.MyDialogTheme1);
            congratsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            congratsDialog.setContentView(R.layout.dlg_congrate);
            congratsDialog.setCanceledOnTouchOutside(false);

            TextView dialogTitleText = (TextView) congratsDialog.findViewById(R.id.tv_title_date_filter);
            TextView dscTxt = (TextView) congratsDialog.findViewById(R.id.tv_dsc);
            Button continueButton = (Button) congratsDialog.findViewById(R.id.btn_continue);

            // Text is set after show(); the views already exist once setContentView has run on the
            // dialog.
            congratsDialog.show();

            dialogTitleText.setText(getResources().getString(R.string.home_txt));
            dscTxt.setText(msg);

            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        if (congratsDialog != null) {
                            congratsDialog.dismiss();
                        }
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Steps 1 and 2 send the scan and generate requests, and step 5 sends the share request; steps
     * 3 and 4 send nothing. Step 5 also needs userData and merchantData, which fillUserDetails
     * sets on the scan path, and extraInfoArray. Every step needs a network connection; otherwise
     * a toast is shown.
     */
    public void handleStep(int step) {
        if (AppUtils.isNetworkAvailable(ActAfterScanMerchantQrCode.this)) {
            if (step == 1) {
                presenter.scanQrCode(session.userId, merchantId);
            } else if (step == 2) {
                presenter.generateQrCode(merchantId);
            } else if (step == 3) {

            } else if (step == 4) {

            } else if (step == 5) {

                // Numbers are stored as prefix-dash-number and only the part after the first dash
                // is kept; for example, "91-9876543210" gives "9876543210", and "1-234-567" gives
                // "234". A number stored without a dash is sent whole.
                String userNum = "";
                if (!TextUtils.isEmpty(userData.getUserNumber())) {
                    userNum = userData.getUserNumber();
                    if (userData.getUserNumber().contains("-")) {
                        String[] userNumberSplit = userData.getUserNumber().split("-");
                        userNum = userNumberSplit[1];
                    }
                }

                String merchantNum = "";
                if (!TextUtils.isEmpty(merchantData.getContactNumber())) {
                    merchantNum = merchantData.getContactNumber();
                    if (merchantData.getContactNumber().contains("-")) {
                        String[] merchantNumberSplit = merchantData.getContactNumber().split("-");
                        merchantNum = merchantNumberSplit[1];
                    }
                }

                // An empty number is sent as 0, which the server refuses with its own message; a
                // non-numeric part makes parseLong throw NumberFormatException.
                long userMobile = TextUtils.isEmpty(userNum) ? 0 : Long.parseLong(userNum);
                long merchantMobile = TextUtils.isEmpty(merchantNum) ? 0 : Long.parseLong(merchantNum);

                // The password comes from the session and the country code from the stored
                // profile; without a country code no request is sent and a toast shows the
                // country_code string.
                String password = session.getPassword(ActAfterScanMerchantQrCode.this);
                String countryCode = userData.getCountryCode();

                Log.e("scanId","scanId= "+scanId+" sessionParam.usr_id="+ session.userId+" tranId="+transactionId);

                if (!TextUtils.isEmpty(countryCode)) {
                    // extraInfoArray is sent as its JSON text, for example
                    // [{"information_name":"Size","information_value":"M"}].
                    presenter.shareUserWithMerchant(userMobile, password, merchantMobile, "shareUserData2Merchant", countryCode, merchantId, session.firstName,scanId,
                            extraInfoArray.toString());
                } else {
                    Toast.makeText(ActAfterScanMerchantQrCode.this, getResources().getString(R.string.country_code), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(ActAfterScanMerchantQrCode.this, getResources().getString(R.string.net_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Inflates one titled input row for the item at pos with an empty value, records it in
     * extraViews in the same order as extraInfoItems, and appends it to extraDetailsLayout.
     * Tapping the row shows its index in a toast.
     */
    public void addExtraInfoView(final int pos) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View row = inflater.inflate(R.layout.custome_extra_info_user_view, null);

        TextView titleView = (TextView) row.findViewById(R.id.tv_extra_title);
        EditText valueField = (EditText) row.findViewById(R.id.et_extra_value);

        titleView.setText(extraInfoItems.get(pos).getInformationName());
        valueField.setText("");
        extraViews.add(row);

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(ActAfterScanMerchantQrCode.this, "" + pos, Toast.LENGTH_SHORT).show();
            }
        });
        extraDetailsLayout.addView(row);
    }

    /**
     * Turns each row into an object with information_name and information_value, both trimmed. A
     * row whose value is empty or the text null, and whose item has showHide "1", is left out, and
     * the request is sent only if no row was left out. For example, with three rows where the
     * second is required and blank, the array holds 2 objects, 2 differs from 3, and a
     * please_fill_all toast is shown; a blank optional row is kept with an empty value.
     */
    public void collectExtraInfo() {
        JSONObject extraInfo = null;
        extraInfoArray = new JSONArray();
        // i tracks the row's index so each view is checked against its matching item.
        int i = 0;
        for (View extraView : extraViews) {
            boolean missingRequired = false;
            extraInfo = new JSONObject();
            String title = ((TextView) (extraView.findViewById(R.id.tv_extra_title))).getText().toString().trim();
            String value = ((EditText) (extraView.findViewById(R.id.et_extra_value))).getText().toString().trim();
            if (value.equals("") || value.equals("null")) {
                if (extraInfoItems.get(i).getShowHide().equals("1")) {
                    missingRequired = true;
                }
            }
            try {
                extraInfo.put("information_name", title);
                extraInfo.put("information_value", value);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (!missingRequired) {
                extraInfoArray.put(extraInfo);
            }
            i++;
        }

        // With no rows the array is empty and 0 equals 0, so the share request is still sent.
        if (extraInfoArray.length() == extraViews.size()) {
            Log.e("jsMainArray", "jsMainArray.toString()= " + extraInfoArray.toString());
            handleStep(5);
        } else {
            Toast.makeText(this, getResources().getString(R.string.please_fill_all), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * this method will be responsible for setup views accordingly;
     */
    public void resetInfoView() {
        // Used on the settings path: the user-info block stays hidden.
        allInfoLayout.setVisibility(View.GONE);
        // The QR image is loaded from getQrPath only when getQrCode is non-empty, and scanner_icon
        // is shown until Glide finishes.
        if (!TextUtils.isEmpty(merchantData.getQrCode()))
            Glide.with(this).load(merchantData.getQrPath()).apply(new RequestOptions().placeholder(R.drawable.scanner_icon)).into((ImageView) findViewById(R.id.iv_qr_code));
    }

    /*****************************Start[Button Click Method]***************************************/

    @Override
    public void onClick(View v) {
        int id = v.getId();  /* get the id of clicked view */
        // On the scan path the okay button validates and shares; on the settings path it only
        // closes the screen.
        if (id == R.id.bt_okay) {
            switch (comeFrom) {
                case "Scan_screen":
                    collectExtraInfo();
                    break;
                case "Setting_screen":
                    finish();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.act_after_scan_merchant_qr_code);
        setupToolbar("", true);
        // The ApiClient must exist before readIntentExtras, because bindViews sends the first
        // request through handleStep; setClickListeners comes last because bindViews assigns the
        // views it uses.
        presenter = new ApiClient(this, this);
        readIntentExtras();
        setClickListeners();
    }
}
