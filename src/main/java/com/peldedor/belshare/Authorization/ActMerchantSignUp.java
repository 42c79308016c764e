/*
 * Runs a merchant sign-up screen: it fills spinners from lookup calls, prefills fields from JSON
 * passed in the launching intent, validates the form, and then drives a chain of server calls that
 * ends in a saved session and the merchant home screen. Both network helpers report back to this
 * activity through callbacks, and runStep dispatches every server request, so each reply decides
 * the next step number. Lookups chain as step 7, then step 1 once phone-country data arrives, then
 * step 3 once countries arrive. Registration runs step 2, then step 4 (or step 5 after the secret
 * dialog), then step 6, and the activation reply builds the session from the stored registration
 * reply. Selected ids, the merchant id and the image path are held in fields that these callbacks
 * share.
 */
package com.peldedor.belshare.Authorization;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.purchase.CodeSpinnerAdapter;
import app.model.Address;
import app.model.Country;
import app.model.Language;
import app.model.NationalIdentity;
import app.model.PackageForm;
import app.model.PhoneCountry;
import app.model.SessionParams;
import app.model.Sector;
import app.network.ApiClient;
import app.network.LookupApi;
import app.util.AppUtils;
import app.util.BaseActivity;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import com.peldedor.belshare.Home.ActMerchantHome;
import com.peldedor.belshare.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the form views and as the callback for both helpers, so every
 * reply from apiHelper and registerApi arrives on this instance.
 */
public class ActMerchantSignUp extends BaseActivity implements View.OnClickListener, LookupApi.LookupCallback, ApiClient.ApiCallback {

    EditText pincodeInput,contactPersonInput,contactNumberInput,passwordInput;
  Button registerButton;
    Context context;
    ImageView eyeToggleIcon;
    RelativeLayout eyeLayout;
    Spinner countrySpinner, sectorSpinner;
    LookupApi apiHelper;
    ApiClient registerApi;
    Spinner countryCodeSpinner;
    TextView loginLink, termsLink;
    private CheckBox termsCheckBox, subscribeCheckBox;
    /**
     * Sign-up data parsed from the json_data extra; only the OTP path sets it, and both
     * prefillForm and runStep(2) read it.
     */
    PackageForm signUpData;
    /**
     * comeFrom is the launch mode from the come_from extra: OTP enables prefill, registration and
     * reply handling, while UPDATE_PROFILE makes the register button only validate.
     */
    String comeFrom, jsonData;
    CircleImageView profileImage;



    EditText firstNameInput,lastNameInput,companyNameInput,emailInput,taxNumberInput,companyAddressInput,cityInput;


    /**
     * Starts false (masked); the eye layout flips it and togglePasswordVisibility applies it.
     */
    boolean passwordVisible = false;
    /**
     * These three lists back the spinners, and spinner positions index them directly, which
     * validateForm relies on.
     */
    ArrayList<Country> countryList = new ArrayList<>();
    ArrayList<Sector> sectorList = new ArrayList<>();
    ArrayList<PhoneCountry> countryCodeList = new ArrayList<>();
    /**
     * preCountryCode holds the prefilled phone code until populateCountryCodeSpinner selects it;
     * the other values are recomputed by validateForm and read by runStep(2), with subscribeFlag
     * either "1" or "0".
     */
    String preCountryCode = "", selectedCountryId = "", selectedSectorId = "", subscribeFlag = "0", countryCode = "";
    /**
     * secretValue is typed into the secret dialog and sent only by step 5; jsonResponse keeps the
     * registration reply for session creation on activation; merchantId comes from m_id and is
     * sent by step 6.
     */
    String secretValue = "", jsonResponse = "", merchantId = "", serverCountryCode = "";
    /**
     * Kept so that a repeated secret prompt cancels the earlier dialog before a new one is shown.
     */
    Dialog secretDialog = null;
    /**
     * Path of the cropped image file; while empty, step 2 registers without an image, otherwise it
     * uploads.
     */
    public String profileImagePath = "";


