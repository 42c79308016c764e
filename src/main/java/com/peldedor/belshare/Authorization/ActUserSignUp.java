/*
 * Runs a sign-up screen that is opened with a JSON extra, prefills name, email and phone from it,
 * and loads the country, phone-code, ID-type and nationality lists through LookupApi before the
 * user registers. Lookup replies arrive in onListsLoaded, which rebuilds each spinner from the
 * list it received and, for some lists, requests the next one through runAction. Registration is a
 * chain driven by the tag ApiClient passes to onSuccess: the sign-up call, then
 * registerBlockChain, optionally a secret dialog and a second registerBlockChain, then
 * updateUserStatus, and finally the stored sign-up reply is saved as the session before the home
 * screen opens. Every presenter call goes through runAction, which only shows a toast when there
 * is no connection, so the running chain stops there. Photos come from the gallery or the camera
 * and pass through the crop activity, whose result path decides whether registration uploads an
 * image.
 */
package com.peldedor.belshare.Authorization;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.purchase.CodeSpinnerAdapter;
import app.model.Country;
import app.model.ItemDetail;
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

import com.peldedor.belshare.Home.ActUserHome;
import com.peldedor.belshare.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener and as the callback for both presenters, so every reply from
 * LookupApi and ApiClient lands in the methods below.
 */
public class ActUserSignUp extends BaseActivity implements View.OnClickListener, LookupApi.LookupCallback, ApiClient.ApiCallback
{

    /**
     * Set to this activity in onCreate; used for toasts and for loading the cropped photo into the
     * profile view.
     */
    Context context;
    String jsonData;
    //dialog
    Dialog secretDialog = null;
    /**
     * Holds the body of the sign-up reply; when the user_activeted step arrives, this stored body,
     * not that step's reply, becomes the saved session.
     */
    String rawResponse = "";

    TextView termText;
    private CheckBox termCheck;
    private CheckBox subscribeCheck;
    CircleImageView profileImage;
    EditText nameField;
    EditText lastNameField;
    EditText emailField;
    EditText phoneField;
    EditText addressField;
    Spinner countrySpinner;
    EditText cityField;
    EditText zipField;
    Spinner countryCodeSpinner;
    EditText nationalIdField;
    TextView dobText;
    EditText passwordField;
    Spinner nationalityTypeSpinner;
    Spinner nationalIdSpinner;
    RelativeLayout eyeLayout;
    ImageView eyeToggle;
    Button registerButton;
    TextView loginText;

    /**
     * Filled with today's date each time showDatePicker runs; they only seed the picker and are
     * not updated from the date the user chooses.
     */
    int birthYear;
    int birthMonth;
    int birthDay;

    /**
     * Starts hidden; the eye button flips it and updatePasswordVisibility applies the matching
     * input type and icon.
     */
    boolean passwordVisible = false;

    //json variables
    String userId = "";
    /**
     * Typed into the secret dialog; runAction sends it only for key 7, while key 5 sends an empty
     * string in its place.
     */
    String secretValue = "";
    // Object Instance
    private ApiClient registerPresenter;
    private LookupApi dataPresenter;
    //spinner array and variable
    ArrayList<PhoneCountry> countryCodeList = new ArrayList<>();
    /**
     * Phone code split off the prefilled number. It is applied once by setupCountryCodeSpinner and
     * then cleared, so a later reload of the code list does not reselect it.
     */
    String presetCountryCode = "";
    /**
     * onListsLoaded replaces these lists rather than refilling them, so each spinner adapter has
     * to be rebuilt after a swap, which the setup methods do.
     */
    ArrayList<NationalIdentity> nationalityList = new ArrayList<>();
    String nationalityType = "";
    /**
     * Sent as "1" or "0"; validateInput sets it from the subscribe box, which initViews ticks by
     * default.
     */
    String subscribeFlag = "0";
    String nationalityId = "";
    String nationalIdType = "";
    ArrayList<Country> countries = new ArrayList<>();
    ArrayList<Country> nationalIdTypes = new ArrayList<>();
    String selectedIdTypeCode = "";

