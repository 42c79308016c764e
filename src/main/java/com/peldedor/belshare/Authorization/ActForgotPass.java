/*
 * Sends a password-reset request for an email address and hands the reply to the code-verification
 * screen. The submit button runs validateEmail, and only on true does callApi(1) call
 * ApiClient.forgotPassword. The three-argument onSuccess splits the returned user data into a
 * customer id and an account type, packs them with the email and the generated code into
 * PackageForm JSON marked "ForgotEmailVerify", opens ActOTPNew and closes this screen.
 */
package com.peldedor.belshare.Authorization;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.util.AppUtils;
import app.util.BaseActivity;
import app.model.PackageForm;
import app.network.ApiClient;

import com.google.gson.Gson;
import com.peldedor.belshare.R;

public class ActForgotPass extends BaseActivity implements View.OnClickListener, ApiClient.ApiCallback {
    Toolbar toolbar;
    EditText userNameField;
    Button submitButton;
    TextView supportText;
    /**
     * userType stays "" unless the reply carries type code "1" or "2".
     */
    String verificationJson ="",userType ="";
private ApiClient forgotPresenter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.act_forgot);
        setupToolbar("", true);
        forgotPresenter = new ApiClient(ActForgotPass.this,this);
        bindViews();
        noOpSetup();
    }
    private void noOpSetup() {

    }

    private void bindViews() {
        toolbar = findViewById(R.id.toolbar_default);
        userNameField = findViewById(R.id.et_user_name);
        submitButton = findViewById(R.id.btn_submit);
        supportText = findViewById(R.id.tv_support);
        // The support text gets this listener too, but onClick only has a case for the submit
        // button.
        submitButton.setOnClickListener(ActForgotPass.this);
        supportText.setOnClickListener(ActForgotPass.this);
        String html = "<font color=#000000><b>"+ getResources().getString(R.string.support_txt) + "</b></font><font color=#65177a> <b><u>" + getResources().getString(R.string.support_txt_1) + "</u></b></font> ";
        supportText.setText(Html.fromHtml(html));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left_white_24dp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                if(validateEmail()){
                    callApi(1);
                }
                break;
        }
    }

    /**
     * Returns true only for a non-empty address that matches Patterns.EMAIL_ADDRESS; otherwise it
     * shows a toast for the first check that fails.
     */
    private boolean validateEmail() {
        if (TextUtils.isEmpty(userNameField.getText().toString().trim())) {
            Toast.makeText(ActForgotPass.this, getResString(R.string.email), Toast.LENGTH_SHORT).show();
        }else if (!Patterns.EMAIL_ADDRESS.matcher(userNameField.getText().toString().trim()).matches()) {
            Toast.makeText(ActForgotPass.this, getResString(R.string.email_valid), Toast.LENGTH_SHORT).show();
        }else{
            return true;
        }
        return false;
    }

    @Override
    public void onSuccess(String response) {
 Toast.makeText(context, response, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(String generatedOTP, String userData,String mobileOtp) {
        // When the reply has an empty generated code, nothing happens and the user stays on this
        // screen.
        if(!TextUtils.isEmpty(generatedOTP)) {
            // userData is split on "-" into an id and a type code; for example "57-2" gives
            // customer id "57" and the account type "User".
            String[] data = userData.split("-");
            String customerId = data[0];
            switch (data[1]) {
                case "1":
                    userType = "Merchant";
                    break;
                case "2":
                    userType = "User";
                    break;
            }

            PackageForm verifyData = new PackageForm();
            verifyData.setPackageId("");
            verifyData.setPackageTax(userNameField.getText().toString().trim());
            verifyData.setPackagePrice(userType);
            verifyData.setPackageTitle(generatedOTP);
            verifyData.setNoOfVisit("");
            verifyData.discardValue("");
            verifyData.setMonthlyEarly("ForgotEmailVerify");
            verifyData.setPackageCountry(customerId);
            verificationJson = new Gson().toJson(verifyData, PackageForm.class);
            // Unlike the signup screen, this passes mobileOtp straight to ActOTPNew. Calling
            // finish keeps back navigation from returning to this form.
            startActivity(ActOTPNew.createIntent(this, verificationJson, mobileOtp, ""));
            finish();
        }
    }

    @Override
    public void onError(String error) {
        Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
    }

    public void callApi(int action) {
        if (AppUtils.isNetworkAvailable(ActForgotPass.this)) {
            switch (action) {
                case 1:
                    // Sends the trimmed email, the same text that validateEmail checked.
                    forgotPresenter.forgotPassword(userNameField.getText().toString().trim());
                    break;
            }
        } else {
            Toast.makeText(ActForgotPass.this,
                    getResources().getString(R.string.net_connection),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