    /**
     * Looks up every view, then prefillForm fills the fields and starts the lookup chain; it must
     * run after readIntentExtras has set comeFrom and signUpData, since prefillForm reads both.
     */
    private void bindViews() {
        SessionParams sessionParams = new SessionParams(this);

        termsLink = findViewById(R.id.tv_term_condition);
        termsCheckBox = findViewById(R.id.ch_term_condition);
        subscribeCheckBox = findViewById(R.id.ch_subscribe);
        profileImage = findViewById(R.id.profile_image);
        firstNameInput = findViewById(R.id.et_merchant_first_nm);
        lastNameInput = findViewById(R.id.et_merchant_last_nm);
        companyNameInput = findViewById(R.id.et_company_nm);
        emailInput = findViewById(R.id.et_email);
        taxNumberInput = findViewById(R.id.et_taxt_no);
        companyAddressInput = findViewById(R.id.et_company_address);
        countrySpinner = findViewById(R.id.sp_country);
        sectorSpinner = findViewById(R.id.sp_sector);
        cityInput = findViewById(R.id.et_city);
        pincodeInput = findViewById(R.id.et_pincode);
        contactPersonInput = findViewById(R.id.et_contact_person);
        contactNumberInput = findViewById(R.id.et_contact_number);
        passwordInput = findViewById(R.id.et_password);
        eyeLayout = findViewById(R.id.rl_eye);
        eyeToggleIcon = findViewById(R.id.iv_toggle_login);
        registerButton = findViewById(R.id.btn_register);
        countryCodeSpinner = findViewById(R.id.sp_country_code);
        loginLink = findViewById(R.id.tv_login);

        // TYPE_NULL blocks keyboard input, so the email prefilled from the sign-up data cannot be
        // typed over.
        emailInput.setInputType(InputType.TYPE_NULL);
        // Applies the initial masked state because passwordVisible starts false.
        togglePasswordVisibility();

        prefillForm();

        // The login link is built as two spans: plain black text followed by the bold, coloured
        // login word.
        String loginTxt = "<font color=#000000>" + getResources().getString(R.string.login_txt) + "</font><font color=#65177a> <b>" + getResources().getString(R.string.login) + "</b></font>";
        loginLink.setText(Html.fromHtml(loginTxt));
        firstNameInput.requestFocus();

        String termsTxt = "<font color=#000000><u>" + getResources().getString(R.string.privacy_policy_txt) + "</font><font color=#65177a> <b>" + getResources().getString(R.string.privacy_policy_txt1) + "</b></u></font> ";
        termsLink.setText(Html.fromHtml(termsTxt));

        // Subscription is opt-out: the box starts checked, so validateForm sets subscribeFlag to
        // "1" unless the user clears it.
        subscribeCheckBox.setChecked(true);
    }


