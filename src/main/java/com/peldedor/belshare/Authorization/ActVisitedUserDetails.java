/*
 * Shows the details of one scanned visit, read from the JSON intent extra "package_jsondata" and
 * laid out by the session's user type. onCreate builds the session, runs loadUserData to parse the
 * JSON, creates the ApiClient and then runs initViews. initViews reads visitedUser or
 * merchantUser, so the parse has to come first. For type "1" the screen lists a person's details,
 * any shared extra info and a blockchain status; while that status is pending the button is shown
 * and starts submitTransaction. ApiClient answers through the onSuccess and onError callbacks, and
 * the three-argument onSuccess opens a dialog that leads back to ActMerchantHome.
 */
package com.peldedor.belshare.Authorization;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.AppUtils;
import app.util.BaseActivity;
import app.model.Company;
import app.model.InfoItem;
import app.model.SessionParams;
import app.model.UserProfile;
import app.network.ApiClient;
import com.peldedor.belshare.Home.ActMerchantHome;
import com.peldedor.belshare.R;
import com.google.gson.Gson;

import java.util.ArrayList;

public class ActVisitedUserDetails extends BaseActivity implements View.OnClickListener, ApiClient.ApiCallback {

    /**
     * Session data: userType picks the layout, allData holds this side's own company JSON, and the
     * stored password goes out with the share request. It is set in onCreate before anything reads
     * it.
     */
    SessionParams userPrefs;
    Toolbar toolbar;
    LinearLayout extraDetailsLayout;
    RelativeLayout dobLayout, bloodGroupLayout, companyAddressLayout, sectorLayout, pincodeLayout, bitcoinTransLayout;
    TextView nameText, emailText, countryText, countryVisitText, mobileText, dobValue, dobText, bitcoinStatusText, bitcoinTransIdText, pkgTitleText, visitTimeText, titleText;
    Button okayButton;
    TextView nameLabel, emailLabel, countryLabel, mobileLabel;
    LinearLayout merchantDetailsLayout;
    RelativeLayout cartTopLayout;

    /**
     * For type "1", visitedUser and merchantData are parsed and merchantUser stays null. For type
     * "2", only merchantUser is parsed.
     */
    UserProfile visitedUser;
    Company merchantUser;
    Company merchantData;
    /**
     * Holds the visited user's shared info entries; addAllExtraInfo turns each one into a row.
     */
    private ArrayList<InfoItem> extraInfoList = new ArrayList<>();
    private ApiClient presenter;
    /**
     * Both are filled in initViews for type "1" and later sent by submitTransaction; for type "2"
     * they stay "".
     */
    String userId = "", transId = "";
    /**
     * The only dialog showDialog keeps; each call cancels the previous one and replaces it.
     */
    Dialog congratsDialog = null;


    private void loadUserData() {
        String packageData = getIntent().getStringExtra("package_jsondata");
        // "1": the visited user's profile, "2": the merchant's company
        switch (userPrefs.userType) {
            case "1":
                String userData = userPrefs.allData;
                // The session's own JSON gives this side's company; submitTransaction later takes
                // the contact number from it.
                merchantData = new Gson().fromJson(userData, Company.class);

                // The profile shown on screen comes from the intent extra, not from the session.
                visitedUser = new Gson().fromJson(packageData, UserProfile.class);
                Log.e("detail ", "First_name()= " + visitedUser.getFirstName());

                break;
            case "2":
                merchantUser = new Gson().fromJson(packageData, Company.class);
                Log.e("detail ", "getCompany_name()= " + merchantUser.getCompanyName());
                break;
        }
    }

    private void setClickListeners() {
        okayButton.setOnClickListener(this);
    }

