/*
 * Verifies a one-time code for email, mobile or forgot-password checks. readIntentData parses the
 * PackageForm JSON from the intent and copies its mobile, expiry and verify-type fields, and only
 * then calls bindViews. bindViews starts a 120-second countdown and picks which layouts to show
 * from verifyType and mobileNumber. The verify button sends the entered six-digit code through
 * AuthApi as action 5 or 7 while otpExpiry is non-empty; when the countdown finishes it clears
 * otpExpiry, which blocks any further sends. AuthApi replies by event type: save the session and
 * open sign-up or home, ask for a secret value and send action 6, or open password reset.
 */
package com.peldedor.belshare.Authorization;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.model.PackageForm;
import app.model.SessionParams;
import app.network.ApiClient;
import app.network.AuthApi;
import app.util.AppUtils;
import app.util.BaseActivity;

import com.peldedor.belshare.Home.ActMerchantHome;
import com.peldedor.belshare.Home.ActUserHome;
import com.peldedor.belshare.R;
import com.goodiebag.pinview.Pinview;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * OTP screen. It reads a PackageForm from the intent JSON and verifies an email or forgot-password
 * OTP, or a secret value. On success it opens the sign-up form of a new registration, the
 * merchant or user home, or password reset.
 */
public class ActOTPNew extends BaseActivity implements View.OnClickListener, AuthApi.AuthCallback, ApiClient.ApiCallback {


    Context appContext;
    AuthApi otpPresenter;

    /**
     * readIntentData reads these same three extra keys; country_name is read but not kept.
     */
    public static Intent createIntent(Context context, String jsonData, String otpId, String countryName) {
        Intent intent = new Intent(context, ActOTPNew.class);
        intent.putExtra("json_data", jsonData);
        intent.putExtra("otp_id", otpId);
        intent.putExtra("country_name", countryName);
        return intent;
    }

    Toolbar toolbar;
    TextView tvTitle;

    RelativeLayout rlCartTop;
    /**
     * Trimmed value of the email pin, refreshed on each verify click and sent by requestOtp.
     */
    String enteredOtp = "";
    /**
     * Set from the state argument of an event "2" reply and sent back together with the secret
     * value in action 6.
     */
    String sessionId = "";
    private Pinview pinviewEmail, pinviewMobile;
    TextView tvResend, tvRemain;
    Button verifyButton;
    LinearLayout mobileVerifyLayout;
    RelativeLayout verifyLayout, forgotLayout;
    String jsonData;
    String otpId;

    String mobileNumber;
    /**
     * A non-empty value means the code may still be sent. It is set from the intent JSON and
     * cleared when the countdown finishes.
     */
    String otpExpiry;
    /**
     * Compared against "EmailMobileVerify", "EmailVerify" and "ForgotEmailVerify".
     */
    String verifyType;

    OtpCountDownTimer countDownTimer;
    TextView tvFillEmailOtp;
    Dialog secretDialog = null;
    /**
     * Filled from the secret dialog's input and sent by action 6.
     */
    String secretValue = "";

    PackageForm otpResponse;

    private void bindClickListeners() {
        verifyButton.setOnClickListener(this);
        tvResend.setOnClickListener(this);
    }