    /**
     * Phone code of the selected entry, written by validateInput and joined to the number as
     * code-dash-number in runAction(3).
     */
    String countryCode = "";

    // Model for storing Data
    PackageForm userModel;
    /**
     * Empty until a crop finishes; a non-empty path makes runAction(3) register through the upload
     * call with the image.
     */
    public String profilePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard closed when the screen opens, even though initViews focuses the name
        // field.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.act_user_sign_up);
        context = ActUserSignUp.this;
        // The presenters must exist before loadIntentData, because prefillFields, reached from
        // there, already calls runAction(9), which uses dataPresenter.
        dataPresenter = new LookupApi(this, this);
        registerPresenter = new ApiClient(this, this);
        loadIntentData();
        // Listeners are bound last since the views are only looked up inside initViews.
        bindListeners();
    }

    /**
     * Saves the bitmap to the device media store under the title "Title" and returns the URI
     * string of that new entry parsed as a Uri, which the crop activity can open.
     */
    public Uri bitmapToUri(Context context, Bitmap bitmap)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path =
                MediaStore.Images.Media.insertImage(
                        context.getContentResolver(),
                        bitmap,
                        "Title",
                        null
                );
        return Uri.parse(path);
    }

    /**
     * Requires a "json_data" extra holding PackageForm JSON; userModel must be set before
     * initViews runs, since prefillFields reads it.
     */
    public void loadIntentData()
    {

        Intent in = getIntent();
        jsonData = in.getStringExtra("json_data");

        Gson mGson = new Gson();
        userModel = mGson.fromJson(jsonData, PackageForm.class);
        String ack_no = userModel.getMonthlyEarly();
        initViews();
    }

    public void initViews()
    {
        SessionParams sessionParams = new SessionParams(ActUserSignUp.this);
        termText = (TextView) findViewById(R.id.tv_term_condition);
        termCheck = (CheckBox) findViewById(R.id.ch_term_condition);
        subscribeCheck = (CheckBox) findViewById(R.id.ch_subscribe_user);
        profileImage = (CircleImageView) findViewById(R.id.profile_image);
        nameField = (EditText) findViewById(R.id.et_user_nm);
        lastNameField = (EditText) findViewById(R.id.et_user_last_nm);
        emailField = (EditText) findViewById(R.id.et_email);
        phoneField = (EditText) findViewById(R.id.et_user_number);
        addressField = (EditText) findViewById(R.id.et_address);
        countrySpinner = (Spinner) findViewById(R.id.sp_country);
        cityField = (EditText) findViewById(R.id.et_city);
        zipField = (EditText) findViewById(R.id.et_pincode);
        countryCodeSpinner = (Spinner) findViewById(R.id.sp_country_code);
        nationalIdField = (EditText) findViewById(R.id.et_national_id_number);
        dobText = (TextView) findViewById(R.id.tv_dob);
        passwordField = (EditText) findViewById(R.id.et_password);
        nationalityTypeSpinner = (Spinner) findViewById(R.id.sp_national_type);
        nationalIdSpinner = (Spinner) findViewById(R.id.sp_national_id);
        eyeLayout = (RelativeLayout) findViewById(R.id.rl_eye);
        eyeToggle = (ImageView) findViewById(R.id.iv_toggle_login);
        registerButton = (Button) findViewById(R.id.btn_register);
        loginText = (TextView) findViewById(R.id.tv_login);

        // The email comes from the intent model; TYPE_NULL keeps the soft keyboard from opening
        // for this field.
        emailField.setInputType(InputType.TYPE_NULL);

        // Applies the initial hidden state and its eye icon before any click.
        updatePasswordVisibility();

        prefillFields();
        // Html.fromHtml renders the two colored spans, the second in bold, as one styled string in
        // the view.
        String loginHtml = "<font color=#000000>" + getResources().getString(R.string.login_txt) + "</font><font color=#65177a> <b>" + getResources().getString(R.string.login) + "</b></font>";
        loginText.setText(Html.fromHtml(loginHtml));

        String termsHtml = "<font color=#000000><u>" + getResources().getString(R.string.privacy_policy_txt) + "</font>" +
                "<font color=#65177a> <b>" + getResources().getString(R.string.privacy_policy_txt1)
                + "</b></u>" + "</font> ";

        termText.setText(Html.fromHtml(termsHtml));
        nameField.requestFocus();
        // Opted in by default, so subscribeFlag becomes "1" unless the user unticks the box.
        subscribeCheck.setChecked(true);
    }

    public void updatePasswordVisibility()
    {
        if (passwordVisible)
        {
            passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            eyeToggle.setImageResource(R.drawable.eye_black);
        }
        else
        {
            passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            eyeToggle.setImageResource(R.drawable.hide_eye_black);
        }
        // Changing the input type can move the cursor, so it is put back after the last character.
        passwordField.setSelection(passwordField.length());
    }

    public void prefillFields()
    {
        nameField.setText(userModel.getPackageId());
        lastNameField.setText(userModel.getPackageCurrency());
        emailField.setText(userModel.getPackageTax());
        // The stored number must look like code-dash-number: "44-12345678" gives code "44" and
        // number "12345678". Without a dash separated[1] does not exist and this throws; with more
        // dashes only the part between the first two is kept as the number.
        String[] separated = userModel.getNoOfVisit().split("-");
        String sCountryCode = separated[0];
        String sMobileNo = separated[1];
        phoneField.setText(sMobileNo);
        // The code can't be selected yet because the phone-code list is not loaded;
        // setupCountryCodeSpinner picks it up when that list arrives.
        presetCountryCode = sCountryCode;
        Log.e("sPreCountryCode", "" + presetCountryCode);
        // Starts the lookup chain; the replies come back through onListsLoaded.
        runAction(9);
    }

    /**
     * Checks the fields in a fixed order and returns at the first failure, marking that field with
     * setError or showing a toast, so the user sees one problem at a time. Nationality type,
     * national ID number and date of birth are read or sent but never refused here.
     */
    private boolean validateInput()
    {
        // Each spinner position is used as an index into the list behind its adapter. This relies
        // on every setup*Spinner call being given the same list this method reads. A list not yet
        // loaded leaves its spinner at -1 and its value "", which the country code and country
        // checks below refuse.
        int idTypePos = nationalIdSpinner.getSelectedItemPosition(), countryPos = countrySpinner.getSelectedItemPosition();
        nationalIdType = idTypePos < 0 ? "" : nationalIdTypes.get(idTypePos).getCountryId();
        nationalityId = countryPos < 0 ? "" : countries.get(countryPos).getCountryId();
        int nationalityPos = nationalityTypeSpinner.getSelectedItemPosition();
        nationalityType = nationalityPos < 0 ? "" : nationalityList.get(nationalityPos).getNId();
        int phoneCodePos = countryCodeSpinner.getSelectedItemPosition();
        countryCode = phoneCodePos < 0 ? "" : countryCodeList.get(phoneCodePos).getPhoneCode();
        String phoneCountryName = phoneCodePos < 0 ? "" : countryCodeList.get(phoneCodePos).getCountryName();

        // Records the subscription choice before any check runs, so it is updated even when a
        // later check fails.
        if (subscribeCheck.isChecked())
        {
            subscribeFlag = "1";
        }
        else
        {
            subscribeFlag = "0";
        }

        boolean firstNameHasNumber = AppUtils.containsNumber(nameField.getText()
                .toString().trim());//Check if the name contains number
        boolean lastNameHasNumber = AppUtils.containsNumber(lastNameField.getText()
                .toString().trim());//Check if the lastname contains number

        if (TextUtils.isEmpty(nameField.getText().toString().trim()))
        {
            nameField.setError(getResString(R.string.enter_full_name));
            return false;
        }
        else if (firstNameHasNumber)
        {
            nameField.setError(getResString(R.string.enter_full_name_valid));
            return false;
        }
        else if (TextUtils.isEmpty(lastNameField.getText().toString().trim()))
        {
            lastNameField.setError(getResString(R.string.enter_last_name));
            return false;
        }
        else if (lastNameHasNumber)
        {
            lastNameField.setError(getResString(R.string.enter_last_name_valid));
            return false;
        }
        else if (TextUtils.isEmpty(emailField.getText().toString().trim()))
        {
            emailField.setError(getResString(R.string.email));
            return false;
        }
        else if (!android.util.Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString().trim()).matches())
        {
            emailField.setError(getResString(R.string.email_valid));
            return false;
        }
        else if (TextUtils.isEmpty(countryCode))
        {
            Toast.makeText(this, getResString(R.string.enter_your_country_code), Toast.LENGTH_SHORT).show();
            return false;
        }
        else if (TextUtils.isEmpty(phoneField.getText().toString().trim()))
        {
            phoneField.setError(getResString(R.string.enter_contact_number));
            return false;
        }
        else if (phoneField.getText().toString().length() < 8)
        {
            phoneField.setError(getResString(R.string.valid_mobile_number));
            return false;
        }
        else if (TextUtils.isEmpty(addressField.getText().toString().trim()))
        {
            addressField.setError(getResString(R.string.enter_address));
            return false;
        }
        else if (TextUtils.isEmpty(cityField.getText().toString().trim()))
        {
            cityField.setError(getResString(R.string.enter_your_city));
            return false;
        }
        else if (TextUtils.isEmpty(zipField.getText().toString().trim()))
        {
            zipField.setError(getResString(R.string.enter_your_zipcode));
            return false;
        }
        else if (zipField.getText().toString().trim().length() < 5)
        {
            zipField.setError(getResString(R.string.enter_your_zipcode_valid));
            return false;
        }
        else if (TextUtils.isEmpty(nationalityId) || nationalityId.equals("0"))
        {
            Toast.makeText(this, getResString(R.string.enter_your_country), Toast.LENGTH_SHORT).show();
            return false;
        }
        else if (TextUtils.isEmpty(passwordField.getText().toString().trim()))
        {
            passwordField.setError(getResString(R.string.blank_password));
            return false;
        }
        else if (!AppUtils.isValidPassword(passwordField.getText().toString().trim()))
        {
            passwordField.setError(getResString(R.string.valid_password_new));
            return false;
        }
        else if (!termCheck.isChecked())
        {
            Toast.makeText(this, getResString(R.string.allow_term_condition), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void bindListeners()
    {
        registerButton.setOnClickListener(this);
        profileImage.setOnClickListener(this);
        dobText.setOnClickListener(this);
        loginText.setOnClickListener(this);
        termText.setOnClickListener(this);
        //Show Hide Password
        eyeLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                passwordVisible = !passwordVisible;
                updatePasswordVisibility();
            }
        });

        // Spinner also reports a selection when its adapter is first set, so this runs once after
        // setupNationalIdSpinner before the user touches it.
        nationalIdSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                selectedIdTypeCode = nationalIdTypes.get(position).getCountryId();
                // The position indexes nationalIdTypes, the list the adapter was built from. A
                // real ID type asks the server for its nationality types; id "0" instead resets
                // the nationality spinner to a single placeholder whose id is also "0".
                if (!selectedIdTypeCode.equals("0")) {
                    runAction(1);
                } else {
                    nationalityList.clear();
                    NationalIdentity nationalIdentity = new NationalIdentity();
                    nationalIdentity.setNId("0");
                    nationalIdentity.setNationalIdType("Nationality type");
                    nationalityList.add(nationalIdentity);
                    setupNationalitySpinner();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_register:
                // Registration starts only after every check passes; runAction(3) then begins the
                // server chain that onSuccess continues.
                if (validateInput())
                {
                    runAction(3);
                }
                break;

            case R.id.iv_national_id:
                showImagePickerDialog();
                break;

            case R.id.profile_image:
                showImagePickerDialog();
                break;

            case R.id.tv_dob:
                showDatePicker(2);
                break;

            case R.id.tv_login:
                // Clears the activities above the login screen, passes user_type "User" and closes
                // this screen, so back does not return to sign-up.
                Intent intent = new Intent(this, ActLogin.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("user_type", "User");
                startActivity(intent);
                finish();
                break;

            case R.id.tv_term_condition:
                startActivity(new Intent(ActUserSignUp.this, ActTermAndCondition.class));
                break;
        }
    }

    @Override
    public void onSuccess(String data)
    {
        Toast.makeText(context, data, Toast.LENGTH_SHORT).show();
    }

    /**
     * Dispatches on the from tag that ApiClient passes, so each registration step starts the next
     * one; an empty response is ignored and the chain goes no further.
     */
    @Override
    public void onSuccess(String response, String from, String message)
    {
        if (!TextUtils.isEmpty(response))
        {
            // After either blockchain registration, with or without a secret, the account status
            // is set to "2" through runAction(8).
            if (from.equals("bitcoin_register") || from.equals("bitcoin_register_via_token"))
            {
                Log.e("User register", "JsonObj= " + rawResponse);
                try
                {
                    runAction(8);
                } catch (Exception e)
                {
                    Log.e("json error", "json error= " + e);
                }
            }
            else if (from.equals("user_activeted"))
            {
                Log.e("User register", "JsonObj= " + rawResponse);
                try
                {
                    // Parses rawResponse, the stored sign-up reply, so the session built here
                    // holds the fields of the first registration reply.
                    JSONObject obj = new JSONObject(rawResponse);
                    SessionParams retrievedParams = new SessionParams(obj);
                    // The password is taken from the form field, not from the reply, and saved
                    // with the session.
                    retrievedParams.setPassword(this, passwordField.getText().toString().trim());
                    retrievedParams.saveSession(this);
                    Intent intent = new Intent(this, ActUserHome.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    // finishAffinity closes this screen and those below it in the task, so back
                    // from home does not reach the sign-up flow.
                    finishAffinity();

                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else if (from.equals("do_bitcoin_via_token"))
            {
                // The server asks for a secret; the dialog resends the blockchain registration
                // with that value as key 7.
                showSecretDialog();
            }
            else if (from.equals("user_register_without_image") || from.equals("user_register_with_image"))
            {
                Log.e("user register", "JsonObj= " + response);
                // Kept for the later user_activeted step, which turns it into the saved session.
                rawResponse = response;
                try
                {
                    JSONObject obj = new JSONObject(response);
                    userId = obj.optString("u_id", "");
                    String userCountryCode = obj.optString("country_code", "");
                    // The blockchain step runs only when the reply carries a u_id; userId is kept
                    // for the later updateUserStatus call.
                    if (!TextUtils.isEmpty(userId))
                    {
                        runAction(5);
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Handles any mix of lists in one call; each non-null list replaces its field and gets a fresh
     * adapter, and a null one leaves its spinner as it was.
     */
    @Override
    public void onListsLoaded(ArrayList<NationalIdentity> nationalities,
                              ArrayList<Country> countryItems,
                              ArrayList<Object> unused,
                              ArrayList<Language> languages,
                              ArrayList<Sector> sectors,
                              ArrayList<Country> nationalIdCountries,
                              ArrayList<PhoneCountry> phoneCountries) {
        if (nationalities != null)
        {
            nationalityList.clear();
            nationalityList = nationalities;
            setupNationalitySpinner();
        }

        if (countryItems != null)
        {
            countries.clear();
            countries = countryItems;
            setupCountrySpinner();
            // Loading countries triggers the national ID type request (key 6).
            runAction(6);
        }

        if (nationalIdCountries != null)
        {
            nationalIdTypes.clear();
            nationalIdTypes = nationalIdCountries;
            setupNationalIdSpinner();
            // to show nationality section by default
            nationalityList.clear();
            // The same placeholder the ID-type spinner listener builds for id "0", shown until a
            // real ID type is chosen.
            NationalIdentity nationalIdentity = new NationalIdentity();
            nationalIdentity.setNId("0");
            nationalIdentity.setNationalIdType("Nationality type");
            nationalityList.add(nationalIdentity);
            setupNationalitySpinner();
        }

        if (phoneCountries != null)
        {
            countryCodeList.clear();
            countryCodeList = phoneCountries;
            // Built before the next request so the code preset from the intent is selected as soon
            // as this list exists.
            setupCountryCodeSpinner();
            // Loading phone codes triggers the country list request (key 4).
            runAction(4);
        }
    }

    @Override
    public void onError(String message)
    {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

    }

    /**
     * One switch over numeric keys for every presenter call: 1 nationality types, 3 sign-up, 4, 6
     * and 9 lookups, 5 and 7 blockchain registration, 8 status update. Keys without a case do
     * nothing.
     */
    public void runAction(int key)
    {
        if (AppUtils.isNetworkAvailable(this))
        {
            switch (key)
            {
                case 1:
                    dataPresenter.fetchNationalityTypes(selectedIdTypeCode);
                    break;
                case 3:
                    ItemDetail detailSend = new ItemDetail();
                    detailSend.setFirstName(nameField.getText().toString().trim());
                    detailSend.setLastName(lastNameField.getText().toString().trim());
                    detailSend.setSpare2(emailField.getText().toString().trim());
                    detailSend.setAddress(addressField.getText().toString().trim());
                    // Sent as code-dash-number, so code "44" and number "12345678" become
                    // "44-12345678", the same shape prefillFields splits.
                    detailSend.setPhoneNumber(countryCode + "-" + phoneField.getText().toString().trim());
                    detailSend.setStatus("0");
                    detailSend.setNationalityType(nationalityType);
                    detailSend.setNationalIdNo(nationalIdField.getText().toString().trim());
                    // The date of birth is shown as day/month/year, for example "5/3/1990".
                    // toServerDate is given that text.
                    detailSend.setDateOfBirth(AppUtils.toServerDate(dobText.getText().toString().trim()));
                    detailSend.setPassword(passwordField.getText().toString().trim());
                    detailSend.setSpare1("2");
                    // The user id comes from the intent model, not from the form.
                    detailSend.setUserId(userModel.getPackageCountry());
                    detailSend.setImagePath(profilePath);
                    detailSend.setCountryId(nationalityId);
                    detailSend.setCity(cityField.getText().toString().trim());
                    detailSend.setPincode(zipField.getText().toString().trim());
                    detailSend.setNationalIdType(nationalIdType);
                    detailSend.setSubscribe(subscribeFlag);
                    // A non-empty profilePath sends the photo through uploadUserRegistration;
                    // otherwise registerUser sends the same fields without it.
                    if(!TextUtils.isEmpty(profilePath) && !profilePath.equals("")) {
                        registerPresenter.uploadUserRegistration(detailSend);
                    }
                    else {
                        registerPresenter.registerUser(detailSend);
                    }
                    break;

                case 4:
                    dataPresenter.fetchCountries();
                    break;

                case 5:
                case 7:
                    // The phone field is parsed as a long, so it has to hold digits only.
                    long phoneNo = Long.parseLong(phoneField.getText().toString().trim());
                    String password = passwordField.getText().toString().trim();
                    String emailId = emailField.getText().toString().trim();
                    // Key 5 is the first attempt with an empty secret; key 7 repeats it with the
                    // value typed in the secret dialog.
                    registerPresenter.registerBlockChain(phoneNo, password, emailId, key == 7 ? secretValue : "");
                    break;

                case 6:
                    dataPresenter.fetchNationalityCountries();
                    break;

                case 8:
                    // Uses the userId stored from the sign-up reply, so it must run after that
                    // reply was handled.
                    registerPresenter.updateUserStatus(userId, "2");
                    break;

                case 9:
                    dataPresenter.fetchCountryItems();
                    break;
            }
        }
        else
            {
            Toast.makeText(this, getResources().getString(R.string.net_connection), Toast.LENGTH_SHORT).show();
        }
    }

    public void setupCountryCodeSpinner()
    {
        CodeSpinnerAdapter adapter = new CodeSpinnerAdapter(this, android.R.layout.simple_spinner_item, countryCodeList);
        countryCodeSpinner.setAdapter(adapter);
        Log.e("sPreCountryCode 1", "" + presetCountryCode);
        if (!TextUtils.isEmpty(presetCountryCode))
        {
            boolean success = false;
            int resultPos = 0;
            // Finds the first entry whose phone code equals the preset; if none matches, resultPos
            // stays 0 and the first entry is selected.
            for (int i = 0; i < countryCodeList.size(); i++)
            {
                if (countryCodeList.get(i).getPhoneCode().equals(presetCountryCode))
                {
                    success = true;
                    resultPos = i;
                }
                if (success)
                {
                    break;
                }
            }
            Log.e("resultPos ", "resultPos= " + resultPos + " sPreCountryCode= " + presetCountryCode);
            countryCodeSpinner.setSelection(resultPos);
            // Cleared so the preset is applied only once, on the first load of this list.
            presetCountryCode = "";
        }
    }

    public void setupCountrySpinner()
    {
        // ArrayAdapter shows each Country through its toString.
        ArrayAdapter<Country> adapter = new ArrayAdapter<Country>(this, android.R.layout.simple_spinner_item, countries);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(adapter);
    }

    public void setupNationalIdSpinner()
    {
        ArrayAdapter<Country> adapter = new ArrayAdapter<Country>(this, android.R.layout.simple_spinner_item, nationalIdTypes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        nationalIdSpinner.setAdapter(adapter);
    }

    public void setupNationalitySpinner()
    {
        ArrayAdapter<NationalIdentity> adapter = new ArrayAdapter<NationalIdentity>(this, android.R.layout.simple_spinner_item, nationalityList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        nationalityTypeSpinner.setAdapter(adapter);
    }

    /**
     * Action 1 writes today's date straight into the field; action 2 opens a picker starting at
     * today. Other values only reset the birth fields.
     */
    public void showDatePicker(int action)
    {
        final Calendar c = Calendar.getInstance();
        birthYear = c.get(Calendar.YEAR);
        birthMonth = c.get(Calendar.MONTH);
        birthDay = c.get(Calendar.DAY_OF_MONTH);

        switch (action)
        {

            case 1:
                // Calendar months start at 0, hence the +1: 5 March 1990 is written "5/3/1990",
                // without leading zeros.
                dobText.setText(birthDay + "/" + (birthMonth + 1) + "/" + birthYear);
                break;

            case 2:
                DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                        new DatePickerDialog.OnDateSetListener()
                        {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth)
                            {
                                // Same day/month/year text as action 1, which runAction(3) passes
                                // to toServerDate.
                                dobText.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                            }
                        }, birthYear, birthMonth, birthDay);
                datePickerDialog.show();
                // Dates after today can't be chosen.
                datePickerDialog.getDatePicker().setMaxDate(c.getTimeInMillis());
                break;
        }
    }

    public void openGallery()
    {
        try
        {
            Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            galleryIntent.setType("image/*");
            // Request code 2 is matched in onActivityResult, which sends the picked image to the
            // crop screen.
            startActivityForResult(galleryIntent, 2);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void openCamera()
    {
        try
        {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The capture starts only if some app can handle the intent; otherwise nothing
            // happens. Request code 1 is matched in onActivityResult.
            if (takePictureIntent.resolveActivity(getPackageManager()) != null)
            {
                startActivityForResult(takePictureIntent, 1);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void showSecretDialog()
    {
        try
        {
            // Any earlier dialog is cancelled first, so only one is open at a time.
            if (secretDialog != null)
            {
                secretDialog.cancel();
            }
            secretDialog = new Dialog(ActUserSignUp.this, R.style.MyDialogTheme1);
            secretDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            secretDialog.setContentView(R.layout.dlg_bitcoin_register_secret);
            // Touching outside does not close it; the continue button is the way forward.
            secretDialog.setCanceledOnTouchOutside(false);
            final EditText secretInput = (EditText) secretDialog.findViewById(R.id.et_secret_value);
            Button continueButton = (Button) secretDialog.findViewById(R.id.btn_continue);
            secretDialog.show();
            continueButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        secretValue = secretInput.getText().toString().trim();
                        // An empty value keeps the dialog open with a toast; a non-empty one
                        // closes it and resends the registration as key 7.
                        if (TextUtils.isEmpty(secretValue))
                        {
                            Toast.makeText(context, context.getResources().getString(R.string.put_secret_value), Toast.LENGTH_SHORT).show();
                        }
                        else
                        {

                            if (secretDialog != null)
                            {
                                secretDialog.dismiss();
                            }
                            runAction(7);
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void showImagePickerDialog()
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getResources().getString(R.string.pick_photo_title));
        String[] items = {getResources().getString(R.string.from_gallary), getResources().getString(R.string.from_camera)};

        // Item 0 opens the gallery and item 1 the camera, matching the order of items.
        alertDialog.setItems(items, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                    case 0:
                        openGallery();
                        break;

                    case 1:
                        openCamera();
                        break;
                }
            }
        });

        alertDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 is the camera, 2 the gallery and the crop library's own code the final crop; both
        // sources feed the crop screen, and only the crop result sets profilePath.
        if (requestCode == 1)//Take picture
        {
            // cancelled capture returns no data
            if (data == null || data.getExtras() == null)
            {
                return;
            }
            //get the Uri for the captured image
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            Uri tempUri = bitmapToUri(getApplicationContext(), photo);
            Log.e("", "tempUri= " + tempUri);
            try
            {
                CropImage.ActivityBuilder activityBuilder = CropImage.activity(tempUri);
                activityBuilder.setGuidelines(CropImageView.Guidelines.ON);
                activityBuilder.start(ActUserSignUp.this);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            try
            {
                if (requestCode == 2)//Pick from Gallery
                {
                    // A cancelled pick returns null data and is ignored.
                    if (data != null)
                    {
                        Uri contentURI = data.getData();
                        CropImage.ActivityBuilder activityBuilder = CropImage.activity(contentURI);
                        activityBuilder.setGuidelines(CropImageView.Guidelines.ON);
                        activityBuilder.start(ActUserSignUp.this);
                    }
                }
                else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE)//Crop result
                {
                    Log.e("check status", "onActivityResult: CROP_IMAGE_ACTIVITY_REQUEST_CODE");
                    CropImage.ActivityResult result = CropImage.getActivityResult(data);
                    // The cropped image's file path is kept for upload and shown in the round
                    // profile view.
                    profilePath = result.getUri().getPath();
                    Log.e("Activity", "Pick from Gallery::>>>filePath= " + profilePath);
                    Picasso.with(context).load(new File(profilePath)).into(profileImage);
                }

            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