    /**
     * Looks up every view and hides the cart bar, the button and the merchant section by default;
     * the switch then shows only what the user type needs. It reads the parsed models, so it must
     * run after loadUserData.
     */
    private void initViews() {

        toolbar = (Toolbar) findViewById(R.id.toolbar_default);
        countryVisitText = (TextView) findViewById(R.id.tv_country_visit_history);
        pkgTitleText = (TextView) findViewById(R.id.tv_pkg_title);
        visitTimeText = (TextView) findViewById(R.id.tv_visit_time_visit_history);
        bitcoinTransLayout = (RelativeLayout) findViewById(R.id.rl_bitcoin_trans_id);
        bitcoinTransIdText = (TextView) findViewById(R.id.tv_bitcoin_trans_id);
        nameText = (TextView) findViewById(R.id.tv_name_txt);
        emailText = (TextView) findViewById(R.id.tv_email_txt);
        countryText = (TextView) findViewById(R.id.tv_country_name_txt);
        mobileText = (TextView) findViewById(R.id.tv_mobile_txt);
        dobValue = (TextView) findViewById(R.id.tv_dob);
        dobText = (TextView) findViewById(R.id.tv_dob_txt);
        // The blood group views are only looked up here; the whole row is hidden in both cases
        // below.
        TextView bloodGroupText, bloodGroupValue;
        bloodGroupValue = (TextView) findViewById(R.id.tv_blood_group);
        bitcoinStatusText = (TextView) findViewById(R.id.tv_bitcoin_status_txt);
        bloodGroupText = (TextView) findViewById(R.id.tv_blood_group_txt);

        dobLayout = (RelativeLayout) findViewById(R.id.rl_dob);
        bloodGroupLayout = (RelativeLayout) findViewById(R.id.rl_blood_group);
        companyAddressLayout = (RelativeLayout) findViewById(R.id.rl_company_address);
        sectorLayout = (RelativeLayout) findViewById(R.id.rl_sector);
        pincodeLayout = (RelativeLayout) findViewById(R.id.rl_pincode);
        extraDetailsLayout = (LinearLayout) findViewById(R.id.ly_extra_user_details);

        nameLabel = (TextView) findViewById(R.id.tv_name);
        emailLabel = (TextView) findViewById(R.id.tv_email);

        countryLabel = (TextView) findViewById(R.id.tv_country_name);
        mobileLabel = (TextView) findViewById(R.id.tv_mobile);


        TextView dobLabel, companyAddressValue, sectorValue, pincodeValue;
        dobLabel = (TextView) findViewById(R.id.tv_dob);
        companyAddressValue = (TextView) findViewById(R.id.tv_company_address_txt);
        sectorValue = (TextView) findViewById(R.id.tv_sector_txt);
        pincodeValue = (TextView) findViewById(R.id.tv_pincode_txt);

        okayButton = (Button) findViewById(R.id.bt_okay);
        merchantDetailsLayout = (LinearLayout) findViewById(R.id.ly_merchant_more_details);
        titleText = (TextView) findViewById(R.id.tv_title);
        cartTopLayout = (RelativeLayout) findViewById(R.id.rl_cart_top);

        // These defaults stay unless a case changes them: type "1" shows the button again only
        // while pending, and type "2" shows the merchant section.
        cartTopLayout.setVisibility(View.GONE);
        okayButton.setVisibility(View.GONE);
        merchantDetailsLayout.setVisibility(View.GONE);
        // The same string is used as the dialog title in the three-argument onSuccess.
        okayButton.setText(getResources().getString(R.string.share_block_chain));


        // "1": the visited user's profile, "2": the merchant's company
        switch (userPrefs.userType) {
            case "1":
                // These two values are kept for submitTransaction, which sends them with the share
                // request.
                userId = visitedUser.getId();
                transId = visitedUser.getBitcoinTransId();
                Log.e("Send_block_chain", "transId="+transId);
                // Html.fromHtml draws the label in black and the value in bold purple; the visit
                // time and transaction id lines follow the same pattern.
                countryVisitText.setText(Html.fromHtml("<font color=#000000>" + context.getResources().getString(R.string.country)
                        + "</font><font color=#65177a> <b> " + visitedUser.getCountryName() + "</b></font>"));
                pkgTitleText.setText(visitedUser.getFirstName() + " " + visitedUser.getLastName());

                visitTimeText.setText(Html.fromHtml("<font color=#000000>" + context.getResources().getString(R.string.visit_time)
                        + "</font><font color=#65177a> <b> " + AppUtils.formatDate(visitedUser.getScanDateTime()) + "</b></font>"));

                nameText.setText(": " + visitedUser.getFirstName() + " " + visitedUser.getLastName());
                emailText.setText(": " + visitedUser.getEmail());
                mobileText.setText(": " + visitedUser.getUserNumber());
                countryText.setText(": " + visitedUser.getCountryName());

                dobLayout.setVisibility(View.GONE);
                bloodGroupLayout.setVisibility(View.GONE);
                titleText.setText(getResources().getString(R.string.user_details));
                // A status that is non-empty and not "0" counts as complete. For example, "1"
                // shows the finished transaction id and keeps the button hidden, while null, "" or
                // "0" shows pending and the button.
                if (!TextUtils.isEmpty(visitedUser.getStatus()) && !visitedUser.getStatus().equals("0")) {
                    bitcoinTransIdText.setText(Html.fromHtml("<font color=#000000>" + context.getResources().getString(R.string.block_chain_trans)
                            + "</font><font color=#65177a> <b> " + visitedUser.getCompleteBlockchainTranId() + "</b></font>"));
                    bitcoinStatusText.setText(Html.fromHtml("<font color=#349d13><b> " + getResources().getString(R.string.complete) + "</b></font>"));
                    bitcoinTransLayout.setVisibility(View.VISIBLE);
                    okayButton.setVisibility(View.GONE);
                } else {
                    bitcoinStatusText.setText(Html.fromHtml("<font color=#65177a><b> " + getResources().getString(R.string.pending_order) + "</b></font>"));
                    okayButton.setVisibility(View.VISIBLE);
                }

                titleText.setText(getResources().getString(R.string.user_details));
                // With entries present, the list is cleared and refilled so it holds exactly this
                // profile's entries before rows are added. With none, the whole extra section is
                // hidden.
                if(visitedUser.getShareInfo().size()>0) {
                    extraInfoList.clear();
                    extraInfoList.addAll(visitedUser.getShareInfo());
                    addAllExtraInfo();
                } else {
                    extraDetailsLayout.setVisibility(View.GONE);
                }
                break;

            // The four person rows are relabelled as company name, address, city and zipcode. The
            // button keeps its hidden default, so this type never sends a share request.
            case "2":
                extraDetailsLayout.setVisibility(View.GONE);
                bitcoinTransLayout.setVisibility(View.GONE);
                companyAddressLayout.setVisibility(View.GONE);
                sectorLayout.setVisibility(View.GONE);
                pincodeLayout.setVisibility(View.GONE);
                merchantDetailsLayout.setVisibility(View.VISIBLE);
                titleText.setText(getResources().getString(R.string.merchant_detail));

                pkgTitleText.setText(merchantUser.getCompanyName());


                countryVisitText.setText(Html.fromHtml("<font color=#000000>" + context.getResources().getString(R.string.country)
                        + "</font><font color=#65177a> <b> " + merchantUser.getCountryName() + "</b></font>"));

                visitTimeText.setText(Html.fromHtml("<font color=#000000>" + context.getResources().getString(R.string.visit_time)
                        + "</font><font color=#65177a> <b> " + AppUtils.formatDate(merchantUser.getScanDateTime()) + "</b></font>"));

                nameLabel.setText(getResources().getString(R.string.company_nm_txt));
                emailLabel.setText(getResources().getString(R.string.company_address_txt));
                countryLabel.setText(getResources().getString(R.string.city_txt));
                mobileLabel.setText(getResources().getString(R.string.zipcode_txt));

                nameText.setText(": " + merchantUser.getCompanyName());
                emailText.setText(": " + merchantUser.getCompanyAddress());
                countryText.setText(": " + merchantUser.getCity());
                mobileText.setText(": " + merchantUser.getPincode());
                // The date-of-birth row is reused for the country: dobValue takes the label and
                // dobText the value. This row stays visible here, while type "1" hides it.
                dobValue.setText(getResources().getString(R.string.country));
                dobText.setText(": " + merchantUser.getCountryName());

                bloodGroupLayout.setVisibility(View.GONE);
                companyAddressLayout.setVisibility(View.GONE);

                // The same completion rule as type "1" applies, but only the status text changes;
                // no transaction id is shown.
                if (!TextUtils.isEmpty(merchantUser.getStatus()) && !merchantUser.getStatus().equals("0")) {
                    bitcoinStatusText.setText(Html.fromHtml("<font color=#349d13><b> "+getResources().getString(R.string.complete)+"</b></font>"));
                } else {
                    bitcoinStatusText.setText(Html.fromHtml("<font color=#65177a><b> "+getResources().getString(R.string.pending_order)+"</b></font>"));
                }
                break;
        }

    }