    private void bindViews() {
        toolbar = findViewById(R.id.toolbar_default);
        tvTitle = findViewById(R.id.tv_title);

        rlCartTop = findViewById(R.id.rl_cart_top);
        mobileVerifyLayout = findViewById(R.id.ly_mobile_verify);
        tvFillEmailOtp = findViewById(R.id.tv_fill_email_otp);

        tvTitle.setText(getResources().getString(R.string.otp));
        rlCartTop.setVisibility(View.GONE);
        pinviewEmail = findViewById(R.id.pinview);
        pinviewMobile = findViewById(R.id.pinview_mobile);
        verifyButton = findViewById(R.id.verify_btn);
        tvResend = findViewById(R.id.tv_resent_again);
        tvRemain = findViewById(R.id.tv_remain);
        verifyLayout = findViewById(R.id.rl_verify);
        forgotLayout = findViewById(R.id.rl_forgot);


        // 120000 ms in 1000 ms steps gives a two-minute window, counting down from about 02:00.
        countDownTimer = new OtpCountDownTimer(120000, 1000);
        countDownTimer.start();
        // readIntentData sets verifyType before calling this method; a null value would throw at
        // equals.
        if (verifyType.equals("EmailMobileVerify"))
        {
            Toast.makeText(this, getResources().getString(R.string.email_otp_msg), Toast.LENGTH_SHORT).show();
            verifyLayout.setVisibility(View.VISIBLE);
            forgotLayout.setVisibility(View.GONE);
            mobileVerifyLayout.setVisibility(View.GONE);
            verifyButton.setText(getResources().getString(R.string.proceed));
        }
        else
        {
            // With no mobile number, the timer stops at once and the forgot layout shows with a
            // Next button. Otherwise the verify layout shows with a Proceed button.
            if (TextUtils.isEmpty(mobileNumber)) {
                countDownTimer.cancel();
                verifyLayout.setVisibility(View.GONE);
                forgotLayout.setVisibility(View.VISIBLE);
                mobileVerifyLayout.setVisibility(View.GONE);
                tvFillEmailOtp.setVisibility(View.GONE);
                verifyButton.setText(getResources().getString(R.string.next));
            } else {
                Toast.makeText(this, getResources().getString(R.string.email_otp_msg), Toast.LENGTH_SHORT).show();
                verifyLayout.setVisibility(View.VISIBLE);
                forgotLayout.setVisibility(View.GONE);
                mobileVerifyLayout.setVisibility(View.GONE);
                tvFillEmailOtp.setVisibility(View.GONE);
                verifyButton.setText(getResources().getString(R.string.proceed));
            }
        }

        // This check runs last, so it overrides the mobile layout visibility chosen above: hidden
        // for the two email-only types, shown for every other type, including EmailMobileVerify.
        if (verifyType.equals("ForgotEmailVerify") || verifyType.equals("EmailVerify")) {
            mobileVerifyLayout.setVisibility(View.GONE);
        } else {
            mobileVerifyLayout.setVisibility(View.VISIBLE);
        }

    }

