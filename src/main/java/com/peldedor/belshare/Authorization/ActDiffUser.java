/*
 * Runs the sign-up screen for two account kinds, chosen by the "user_type" intent extra:
 * "Merchant" shows the company field and sends user type code "1", and any other value sends "2".
 * On create it binds the views and asks LookupApi for its lists; onListsLoaded fills the country
 * and phone-code spinners and then requests the country list. Proceed runs validateInputs, which
 * also copies the form into the String fields, and only on true does callApi(1) send a quick
 * registration through ApiClient. The three-argument onSuccess packs those same fields into
 * PackageForm JSON for ActOTPNew, so they must hold the values that were validated before the
 * server replies.
 */
package com.peldedor.belshare.Authorization;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.util.AppUtils;
import app.util.BaseActivity;
import app.model.Country;
import app.model.Language;
import app.model.NationalIdentity;
import app.model.PackageForm;
import app.model.PhoneCountry;
import app.model.SessionParams;
import app.model.Sector;
import app.model.Settings;
import app.network.ApiClient;
import app.network.LookupApi;
import app.purchase.CodeSpinnerAdapter;

import com.peldedor.belshare.R;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Acts as the callback for both network helpers, so replies from registration and from the lookups
 * all land in this one activity.
 */
public class ActDiffUser extends BaseActivity implements View.OnClickListener, ApiClient.ApiCallback, LookupApi.LookupCallback {
    Toolbar toolbar;
    ImageView userLoginImage;
    TextView headingText,loginText,termConditionText,titleText;
    EditText companyNameField,emailField,contactNumberField,passwordField,firstNameField,lastNameField;
    Spinner countrySpinner,countryCodeSpinner;
    Button proceedButton;
    RelativeLayout cartTopLayout,eyeLayout;
    LinearLayout companyLayout;
    ImageView passwordToggleImage;
    SessionParams sessionManager;
    private CheckBox termConditionCheckBox;
    /**
     * Starts false, so the updatePasswordVisibility call at the end of initViews masks the field
     * when the screen opens.
     */
    boolean passwordVisible = false;
    /**
     * readIntent replaces this with the "user_type" extra; "Merchant" and "User" are the values
     * that setupUserType and validateInputs branch on.
     */
    String userType = "Merchant";
private ApiClient registrationPresenter;
private LookupApi lookupApi;