    @Override
    public void onSuccess(String message) {
        // The one-argument success callback only shows its message as a toast.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds the result dialog, which a touch outside does not close. Its continue button
     * dismisses it, opens ActMerchantHome with CLEAR_TOP and NEW_TASK, and finishes this screen.
     * Any exception while building it is printed and no dialog appears.
     */
    public void showDialog(String title,String dsc){
        try {

            if (congratsDialog!=null){
                congratsDialog.cancel();
            }
            congratsDialog = new Dialog(ActVisitedUserDetails.this,R.style.MyDialogTheme1);
            congratsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            congratsDialog.setContentView(R.layout.dlg_congrate);
            congratsDialog.setCanceledOnTouchOutside(false);


            TextView dialogTitleText = (TextView)congratsDialog.findViewById(R.id.tv_title_date_filter);
            TextView descText = (TextView)congratsDialog.findViewById(R.id.tv_dsc);
            dialogTitleText.setText(title);
            descText.setText(dsc);
            Button continueButton = (Button)congratsDialog.findViewById(R.id.btn_continue);
            congratsDialog.show();
            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (congratsDialog!=null){
                            congratsDialog.dismiss();
                        }
                        // CLEAR_TOP removes any activities that sit above an existing
                        // ActMerchantHome in the task before it is brought forward.
                        Intent homeIntent = new Intent(ActVisitedUserDetails.this,ActMerchantHome.class);
                        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(homeIntent);
                        finish();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(String response, String api, String param) {
        // The server response becomes the dialog body under the share-blockchain title.
        showDialog(getResources().getString(R.string.share_block_chain), response);
    }

    @Override
    public void onError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends the share request only when AppUtils reports a network; otherwise it shows a toast.
     * The only caller passes 1, the only case handled.
     */
    public void submitTransaction(int from) {
        if (AppUtils.isNetworkAvailable(this)) {
            switch (from) {
                case 1:
                    // the part after "-" in the contact number, or the whole number without one
                    String mobileValue = TextUtils.isEmpty(merchantData.getContactNumber()) ? "" : merchantData.getContactNumber();
                    if (!TextUtils.isEmpty(merchantData.getContactNumber()) && merchantData.getContactNumber().contains("-")) {
                        // Only the second piece is kept. For example, "91-9876543210" gives
                        // "9876543210" and then 9876543210L, while "1-234-567" gives just "234".
                        String[] parts = merchantData.getContactNumber().split("-");
                        mobileValue = parts[1];
                    }
                    // an empty number is sent as 0, which the server refuses with its own message
                    long mobile = TextUtils.isEmpty(mobileValue) ? 0 : Long.parseLong(mobileValue);
                    // The answer arrives later through the ApiCallback methods this activity
                    // implements.
                    presenter.shareBlockChain(userId, mobile, userPrefs.getPassword(ActVisitedUserDetails.this), transId);
                    break;
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.net_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Inflates one row for the entry at the given position and appends it, so rows appear in the
     * order they are added. Passing a null parent means the row's own layout parameters from the
     * XML are not applied.
     */
    public void addExtraInfo(int position) {
        LayoutInflater inflater = (LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.custome_extra_info_view, null);
        TextView extraTitleText = (TextView) row.findViewById(R.id.tv_extra_title);
        TextView valueText = (TextView) row.findViewById(R.id.tv_extra_title_txt);
        extraTitleText.setText(extraInfoList.get(position).getInformationName());
        valueText.setText(": " + extraInfoList.get(position).getInformationValue());
        extraDetailsLayout.addView(row);
    }

    public void addAllExtraInfo() {
        // Adds each index once, in list order, so the rows match the order of getShareInfo.
        for (int i = 0;i<extraInfoList.size();i++){
            addExtraInfo(i);
        }
    }


    @Override
    public void onClick(View v) {
        // Only the okay button is handled; clicks from any other view do nothing.
        switch (v.getId()) {
            case R.id.bt_okay:
                submitTransaction(1);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.act_visited_user_detail);
        // loadUserData reads userType and allData from this object, so it must be created first.
        userPrefs = new SessionParams(this);
        loadUserData();
        presenter = new ApiClient(this, this);
        setupToolbar("", true);
        // initViews needs the parsed models from loadUserData, and it assigns toolbar and
        // okayButton, which the next two lines use.
        initViews();
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left_white_24dp);
        setClickListeners();
    }
}