    public class OtpCountDownTimer extends CountDownTimer {
        public OtpCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            tvRemain.setText("00:00");
            // Clearing otpExpiry makes onClick refuse to send and show the over-time toast
            // instead.
            otpExpiry = "";
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // For example, 95000 ms left gives 95 s, shown as "01:35" like the "00:00" at finish.
            long totalSeconds = millisUntilFinished / 1000L;
            long minutes = totalSeconds / 60L;
            long seconds = totalSeconds % 60L;
            tvRemain.setText(String.format("%02d:%02d", minutes, seconds));
        }
    }

    @Override
    public void onSuccess(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(String msg, String eventName, String event) {

    }
    @Override
    public void onSuccess(JSONObject jsObj, String state, String eventType)
    {
        // "1"/"3": OTP verified, "2": secret value needed, "4": continue to password reset
        switch (eventType) {
            case "3":
            case "1":
                if (jsObj != null) {
                    Log.e("jsOBj OTP", "jsOBj= " + jsObj.toString());
                    // The session is built from the reply, saved, and given the password carried
                    // in the form's description field, the same field that action 5 sends.
                    SessionParams userSession = new SessionParams(jsObj);
                    userSession.saveSession(context);
                    userSession.setPassword(context, otpResponse.getPackageDescription());
                    hideProgress();
                    String userType = otpResponse.getPackagePrice();
                    Intent intent;
                    // Event "1" opens the sign-up form for the user type and event "3" opens that
                    // type's home screen. Any other user type returns here without leaving the
                    // screen.
                    switch (userType) {
                        case "Merchant":
                            intent = new Intent(context, eventType.equals("1") ? ActMerchantSignUp.class : ActMerchantHome.class);
                            break;
                        case "User":
                            intent = new Intent(context, eventType.equals("1") ? ActUserSignUp.class : ActUserHome.class);
                            break;
                        default:
                            return;
                    }
                    startActivity(intent.putExtra("json_data", jsonData).putExtra("come_from", "OTP"));
                    hideProgress();
                }
                break;
            case "2":
                // state carries the session id that action 6 later sends back with the secret
                // value.
                sessionId = state;
                showSecretDialog();
                break;
            case "4":
                // Event "4" passes the original JSON on, with otpId as token_id, and closes this
                // screen so back does not return to it.
                Intent resetIntent = new Intent(this, ActResetPassword.class);
                resetIntent.putExtra("json_data", jsonData);
                resetIntent.putExtra("token_id", otpId);
                startActivity(resetIntent);
                finish();
                break;
        }
    }

    @Override
    public void onError(String msg)
    {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.verify_btn:

                enteredOtp = pinviewEmail.getValue().trim();
                String enterMobileOtp = pinviewMobile.getValue().trim();

                // A send needs verifyType EmailVerify or ForgotEmailVerify, exactly 6 characters
                // and an unexpired code. For example, EmailVerify with "12345" before 00:00 skips
                // both sends and ends at the wrong-OTP toast.
                if (verifyType.equals("EmailVerify") && (enteredOtp.length() == 6) && !TextUtils.isEmpty(otpExpiry)) {
                    requestOtp(5);
                }
                else if (verifyType.equals("ForgotEmailVerify") && (enteredOtp.length() == 6) && !TextUtils.isEmpty(otpExpiry)) {
                    requestOtp(7);
                }
                else {
                    // Checked in order: empty code, expired code, EmailMobileVerify, then a wrong
                    // code; so an empty code after expiry still gets the enter-OTP toast.
                    if (TextUtils.isEmpty(enteredOtp)) {
                        Toast.makeText(this, getResources().getString(R.string.enter_otp_here), Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(otpExpiry)) {
                        Toast.makeText(this, getResources().getString(R.string.otp_over_time), Toast.LENGTH_SHORT).show();
                    } else if (verifyType.equals("EmailMobileVerify")) {
                        Toast.makeText(this, getResources().getString(R.string.enter_otp_mobile_here), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.wrong_otp), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_otp);
        setupToolbar("", true);
        appContext = this;
        otpPresenter = new AuthApi(this, this);
        new ApiClient(this, this);

        // readIntentData also calls bindViews, so the toolbar field exists only after this call,
        // and the next line relies on that order.
        readIntentData();
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left_white_24dp);
        bindClickListeners();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the timer's callbacks, so they no longer write to the views once the
        // activity is gone.
        countDownTimer.cancel();
    }

    public void requestOtp(final int actionCode) {

        // The user type maps to code "1" for Merchant and "2" for User; any other type sends an
        // empty code.
        String userTypeCode = "";

        String userType = otpResponse.getPackagePrice();
        switch (userType) {
            case "Merchant":
                userTypeCode = "1";
                break;
            case "User":
                userTypeCode = "2";
                break;
        }
        if (AppUtils.isNetworkAvailable(this)) {
            switch (actionCode) {
                case 5:
                    // The description field is sent as the fourth argument and is also stored as
                    // the password when verification succeeds.
                    otpPresenter.verifyEmailOtp(otpResponse.getPackageCountry(), enteredOtp, userTypeCode, otpResponse.getPackageDescription());
                    break;

                case 7:
                    otpPresenter.verifyForgotPasswordOtp(otpResponse.getPackageCountry(), enteredOtp, userTypeCode);
                    break;
                // Action 6 is reached only from the secret dialog, after an event "2" reply has
                // set sessionId.
                case 6:
                    otpPresenter.quickVerifyWithToken(otpResponse.getPackageCountry(), secretValue, userTypeCode, sessionId);
                    break;
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.net_connection), Toast.LENGTH_LONG).show();
        }
    }

    public void showSecretDialog() {
        try {
            // Any earlier dialog is cancelled before a new one is built, so at most one is open.
            if (secretDialog != null) {
                secretDialog.cancel();
            }
            secretDialog = new Dialog(this, R.style.MyDialogTheme1);
            secretDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            secretDialog.setContentView(R.layout.dlg_bitcoin_register_secret);
            // Touches outside do not close the dialog; only the continue button does.
            secretDialog.setCanceledOnTouchOutside(false);
            EditText secretInput = secretDialog.findViewById(R.id.et_secret_value);
            Button continueButton = secretDialog.findViewById(R.id.btn_continue);
            secretDialog.show();
            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        secretValue = secretInput.getText().toString().trim();
                        // An empty value keeps the dialog open and shows a toast. A non-empty
                        // value closes the dialog and then sends action 6.
                        if (TextUtils.isEmpty(secretValue)) {
                            Toast.makeText(appContext, appContext.getResources().getString(R.string.put_secret_value), Toast.LENGTH_SHORT).show();
                        } else {
                            if (secretDialog != null) {
                                secretDialog.dismiss();
                            }
                            requestOtp(6);

                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void readIntentData() {
        otpResponse = null;
        jsonData = "";

        jsonData = getIntent().getStringExtra("json_data");
        otpId = getIntent().getStringExtra("otp_id");
        getIntent().getStringExtra("country_name");

        // Needs a json_data extra: Gson returns null for a null string, and the next line would
        // then throw.
        otpResponse = new Gson().fromJson(jsonData, PackageForm.class);
        String emailAddress = otpResponse.getPackageTax();
        // Mobile number, expiry and verify type come from the form's getNoOfVisit, getPackageTitle
        // and getMonthlyEarly fields respectively.
        mobileNumber = otpResponse.getNoOfVisit();
        otpExpiry = otpResponse.getPackageTitle();
        verifyType = otpResponse.getMonthlyEarly();
        Log.e("jsonRes OTP", "jsonRes= " + jsonData + " OTPID= " + otpId);

        // bindViews reads verifyType and mobileNumber, so it must run after they are set just
        // above.
        bindViews();
    }

}