    /**
     * Index-aligned with the spinners: validateInputs reads entries by the spinner's selected
     * position, so each list here must be the one its spinner's adapter was built from.
     */
    ArrayList<PhoneCountry> phoneCountries=new ArrayList<>();
    ArrayList<Country> countryList = new ArrayList<>();
    /**
     * Filled by validateInputs and read later by callApi(1) and by onSuccess, so these fields
     * carry the form between the click and the server reply.
     */
    String companyName = "",email = "",userTypeCode = "",contactNumber = "",countryCode = "", countryCodeKey = "",lastName = "",firstName = "",countryName = "",countryId="";
    String signupJson="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.act_diff_user);
        setupToolbar("", true);
        // Both clients are created before readIntent, because initViews ends with callApi(3),
        // which uses lookupApi.
        registrationPresenter = new ApiClient(ActDiffUser.this,this);
        lookupApi = new LookupApi(this,this);
        // readIntent binds the views through initViews, so it has to run before setListeners
        // attaches handlers to them.
        readIntent();
        setListeners();
    }

    private void setListeners() {
        loginText.setOnClickListener(this);
        proceedButton.setOnClickListener(this);
        termConditionText.setOnClickListener(this);
        eyeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            /* Password visibility */
                passwordVisible = !passwordVisible;
                updatePasswordVisibility();
            }
        });
    }

    private void fetchFcmToken() {
        // Initialises Firebase before asking for the instance id.
        FirebaseApp.initializeApp(this);
        // The listener is tied to this activity, so the Tasks API drops it when the activity stops
        // and a late token is then not stored.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                String newToken = instanceIdResult.getToken();
                Log.e("alex newToken",newToken);
                // Once a token is stored, initViews sees a non-empty value and skips this fetch on
                // later visits.
                sessionManager.setFcmToken(ActDiffUser.this,newToken);
            }
        });
    }

    private void readIntent() {
        // userType must be set before initViews, because setupUserType switches on it.
        userType = getIntent().getStringExtra("user_type");
        initViews();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar_default);
        sessionManager = new SessionParams(this);
        userLoginImage = findViewById(R.id.iv_user_login);
        countryCodeSpinner = findViewById(R.id.sp_country_code);
        contactNumberField = findViewById(R.id.et_contact_number);
        headingText = findViewById(R.id.tv_title_loc);
        companyNameField = findViewById(R.id.et_company_name);
        emailField = findViewById(R.id.et_email);
        proceedButton = findViewById(R.id.btn_proceed);
        loginText = findViewById(R.id.tv_login);
        companyLayout = findViewById(R.id.ly_company);
        lastNameField = findViewById(R.id.et_user_last_nm);
        firstNameField = findViewById(R.id.et_first_nm);

        countrySpinner = findViewById(R.id.sp_country);
        passwordField = findViewById(R.id.et_password);
        eyeLayout = findViewById(R.id.rl_eye);
        passwordToggleImage = findViewById(R.id.iv_toggle_login);
        termConditionText = findViewById(R.id.tv_term_condition);
        termConditionCheckBox = findViewById(R.id.ch_term_condition);

        titleText = findViewById(R.id.tv_title);
        cartTopLayout = findViewById(R.id.rl_cart_top);
        cartTopLayout.setVisibility(View.GONE);
        titleText.setText("");
        // Runs after the findViewById calls above, since it writes hints, texts and visibility on
        // those views.
        setupUserType();
        // Builds the two-colour login line: the prompt in black and the login word in bold purple,
        // rendered through Html.fromHtml.
        String loginHtml = "<font color=#000000>"+ getResources().getString(R.string.login_txt) + "</font><font color=#65177a> <b>" + getResources().getString(R.string.login) + "</b></font>";
        loginText.setText(Html.fromHtml(loginHtml));

        String termsHtml = "<font color=#000000><u>"+ getResources().getString(R.string.privacy_policy_txt) + "</font><font color=#65177a> <b>" + getResources().getString(R.string.privacy_policy_txt1) + "</b></u></font> ";
        termConditionText.setText(Html.fromHtml(termsHtml));
        // Requests a push token only when none is stored yet.
        if(TextUtils.isEmpty(sessionManager.getFcmToken(this))){
            fetchFcmToken();
        }
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left_white_24dp);
        // Starts loading the lookup lists; the spinners stay empty until onListsLoaded fills them.
        callApi(3);
        // Applies the initial masked input type and the matching eye icon.
        updatePasswordVisibility();
    }

    /**
     * Copies every input into the fields, sets userTypeCode, and then checks the rules in a fixed
     * order (first name, last name, company for merchants, email, phone code, number, country,
     * password, terms). Only the first failing rule is shown as a toast, and the method returns
     * true only when every rule passes.
     */
    private boolean validateInputs() {
            firstName = firstNameField.getText().toString().trim();
            companyName = companyNameField.getText().toString().trim();
            email = emailField.getText().toString().trim();
            // With the lists not loaded a spinner has no selection (-1): its values stay "" and
            // the checks below ask for the country code or the country.
            int codePosition = countryCodeSpinner.getSelectedItemPosition(), countryPosition = countrySpinner.getSelectedItemPosition();
            // Key, dial code and name all come from the phone-code entry, so countryName describes
            // the dialling country and not the one picked in the country spinner.
            countryCodeKey = codePosition < 0 ? "" : phoneCountries.get(codePosition).getCountryId();
            countryCode = codePosition < 0 ? "" : phoneCountries.get(codePosition).getPhoneCode();
            countryName = codePosition < 0 ? "" : phoneCountries.get(codePosition).getCountryName();
            countryId = countryPosition < 0 ? "" : countryList.get(countryPosition).getCountryId();

            contactNumber = contactNumberField.getText().toString().trim();
            lastName= lastNameField.getText().toString().trim();
            // Computed once before branching, because both account branches use the same name
            // checks.
            boolean nameValidation = AppUtils.hasInvalidCharacters(firstName);
            boolean lastNameValidation = AppUtils.hasInvalidCharacters(lastName);
            boolean companyNmValidation =  AppUtils.hasInvalidCharacters(companyName);
        // Besides the checks both branches share, the merchant branch also requires a company name
        // and checks its characters.
        if(userType.equals("Merchant")){
            userTypeCode = "1";
            if (!TextUtils.isEmpty(firstNameField.getText().toString().trim())) {
                if (nameValidation) {
                    Toast.makeText(this, getResString(R.string.enter_full_name_valid), Toast.LENGTH_SHORT).show();
                }else if(firstNameField.getText().toString().trim().contains(" ")){
                    Toast.makeText(this, getResString(R.string.enter_full_name_valid_without_space), Toast.LENGTH_SHORT).show();
                }
                else if (TextUtils.isEmpty(lastNameField.getText().toString().trim())) {
                    Toast.makeText(this, getResString(R.string.enter_last_name), Toast.LENGTH_SHORT).show();
                } else if (lastNameValidation) {
                    Toast.makeText(this, getResString(R.string.enter_last_name_valid), Toast.LENGTH_SHORT).show();
                }else if(lastNameField.getText().toString().trim().contains(" ")){
                    Toast.makeText(this, getResString(R.string.enter_last_name_valid_space), Toast.LENGTH_SHORT).show();
                }
                else if (TextUtils.isEmpty(companyNameField.getText().toString().trim())) {
                    Toast.makeText(this, getResString(R.string.company_nm), Toast.LENGTH_SHORT).show();
                } else if (companyNmValidation) {
                    Toast.makeText(this, getResString(R.string.company_nm_valid), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(emailField.getText().toString().trim())) {
                    Toast.makeText(this, getResString(R.string.email), Toast.LENGTH_SHORT).show();
                } else if (!Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString().trim()).matches()) {
                    Toast.makeText(this, getResString(R.string.email_valid), Toast.LENGTH_SHORT).show();
                }
                else if (TextUtils.isEmpty(countryCode)) {
                    Toast.makeText(this, getResString(R.string.enter_your_country_code), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(contactNumberField.getText().toString().trim())) {
                    Toast.makeText(this, getResString(R.string.enter_contact_number), Toast.LENGTH_SHORT).show();
                } else if (contactNumberField.getText().toString().length() < 8) {
                    Toast.makeText(this, getResString(R.string.valid_mobile_number), Toast.LENGTH_SHORT).show();
                }else if (TextUtils.isEmpty(countryId) || countryId.equals("0")) {
                    Toast.makeText(this, getResString(R.string.enter_your_country), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(passwordField.getText().toString().trim())) {
                    Toast.makeText(this, getResString(R.string.blank_password), Toast.LENGTH_SHORT).show();
                } else if (!AppUtils.isValidPassword(passwordField.getText().toString().trim())) {
                    Toast.makeText(this, getResString(R.string.valid_password_new), Toast.LENGTH_SHORT).show();
                } else if (!termConditionCheckBox.isChecked()) {
                    Toast.makeText(this, getResString(R.string.allow_term_condition), Toast.LENGTH_SHORT).show();
                } else {
                    return true;
                }
            } else {
                Toast.makeText(this, getResString(R.string.enter_full_name), Toast.LENGTH_SHORT).show();
            }
        }else{
            // Non-merchant accounts skip the company checks, matching setupUserType, which hides
            // the company layout for "User".
            userTypeCode = "2";
            if (!TextUtils.isEmpty(firstNameField.getText().toString().trim())) {
                if (nameValidation) {
                    Toast.makeText(this, getResString(R.string.enter_full_name_valid), Toast.LENGTH_SHORT).show();
                }else if(firstNameField.getText().toString().trim().contains(" ")){
                    Toast.makeText(this, getResString(R.string.enter_full_name_valid_without_space), Toast.LENGTH_SHORT).show();
                }
               else if (TextUtils.isEmpty(lastNameField.getText().toString().trim())) {
                    Toast.makeText(this, getResString(R.string.enter_last_name), Toast.LENGTH_SHORT).show();
                } else if (lastNameValidation) {
                    Toast.makeText(this, getResString(R.string.enter_last_name_valid), Toast.LENGTH_SHORT).show();
                }else if(lastNameField.getText().toString().trim().contains(" ")){
                    Toast.makeText(this, getResString(R.string.enter_last_name_valid_space), Toast.LENGTH_SHORT).show();
                }
                else if (TextUtils.isEmpty(emailField.getText().toString().trim())) {
                    Toast.makeText(this, getResString(R.string.enter_user_email), Toast.LENGTH_SHORT).show();
                } else if (!Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString().trim()).matches()) {
                    Toast.makeText(this, getResString(R.string.email_valid), Toast.LENGTH_SHORT).show();
                }
                else if (TextUtils.isEmpty(countryCode)) {
                    Toast.makeText(this, getResString(R.string.enter_your_country_code), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(contactNumberField.getText().toString().trim())) {
                    Toast.makeText(this, getResString(R.string.enter_contact_number), Toast.LENGTH_SHORT).show();
                } else if (contactNumberField.getText().toString().length() < 8) {
                    Toast.makeText(this, getResString(R.string.valid_mobile_number), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(countryId) || countryId.equals("0")) {
                    Toast.makeText(this, getResString(R.string.enter_your_country), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(passwordField.getText().toString().trim())) {
                    Toast.makeText(this, getResString(R.string.blank_password), Toast.LENGTH_SHORT).show();
                } else if (!AppUtils.isValidPassword(passwordField.getText().toString().trim())) {
                    Toast.makeText(this, getResString(R.string.valid_password_new), Toast.LENGTH_SHORT).show();
                } else if (!termConditionCheckBox.isChecked()) {
                    Toast.makeText(this, getResString(R.string.allow_term_condition), Toast.LENGTH_SHORT).show();
                } else {
                    return true;
                }
            } else {
                Toast.makeText(this, getResString(R.string.enter_full_name), Toast.LENGTH_SHORT).show();
            }

        }
        return false;
    }
    @Override
    public void onSuccess(String response) {
        Log.e("success 1","response= "+response);
        Toast.makeText(context, response, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(String generatedOTP, String custId,String mobileOtp) {
        Log.e("success","userid= "+custId+" countryCode+="+countryCode);
        if(!TextUtils.isEmpty(custId)) {
            PackageForm verifyData = new PackageForm();
            verifyData.setPackageId(userType.equals("Merchant") ? companyName : firstName);
            verifyData.setPackageTax(email.toLowerCase());
            verifyData.setPackagePrice(userType);
            verifyData.setPackageTitle(generatedOTP);
            // Uses the same "code-number" format sent at registration; for example, code "44" with
            // number "12345678" gives "44-12345678".
            verifyData.setNoOfVisit(countryCode +"-"+contactNumber);
            verifyData.setPackageCurrency(lastName);
            // mobileOtp goes into the form object here, and ActOTPNew receives "" as its second
            // argument.
            verifyData.discardValue(mobileOtp);
            verifyData.setMonthlyEarly("EmailVerify");
            verifyData.setPackageCountry(custId);
            verifyData.setPackageDescription(passwordField.getText().toString().trim());
            signupJson = new Gson().toJson(verifyData, PackageForm.class);
            // This screen is not finished, so going back from the code screen returns to the
            // filled form.
            startActivity(ActOTPNew.createIntent(this, signupJson, "",countryName));
        }else{
            // An empty custId is treated as a failed reply and only a generic toast is shown.
            Toast.makeText(context, "Server not responding something going to wrong.\n Please try after some time.", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onError(String error) {
        Log.e("success 2","response= "+error);
        Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Action codes: 1 registers, 2 does nothing, 3 loads the lookup lists and 4 loads countries.
     * When there is no network, every action is skipped and a toast is shown instead.
     */
    public void callApi(int action) {
        if (AppUtils.isNetworkAvailable(ActDiffUser.this)) {
            switch (action) {
                case 1:
                    Settings settings=new Settings();
                    settings.setFirstName(firstName);
                    settings.setLastName(lastName);
                    // Must match the phone format that onSuccess later writes into the
                    // verification data.
                    settings.setPhone(countryCode +"-"+contactNumber);
                    settings.setEmail(email.toLowerCase());
                    settings.setUserType(userTypeCode);
                    settings.setPhoneCountryId(countryCodeKey);
                    settings.setPassword(passwordField.getText().toString().trim());
                    // Read straight from the field, so for "User" accounts, whose company layout
                    // is hidden, this is normally empty.
                    settings.setCompanyName(companyNameField.getText().toString().trim());
                    registrationPresenter.quickRegister(settings);
                    break;
                case 2:
                    break;
                case 3:
                    // Results come back through onListsLoaded.
                    lookupApi.fetchCountryItems();
                    break;
                case 4:
                    lookupApi.fetchCountries();
                    break;
            }
        } else {
            Toast.makeText(ActDiffUser.this,
                    getResources().getString(R.string.net_connection),
                    Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onListsLoaded(ArrayList<NationalIdentity> nationalIdentityList, ArrayList<Country> countries, ArrayList<Object> unused, ArrayList<Language> languageList, ArrayList<Sector> sectorList, ArrayList<Country> nationalIdCountries, ArrayList<PhoneCountry> phoneCountryList) {
        // Each list is applied only when it is non-null, so a reply carrying just one list leaves
        // the other spinner as it was.
        if (countries != null) {
            countryList.clear();
            // The old list is emptied and the field then points at the new list; the adapter is
            // rebuilt right after, so the spinner and validateInputs index the same object.
            countryList = countries;
            setCountryAdapter();
        }  if( phoneCountryList!= null){
            phoneCountries.clear();
            phoneCountries = phoneCountryList;
            setPhoneCountryAdapter();
            // The country request is issued only after a phone-code list has arrived.
            callApi(4);
        }
    }

    public void setCountryAdapter() {
        // A plain ArrayAdapter shows each Country through its toString.
        ArrayAdapter dataAdapterCountry = new ArrayAdapter(ActDiffUser.this, android.R.layout.simple_spinner_item, countryList);
        dataAdapterCountry.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(dataAdapterCountry);
    }

    public void setPhoneCountryAdapter() {
        CodeSpinnerAdapter phoneCountryAdapter = new CodeSpinnerAdapter(this, android.R.layout.simple_spinner_item, phoneCountries);
        countryCodeSpinner.setAdapter(phoneCountryAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login:
                // With a non-empty first-save value, the activity just closes and returns to the
                // screen below. Otherwise it opens ActLogin with CLEAR_TOP and NEW_TASK, passing
                // the same user type.
                if(!TextUtils.isEmpty(sessionManager.getFirstSave(ActDiffUser.this))) {
                    finish();
                }else{
                    Intent intent = new Intent(ActDiffUser.this, ActLogin.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("user_type", userType);
                    startActivity(intent);

                }
                break;
            case R.id.btn_proceed:
                // Registration is sent only after validation has refreshed every field that
                // callApi(1) reads.
                if(validateInputs()) {
                    callApi(1);
                }
                break;
            case R.id.tv_term_condition:
                Intent intent =new Intent(ActDiffUser.this,ActTermAndCondition.class);
                startActivity(intent);
                break;
        }
    }

    public void updatePasswordVisibility() {
        if (passwordVisible) {
            // Changing the input type moves the cursor, so the selection call below puts it back
            // at the end of the text.
            passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            passwordToggleImage.setImageResource(R.drawable.eye_black);
        } else {
            passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordToggleImage.setImageResource(R.drawable.hide_eye_black);
        }
        passwordField.setSelection(passwordField.length());
    }

    public void setupUserType() {
        // A value other than the two cases leaves the views as inflated from the layout.
        switch (userType) {
            case "Merchant":
                headingText.setText(getResources().getString(R.string.registration_verification));
                firstNameField.setHint(getResources().getString(R.string.user_f_name));
                companyNameField.setHint(getResources().getString(R.string.company_nm_txt));
                companyNameField.setText("");
                emailField.setText("");
                contactNumberField.setText("");
                userLoginImage.setImageResource(R.drawable.company_regi);
                companyLayout.setVisibility(View.VISIBLE);
                break;
            case "User":
                headingText.setText(getResources().getString(R.string.user_registration));
                firstNameField.setHint(getResources().getString(R.string.user_f_name));
                lastNameField.setHint(getResources().getString(R.string.user_l_name));
                emailField.setText("");
                contactNumberField.setText("");
                userLoginImage.setImageResource(R.drawable.contact_person_regi);
                companyLayout.setVisibility(View.GONE);
                break;
        }
    }
}