    /**
     * Routes the register, login, image and terms views to onClick; the eye layout has its own
     * listener that flips passwordVisible and reapplies the input type.
     */
    private void bindClickListeners() {
        registerButton.setOnClickListener(this);
        loginLink.setOnClickListener(this);
        profileImage.setOnClickListener(this);
        termsLink.setOnClickListener(this);
        eyeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordVisible = !passwordVisible;
                togglePasswordVisibility();
            }
        });
    }


    /**
     * Item 0 opens the gallery (request code 2) and item 1 the camera (request code 1); both
     * results come back through onActivityResult.
     */
    private void showImageSourceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.pick_photo_title));

        String[] options = {getResources().getString(R.string.from_gallary),getResources().getString(R.string.from_camera)};
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        openGallery();
                        break;
                    case 1:
                        openCamera();
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * Returns true only when every check passes; checks run top to bottom and stop at the first
     * failure, so one error shows at a time. It also refreshes selectedCountryId,
     * selectedSectorId, countryCode and subscribeFlag, which runStep(2) sends, so it has to run
     * right before step 2.
     */
    private boolean validateForm() {
        int countryPosition =countrySpinner.getSelectedItemPosition();
        // The spinner position indexes countryList directly, so the list must be the same one the
        // adapter was built from.
        selectedCountryId = countryPosition < 0 ? "" : countryList.get(countryPosition).getCountryId();

        int sectorPosition =sectorSpinner.getSelectedItemPosition();
        selectedSectorId = sectorPosition < 0 ? "" : sectorList.get(sectorPosition).getSectorId();


        // A list not loaded leaves its spinner with nothing selected, position -1
        // (AdapterView.INVALID_POSITION): its value stays "" and the country check below fails.
        int phoneCodePosition =countryCodeSpinner.getSelectedItemPosition();
        countryCode = phoneCodePosition < 0 ? "" : countryCodeList.get(phoneCodePosition).getPhoneCode();


        String selectedCountryName = phoneCodePosition < 0 ? "" : countryCodeList.get(phoneCodePosition).getCountryName();

        if (subscribeCheckBox.isChecked()) {
            subscribeFlag = "1";
        } else {
            subscribeFlag = "0";
        }

        // The character checks are computed up front but only consulted after the matching
        // emptiness check has passed.
        boolean firstNameInvalid = AppUtils.hasInvalidCharacters(firstNameInput.getText().toString().trim());
        boolean lastNameInvalid = AppUtils.hasInvalidCharacters(lastNameInput.getText().toString().trim());
        boolean companyNameInvalid = AppUtils.hasInvalidCharacters(companyNameInput.getText().toString().trim());
        boolean contactPersonInvalid = AppUtils.hasInvalidCharacters(contactPersonInput.getText().toString().trim());

        if (TextUtils.isEmpty(firstNameInput.getText().toString().trim())) {
            firstNameInput.setError(getResString(R.string.enter_full_name));
            return false;
        } else if (firstNameInvalid) {
            firstNameInput.setError(getResString(R.string.enter_full_name_valid));
            return false;
        } else if (TextUtils.isEmpty(lastNameInput.getText().toString().trim())) {
            lastNameInput.setError(getResString(R.string.enter_last_name));
            return false;
        } else if (lastNameInvalid) {
            lastNameInput.setError(getResString(R.string.enter_last_name_valid));
            return false;
        } else if (TextUtils.isEmpty(companyNameInput.getText().toString().trim())) {
            companyNameInput.setError(getResString(R.string.company_nm));
            return false;
        } else if (companyNameInvalid) {
            companyNameInput.setError(getResString(R.string.company_nm_valid));
            return false;
        } else if (TextUtils.isEmpty(emailInput.getText().toString().trim())) {
            emailInput.setError(getResString(R.string.email));
            return false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString().trim()).matches()) {
            emailInput.setError(getResString(R.string.email_valid));
            return false;
        } else if (TextUtils.isEmpty(companyAddressInput.getText().toString().trim())) {
            companyAddressInput.setError(getResString(R.string.company_address));
            return false;
        } else if (TextUtils.isEmpty(cityInput.getText().toString().trim())) {
            cityInput.setError(getResString(R.string.enter_your_city));
            return false;
        } else if (TextUtils.isEmpty(selectedCountryId) ||selectedCountryId.equals("0") ) {
            Toast.makeText(this,  getResString(R.string.enter_your_country), Toast.LENGTH_SHORT).show();
            return false;
        } else if (TextUtils.isEmpty(pincodeInput.getText().toString().trim())) {
            pincodeInput.setError(getResString(R.string.enter_your_zipcode));
            return false;
        } else if (pincodeInput.getText().toString().trim().length() <5) {
            pincodeInput.setError(getResString(R.string.enter_your_zipcode_valid));
            return false;
        } else if (TextUtils.isEmpty(contactPersonInput.getText().toString().trim())) {
            contactPersonInput.setError(getResString(R.string.enter_contact_person_name));
            return false;
        } else if (contactPersonInvalid) {
            contactPersonInput.setError(getResString(R.string.contact_person_name_valid));
            return false;
        } else if (TextUtils.isEmpty(contactNumberInput.getText().toString().trim())) {
            contactNumberInput.setError(getResString(R.string.enter_contact_number));
            return false;
        } else if (contactNumberInput.getText().toString().length() <8) {
            contactNumberInput.setError(getResString(R.string.valid_mobile_number));
            return false;
        } else if (TextUtils.isEmpty(selectedSectorId) ||selectedSectorId.equals("0") ) {
            Toast.makeText(this,  getResString(R.string.enter_your_sector), Toast.LENGTH_SHORT).show();
            return false;
        } else if (TextUtils.isEmpty(passwordInput.getText().toString().trim())) {
            passwordInput.setError(getResString(R.string.blank_password));
            return false;
        } else if (!AppUtils.isValidPassword(passwordInput.getText().toString().trim())) {
            passwordInput.setError(getResString(R.string.valid_password_new));
            return false;
        } else if (!termsCheckBox.isChecked()) {
            Toast.makeText(this, getResString(R.string.allow_term_condition), Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Inserts the bitmap into the MediaStore image collection under the title "Title" and returns
     * the content Uri reported for it, which gives the crop library a Uri to open.
     */
    public Uri saveBitmapToUri(Context context, Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = android.provider.MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Starts the camera with request code 1 only when some activity can handle
     * ACTION_IMAGE_CAPTURE; otherwise nothing happens.
     */
    public void openCamera() {
        try {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(takePictureIntent, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openGallery() {
        try {
            //Create an Intent with action as ACTION_PICK
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Sets the type as image/*. This ensures only components of type image are selected
            intent.setType("image/*");
            // Launching the Intent
            startActivityForResult(intent, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Camera (1) and gallery (2) results are both forwarded to the crop activity, and only the
     * crop result sets profileImagePath and shows the image. resultCode is not checked: a
     * cancelled pick arrives with null data, the resulting exception is caught and printed, and
     * the current image stays.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            try {
                // With no output Uri the camera returns a small bitmap in the "data" extra; it is
                // written to the MediaStore so the cropper gets a Uri.
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                Uri tempUri = saveBitmapToUri(getApplicationContext(), bitmap);
                Log.e("", "tempUri= " + tempUri);

                CropImage.ActivityBuilder builder = CropImage.activity(tempUri);
                builder.setGuidelines(CropImageView.Guidelines.ON);
                builder.start(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 2) {
            try {
                if (data != null) {
                    Uri filePath = data.getData();
                    CropImage.ActivityBuilder builder = CropImage.activity(filePath);
                    builder.setGuidelines(CropImageView.Guidelines.ON);
                    builder.start(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            Log.e("check status", "onActivityResult: CROP_IMAGE_ACTIVITY_REQUEST_CODE");
            try {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                // The cropped file's path becomes the image that step 2 uploads.
                profileImagePath = result.getUri().getPath();
                Log.e("Activity", "Pick from Gallery::>>>filePath= " + profileImagePath);

                // Loads the cropped file into the circular profile view.
                Picasso.with(context).load(new File(profileImagePath)).into(profileImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Single-message callback: shows the text as a short toast.
     */
    @Override
    public void onSuccess(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Advances the registration chain by the name of the call that answered; replies are handled
     * only when comeFrom is OTP and the reply is non-empty. Registration replies store the reply
     * and start step 4, bitcoin_register replies lead to step 6, do_bitcoin_via_token asks for a
     * secret and resends as step 5, and user_activeted builds the session and opens the home
     * screen.
     */
    @Override
    public void onSuccess(String reply,String methodName,String message) {
        switch (comeFrom) {
            case "OTP":
                if (!TextUtils.isEmpty(reply)) {
                    if (methodName.equals("bitcoin_register") || methodName.equals("bitcoin_register_via_token")) {
                        runStep(6);
                    }

                    else if (methodName.equals("user_activeted")) {

                        Log.e("Merchant register", "JsonObj= " + jsonResponse);

                        try {
                            // The session is built from jsonResponse, the stored registration
                            // reply, not from this activation reply. A registration
                            // success must therefore come first in this activity instance.
                            JSONObject responseObj = new JSONObject(jsonResponse);

                            SessionParams sessionParams = new SessionParams(responseObj);
                            // The password is read from the field again, so it must still hold the
                            // value that was registered.
                            sessionParams.setPassword(this, passwordInput.getText().toString().trim());
                            sessionParams.saveSession(this);

                            Intent intent = new Intent(this, ActMerchantHome.class);
                            // CLEAR_TOP and NEW_TASK, followed by finishAffinity, remove this
                            // screen and the activities below it in the task, so Back does not
                            // return to sign-up.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finishAffinity();
                            finish();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else if (methodName.equals("do_bitcoin_via_token")) {
                        showSecretDialog();
                    } else if (methodName.equals("user_register_without_image") || methodName.equals("user_register_with_image")) {
                        Log.e("Merchant register", "JsonObj= " + reply);
                        // Saved before parsing, so the later activation reply can rebuild the
                        // session from it.
                        jsonResponse = reply;
                        try {
                            JSONObject jsonObj = new JSONObject(reply);
                              merchantId = jsonObj.optString("m_id", "");
                              serverCountryCode = jsonObj.optString("country_code", "");

                            // An empty m_id stops the chain here without any message to the user.
                            if (!TextUtils.isEmpty(merchantId)) {
                                runStep(4);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Error callback: shows the message as a short toast.
     */
    @Override
    public void onError(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Each non-null list replaces its backing list and rebuilds its spinner, and null lists are
     * ignored. Phone countries trigger step 1 and countries trigger step 3, so the lookup started
     * by prefillForm chains 7, 1, 3.
     */
    @Override
    public void onListsLoaded(ArrayList<NationalIdentity> nationalIdentities,
                              ArrayList<Country> countries,
                              ArrayList<Object> unused,
                              ArrayList<Language> languages,
                              ArrayList<Sector> sectors,
                              ArrayList<Country> nationalIdCountries,
                              ArrayList<PhoneCountry> phoneCountries) {

        if (countries != null) {
            countryList.clear();
            // The field now refers to the delivered list itself, so spinner positions index that
            // list.
            countryList = countries;
            populateCountrySpinner();
            runStep(3);
        }

        if (sectors != null) {
            sectorList.clear();
            sectorList = sectors;
            populateSectorSpinner();

        }

       if (phoneCountries != null) {
            countryCodeList.clear();
            countryCodeList = phoneCountries;
            populateCountryCodeSpinner();
            // Phone-code data arriving starts the country lookup, the next link in the chain.
            runStep(1);

        }
    }

    /**
     * Steps 1, 3 and 7 are lookups, step 2 submits the registration, steps 4 and 5 call
     * registerBlockChain, and step 6 activates the merchant. With no network it shows a toast and
     * sends nothing, which halts the chain, because only a reply starts the next step.
     */
    public void runStep(int step) {
        if (AppUtils.isNetworkAvailable(this))
        {
            switch (step) {
                case 1:
                    apiHelper.fetchCountries();
                    break;
                case 2:
                    Address address = new Address();
                    address.setFirstName(firstNameInput.getText().toString().trim());
                    address.setLastName(lastNameInput.getText().toString().trim());
                    address.setCompanyName(companyNameInput.getText().toString().trim());
                    // setSpare carries the email address.
                    address.setSpare(emailInput.getText().toString().trim());

                    address.setTaxNo(taxNumberInput.getText().toString().trim());
                    address.setCompanyAddress(companyAddressInput.getText().toString().trim());

                    address.setCountryId(selectedCountryId);
                    address.setCity(cityInput.getText().toString().trim());
                    address.setPincode(pincodeInput.getText().toString().trim());


                    address.setContactPerson(contactPersonInput.getText().toString().trim());
                    // The phone is sent as code, dash, number: code 44 and number 12345678 give
                    // "44-12345678", the same shape prefillForm splits.
                    address.setContactNumber(countryCode+"-"+contactNumberInput.getText().toString().trim());
                    address.setPassword(passwordInput.getText().toString().trim());

                    address.setStatus("1");
                    // setUserId takes getPackageCountry from the sign-up data, so signUpData must
                    // be set, which happens only on the OTP path.
                    address.setUserId(signUpData.getPackageCountry());
                    address.setSectorId(selectedSectorId);

                    address.setImagePath(profileImagePath);
                    address.setSubscribe(subscribeFlag);

                    // A cropped image switches the call to uploadMerchantRegistration; with no
                    // image, registerMerchant is used.
                    if (TextUtils.isEmpty(profileImagePath) || profileImagePath.equals("")) {
                        registerApi.registerMerchant(address);

                    }
                    else {
                        registerApi.uploadMerchantRegistration(address);

                    }


                    break;
                case 3:
                    apiHelper.fetchSectors();
                    break;
                case 4:
                case 5:
                    // The contact number must parse as a long: any non-digit character makes
                    // parseLong throw NumberFormatException, which runStep does not catch. The
                    // country code is not part of this value.
                    long phoneNo = Long.parseLong(contactNumberInput.getText().toString().trim());
                    String password = passwordInput.getText().toString().trim();
                    String email = emailInput.getText().toString().trim();

                    Log.e("", "" + serverCountryCode);
                    // Step 4 sends an empty secret, and step 5 sends the one typed into the secret
                    // dialog.
                    registerApi.registerBlockChain(phoneNo, password, email, step == 5 ? secretValue : "");

                    break;
                case 6:
                    // Sets status "1" for the merchantId stored from the registration reply.
                    registerApi.updateUserStatus(merchantId,"1");
                    break;
                case 7:
                    apiHelper.fetchCountryItems();
                    break;
                }
        } else
            Toast.makeText(this, getResources().getString(R.string.net_connection), Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a modal prompt for a secret value. An empty entry only shows a toast and keeps the
     * dialog open, while a non-empty one dismisses it and resends the blockchain registration as
     * step 5.
     */
    public void showSecretDialog() {
        try {
            // Cancels any earlier prompt so only one dialog is on screen if do_bitcoin_via_token
            // answers again.
            if (secretDialog != null) {
                secretDialog.cancel();
            }

            secretDialog = new Dialog(this, R.style.MyDialogTheme1);
            secretDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            secretDialog.setContentView(R.layout.dlg_bitcoin_register_secret);

            // Touching outside does not close the prompt, so the continue button is the way
            // forward.
            secretDialog.setCanceledOnTouchOutside(false);
            final EditText secretInput = secretDialog.findViewById(R.id.et_secret_value);
            final Button continueButton = secretDialog.findViewById(R.id.btn_continue);

            secretDialog.show();
            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        secretValue = secretInput.getText().toString().trim();

                        if (TextUtils.isEmpty(secretValue)) {
                            Toast.makeText(context, context.getResources().getString(R.string.put_secret_value), Toast.LENGTH_SHORT).show();
                        } else {
                            if (secretDialog != null) {
                                secretDialog.dismiss();
                            }
                            runStep(5);
                        }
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
     * The login link opens ActLogin as a merchant and closes this screen. The register button
     * validates first; only OTP then submits step 2, while UPDATE_PROFILE stops after validation.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login:
                Intent intent = new Intent(this, ActLogin.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("user_type", "Merchant");
                startActivity(intent);
                finish();

                break;
            case R.id.profile_image:
                showImageSourceDialog();
                break;
            case R.id.btn_register:
                if (validateForm()) {
                    switch (comeFrom) {
                        case "OTP":
                            runStep(2);

                            break;
                        case "UPDATE_PROFILE":


                            break;
                    }
                }
                break;
            case R.id.tv_term_condition:
                intent = new Intent(this, ActTermAndCondition.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Order matters: context and both helpers are set before readIntentExtras, because bindViews,
     * called from it, ends in prefillForm, which calls runStep(7) through apiHelper.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens, even though bindViews requests
        // focus on the first-name field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.act_merchant_sign_up);
        context = this;
        apiHelper = new LookupApi(this, this);
        registerApi = new ApiClient(this, this);
        readIntentExtras();
        bindClickListeners();
    }

    /**
     * ArrayAdapter labels each row with the Country object's toString.
     */
    public void populateCountrySpinner() {
        ArrayAdapter adapter = new ArrayAdapter<Country>(this, android.R.layout.simple_spinner_item, countryList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(adapter);
    }


    public void populateSectorSpinner() {
        ArrayAdapter sectorSpinnerAdapter = new ArrayAdapter<Sector>(this, android.R.layout.simple_spinner_item, sectorList);
        sectorSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sectorSpinner.setAdapter(sectorSpinnerAdapter);
    }

    /**
     * Rebuilds the phone-code spinner and, if prefillForm left a pending code, selects the first
     * entry whose phone code equals it. With codes 1, 44 and 91 and pending 44, position 1 is
     * selected; with no match it falls back to position 0. The pending code is then cleared so a
     * later reload does not reapply it.
     */
    public void populateCountryCodeSpinner() {
        CodeSpinnerAdapter countryCodeAdapter = new CodeSpinnerAdapter(this, android.R.layout.simple_spinner_item, countryCodeList);
        countryCodeSpinner.setAdapter(countryCodeAdapter);
        Log.e("sPreCountryCode 1", "" + preCountryCode);

        if (!TextUtils.isEmpty(preCountryCode)) {
            boolean isSelected = false;
            int resultPos = 0;
            for (int position = 0; position < countryCodeList.size(); position++) {
                if (countryCodeList.get(position).getPhoneCode().equals(preCountryCode)) {
                    resultPos = position;
                    isSelected = true;
                }
                if (isSelected) {
                    break;
                }
            }

            Log.e("resultPos ", "resultPos= " + resultPos + " sPreCountryCode= " + preCountryCode);
            countryCodeSpinner.setSelection(resultPos);
            preCountryCode = "";
        }
    }

    /**
     * Reads come_from, which must be present, since a switch on a null String throws
     * NullPointerException. For OTP it parses json_data with Gson into signUpData, and then
     * bindViews runs, which depends on both.
     */
    public void readIntentExtras() {
        comeFrom = getIntent().getStringExtra("come_from");
        switch (comeFrom) {
            case "OTP":
                jsonData = getIntent().getStringExtra("json_data");
                signUpData = new Gson().fromJson(jsonData, PackageForm.class);
                break;
        }

       bindViews();

    }

    /**
     * For OTP, splits the stored number at the dash: "44-12345678" gives code 44 and mobile
     * "12345678". The prefix must be an integer and the dash must be present, or parseInt or the
     * index [1] throws. Company name and email come from the sign-up data, and preCountryCode
     * waits for the phone-code list. Any non-null come_from then starts the lookup chain with step
     * 7.
     */
    private void prefillForm() {
        switch (comeFrom) {
            case "OTP":
                // stored number has the form "<country code>-<mobile number>"
                String numberWithCode = signUpData.getNoOfVisit();
                String[] numberArray = numberWithCode.split("-");
                int code = Integer.parseInt(numberArray[0]);
                String mobileNo = numberArray[1];


                Log.e("mobile_merchant", signUpData.getNoOfVisit() + " code=" + code + " mobileNo=" + mobileNo + " jsonRes= " + jsonData);

                companyNameInput.setText(signUpData.getPackageId());
                emailInput.setText(signUpData.getPackageTax());
                contactNumberInput.setText(mobileNo);
                preCountryCode = numberArray[0];
                Log.e("sPreCountryCode", "" + preCountryCode);

                break;
        }
        runStep(7);
    }


    /**
     * Shows visible-password text with the open-eye icon, or masked text with the hidden-eye icon,
     * depending on passwordVisible. The cursor is then moved to the end of the text after the
     * input type changes.
     */
    public void togglePasswordVisibility() {
        if (passwordVisible) {
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            eyeToggleIcon.setImageResource(R.drawable.eye_black);
        } else {
            passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            eyeToggleIcon.setImageResource(R.drawable.hide_eye_black);
        }
        passwordInput.setSelection(passwordInput.length());
    }

}
