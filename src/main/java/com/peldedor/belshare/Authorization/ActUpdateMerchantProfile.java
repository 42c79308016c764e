/*
 * Shows the merchant's stored profile in an editable form and sends changes back to the server.
 * Loading is a chain of network steps: the profile fetch fills the fields and starts the country
 * fetch, whose result starts the sector fetch. As each list arrives, its spinner is built and the
 * saved entry is selected. The register button checks the form and sends an Address built from the
 * fields, with an upload call when a cropped photo exists and a plain update otherwise. A
 * successful save stores the returned session and closes the screen, while the photo comes from
 * the gallery or camera through a crop screen.
 */
package com.peldedor.belshare.Authorization;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.model.Address;
import app.model.Company;
import app.model.Country;
import app.model.Language;
import app.model.NationalIdentity;
import app.model.PhoneCountry;
import app.model.SessionParams;
import app.model.Sector;
import app.network.ApiClient;
import app.network.AuthApi;
import app.network.LookupApi;
import app.util.AppUtils;
import app.util.BaseActivity;

import com.peldedor.belshare.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener and as the callback for the three network helpers, which are
 * built with this activity as their listener, so their replies come back to the overridden methods
 * below.
 */
public class ActUpdateMerchantProfile extends BaseActivity implements View.OnClickListener,
        LookupApi.LookupCallback, ApiClient.ApiCallback, AuthApi.AuthCallback {

    CountryCodePicker countryCodePicker;
    Toolbar toolbar;
    TextView titleView;
    Button registerButton;
    RelativeLayout cartTopLayout;
    EditText firstNameField, lastNameField, companyNameField, emailField, taxNumberField, companyAddressField, cityField, pincodeField, contactPersonField, contactNumberField;
    Spinner countrySpinner, sectorSpinner;
    /**
     * Both lists start empty and are replaced by the loaded lists; validateForm reads the selected
     * entry only when a list is non-empty.
     */
    ArrayList<Country> countryList = new ArrayList<>();
    ArrayList<Sector> sectorList = new ArrayList<>();
    /**
     * countryId and sectorId are set only in validateForm from the spinners. preCountryId and
     * preSectorId hold the saved profile's ids until the matching spinner is built, and are then
     * cleared.
     */
    String countryId = "", sectorId = "", preCountryId = "", preSectorId = "";
    LookupApi lookupPresenter;
    Context context;
    SessionParams merchantSession;
    ApiClient merchantUpdatePresenter;
    /**
     * Set only by the JSONObject callback. populateFields and step 2 both read it, so they depend
     * on the profile fetch having succeeded first.
     */
    Company company;
    CircleImageView profileImage;
    AuthApi profilePresenter;
    /**
     * Path of the cropped photo file. Empty means no new photo was picked, which makes step 2 send
     * the plain update rather than the upload.
     */
    public String imagePath = "";


    /**
     * Both clicks go to onClick, which tells them apart by view id.
     */
    private void bindClickListeners() {
        registerButton.setOnClickListener(this);
        profileImage.setOnClickListener(this);
    }

    /**
     * Copies the parsed company into the form, then starts the country fetch. The saved country
     * and sector ids are only kept here because the spinners have no entries yet;
     * setupCountrySpinner and setupSectorSpinner apply them once the lists arrive.
     */
    private void populateFields() {
        companyAddressField.setText(company.getCompanyAddress());
        cityField.setText(company.getCity());
        pincodeField.setText(company.getPincode());
        contactPersonField.setText(company.getContactPerson());
        companyNameField.setText(company.getCompanyName());
        firstNameField.setText(company.getFirstName());
        lastNameField.setText(company.getLastName());
        emailField.setText(company.getEmail());
        // An empty tax number leaves the field as it is instead of writing an empty value.
        if (!TextUtils.isEmpty(company.getTaxNo())) {
            taxNumberField.setText(company.getTaxNo());
        }

        // The number is stored as "code-number", e.g. "91-9876543210" gives code 91 and number
        // 9876543210. It is split at the first "-" only, so "91-" gives an empty number. Without a
        // "-", neither the field nor the picker is set.
        if (!TextUtils.isEmpty(company.getContactNumber()) && company.getContactNumber().contains("-")) {
            String parts[] = company.getContactNumber().split("-", 2);
            String countryCode = parts[0];
            String number = parts[1];
            contactNumberField.setText(number);
            countryCodePicker.setCountryForPhoneCode(Integer.parseInt(countryCode));
        }

        preCountryId = company.getCountry();
        if (!TextUtils.isEmpty(company.getSectorId())) {
            preSectorId = company.getSectorId();
        }

        // The picture URL comes from the stored session, not from the fetched company; the
        // placeholder shows while Glide loads it.
        if (!TextUtils.isEmpty(merchantSession.picture)) {
            Glide.with(context)
                    .load(merchantSession.picture)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.side_menu_profile_pic))
                    .into(profileImage);
        }

        // TYPE_NULL keeps the soft keyboard from opening on these two fields. Step 2 takes the
        // email from company rather than from this field.
        contactNumberField.setInputType(InputType.TYPE_NULL);
        emailField.setInputType(InputType.TYPE_NULL);

        // Step 1 fetches countries; onListsLoaded then chains into the sector fetch.
        runStep(1);
    }

    private void initViews() {
        // The session supplies the user id and type for the profile fetch, plus the picture URL.
        merchantSession = new SessionParams(this);
        profileImage = findViewById(R.id.profile_image_update_merchant);
        firstNameField = findViewById(R.id.et_merchant_first_nm);
        lastNameField = findViewById(R.id.et_merchant_last_nm);
        companyNameField = findViewById(R.id.et_company_nm);
        emailField = findViewById(R.id.et_email);
        taxNumberField = findViewById(R.id.et_taxt_no);
        toolbar = findViewById(R.id.toolbar_default);
        companyAddressField = findViewById(R.id.et_company_address);
        countrySpinner = findViewById(R.id.sp_country);
        sectorSpinner = findViewById(R.id.sp_sector);
        cityField = findViewById(R.id.et_city);
        pincodeField = findViewById(R.id.et_pincode);
        contactPersonField = findViewById(R.id.et_contact_person);
        contactNumberField = findViewById(R.id.et_contact_number);
        registerButton = findViewById(R.id.btn_register);
        countryCodePicker = findViewById(R.id.ccp);
        titleView = findViewById(R.id.tv_title);
        titleView.setText(getResources().getString(R.string.update_profile_txt));
        cartTopLayout = findViewById(R.id.rl_cart_top);
        cartTopLayout.setVisibility(View.GONE);
        // Starts the load chain. onCreate must create profilePresenter before calling initViews, or
        // this step has no presenter to call.
        runStep(4);
        // The picker is set from the stored number in populateFields; making it non-clickable
        // stops the user from changing the code that step 2 sends.
        countryCodePicker.setClickable(false);
    }

    /**
     * Checks the fields in a fixed order and toasts only the first failure. For example, a valid
     * first name and an empty last name show enter_last_name even if the city is empty too.
     * Returns true only when every check passes.
     */
    private boolean validateForm() {
        // Lists that have not loaded yet keep the ids as they are ("" at first, which the checks
        // below refuse).
        int countryPos = countrySpinner.getSelectedItemPosition();
        if (countryList.size() > 0)
            countryId = countryList.get(countryPos).getCountryId();

        int sectorPos = sectorSpinner.getSelectedItemPosition();
        if (sectorList.size() > 0)
            sectorId = sectorList.get(sectorPos).getSectorId();

        // hasInvalidCharacters returns true when the text is not an acceptable name
        boolean invalidFirstName = AppUtils.hasInvalidCharacters(firstNameField.getText().toString().trim());
        boolean invalidLastName = AppUtils.hasInvalidCharacters(lastNameField.getText().toString().trim());
        boolean invalidCompanyName = AppUtils.hasInvalidCharacters(companyNameField.getText().toString().trim());
        boolean invalidContactPerson = AppUtils.hasInvalidCharacters(contactPersonField.getText().toString().trim());

        // The default matches the first check. Every failing branch sets its own message before
        // the toast.
        int errorMessageId = R.string.enter_full_name;
        if (TextUtils.isEmpty(firstNameField.getText().toString().trim())) {
            errorMessageId = R.string.enter_full_name;
        } else if (invalidFirstName) {
            errorMessageId = R.string.enter_full_name_valid;
        } else if (TextUtils.isEmpty(lastNameField.getText().toString().trim())) {
            errorMessageId = R.string.enter_last_name;
        } else if (invalidLastName) {
            errorMessageId = R.string.enter_last_name_valid;
        } else if (TextUtils.isEmpty(companyNameField.getText().toString().trim())) {
            errorMessageId = R.string.company_nm;
        } else if (invalidCompanyName) {
            errorMessageId = R.string.company_nm_valid;
        } else if (TextUtils.isEmpty(companyAddressField.getText().toString().trim())) {
            errorMessageId = R.string.company_address;
        } else if (TextUtils.isEmpty(cityField.getText().toString().trim())) {
            errorMessageId = R.string.enter_your_city;
        } else if (TextUtils.isEmpty(countryId) || countryId.equals("0")) {
            errorMessageId = R.string.enter_your_country;
        } else if (TextUtils.isEmpty(pincodeField.getText().toString().trim())) {
            errorMessageId = R.string.enter_your_zipcode;
        } else if (pincodeField.getText().toString().trim().length() < 5) {
            errorMessageId = R.string.enter_your_zipcode_valid;
        } else if (TextUtils.isEmpty(contactPersonField.getText().toString().trim())) {
            errorMessageId = R.string.enter_contact_person_name;
        } else if (invalidContactPerson) {
            errorMessageId = R.string.contact_person_name_valid;
        } else if (TextUtils.isEmpty(contactNumberField.getText().toString().trim())) {
            errorMessageId = R.string.enter_contact_number;
        } else if (contactNumberField.getText().toString().length() < 8) {
            errorMessageId = R.string.valid_mobile_number;
        } else if (TextUtils.isEmpty(sectorId) || sectorId.equals("0")) {
            errorMessageId = R.string.enter_your_sector;
        } else {
            return true;
        }

        Toast.makeText(this, getResString(errorMessageId), Toast.LENGTH_SHORT).show();
        return false;
    }

    private void showPhotoPickerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.pick_photo_title));
        // The item order fixes the index the switch reads: 0 is the gallery and 1 is the camera,
        // so reordering the array means changing the cases too.
        builder.setItems(new CharSequence[]
                {getResources().getString(R.string.from_gallary), getResources().getString(R.string.from_camera)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position
                switch (which) {
                    case 0: // Gallery
                        openGallery();
                        break;
                    case 1: // Camera
                        openCamera();
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * Runs one network step by number: 1 fetches countries, 2 saves, 3 fetches sectors and 4
     * fetches the profile. Without a connection, only a toast shows and no step runs. That halts
     * the load chain, since steps 1 and 3 are started from callbacks. A number outside 1 to 4 does
     * nothing.
     */
    public void runStep(int stepNumber) {
        if (AppUtils.isNetworkAvailable(this)) {
            switch (stepNumber) {
                case 1:
                    lookupPresenter.fetchCountries();
                    break;

                case 2:
                    String countryCode = countryCodePicker.getSelectedCountryCode();
                    Address address = new Address();
                    address.setFirstName(firstNameField.getText().toString().trim());
                    address.setLastName(lastNameField.getText().toString().trim());
                    address.setCompanyName(companyNameField.getText().toString().trim());
                    // The email is sent from the loaded company, not read from the field.
                    address.setSpare(company.getEmail());
                    address.setTaxNo(taxNumberField.getText().toString().trim());
                    address.setCompanyAddress(companyAddressField.getText().toString().trim());
                    address.setCountryId(countryId);
                    address.setCity(cityField.getText().toString().trim());
                    address.setPincode(pincodeField.getText().toString().trim());
                    address.setContactPerson(contactPersonField.getText().toString().trim());
                    // Rebuilds the "code-number" format that populateFields splits. For example,
                    // picker code 91 and field "9876543210" give "91-9876543210".
                    String number = countryCode + "-" + contactNumberField.getText().toString().trim();
                    address.setContactNumber(number);
                    address.setPassword("");
                    address.setStatus("1");
                    address.setUserId(merchantSession.userId);
                    address.setSectorId(sectorId);
                    address.setImagePath(imagePath);

                    // A non-empty imagePath means a cropped photo exists, so the upload call is
                    // used; otherwise the update call goes without a file.
                    if (!TextUtils.isEmpty(imagePath) && !imagePath.equals("")) {
                        merchantUpdatePresenter.uploadMerchantProfile(address);
                    } else {
                        merchantUpdatePresenter.updateMerchantProfile(address);
                    }
                    break;
                case 3:
                    lookupPresenter.fetchSectors();
                    break;

                case 4:
                    profilePresenter.fetchProfile(merchantSession.userId, merchantSession.userType);
                    break;
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.net_connection), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.act_update_merchant_profile);
        setupToolbar("", true);
        context = this;
        // All three helpers must exist before initViews, because initViews starts step 4 right
        // away.
        lookupPresenter = new LookupApi(this, this);
        merchantUpdatePresenter = new ApiClient(this, this);
        profilePresenter = new AuthApi(this, this);
        initViews();
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left_white_24dp);
        bindClickListeners();
    }

    /**
     * Only the country and sector arguments are used, each only when non-null. A country list
     * triggers the sector fetch, so the spinners fill in order: countries first, then sectors.
     */
    @Override
    public void onListsLoaded(ArrayList<NationalIdentity> nationalityList, ArrayList<Country> countryModels,
            ArrayList<Object> objectList, ArrayList<Language> languageList, ArrayList<Sector> sectorModels,
            ArrayList<Country> countriesList, ArrayList<PhoneCountry> countryCodeList) {
        if (countryModels != null) {
            countryList.clear();
            countryList = countryModels;
            setupCountrySpinner();
            runStep(3);
        }
        if (sectorModels != null) {
            sectorList.clear();
            sectorList = sectorModels;
            setupSectorSpinner();
        }
    }

    /**
     * Builds the country spinner and selects the saved country once. The search stops at the first
     * matching id; if none matches, resultPos stays 0 and the first country is selected. Clearing
     * preCountryId afterward means a later rebuild does not reapply the saved id.
     */
    public void setupCountrySpinner() {
        ArrayAdapter<Country> adapter = new ArrayAdapter<Country>(this, android.R.layout.simple_spinner_item, countryList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(adapter);

        if (!TextUtils.isEmpty(preCountryId)) {
            int i = 0;
            int resultPos = 0;
            boolean found = false;
            while (i < countryList.size()) {
                if (countryList.get(i).getCountryId().equals(preCountryId)) {
                    found = true;
                    resultPos = i;
                }
                if (found) {
                    break;
                }
                i++;
            }
            Log.e("resultPos ", "resultPos= " + resultPos + " sPreCountryId= " + preCountryId);
            countrySpinner.setSelection(resultPos);
            preCountryId = "";
        }
    }

    /**
     * Works like setupCountrySpinner on the sector list. For example, a saved id in the third
     * entry selects position 2, and no match selects position 0.
     */
    public void setupSectorSpinner() {
        ArrayAdapter<Sector> adapter = new ArrayAdapter<Sector>(this, android.R.layout.simple_spinner_item, sectorList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sectorSpinner.setAdapter(adapter);

        if (!TextUtils.isEmpty(preSectorId)) {
            int i = 0;
            int resultPos = 0;
            boolean found = false;
            while (i < sectorList.size()) {
                if (sectorList.get(i).getSectorId().equals(preSectorId)) {
                    found = true;
                    resultPos = i;
                }
                if (found) {
                    break;
                }
                i++;
            }
            Log.e("resultPos ", "resultPos= " + resultPos + " sPreSectorId= " + preSectorId);
            sectorSpinner.setSelection(resultPos);
            preSectorId = "";
        }
    }

    @Override
    public void onSuccess(String response, String message, String response_code) {
        if (!TextUtils.isEmpty(response)) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            Log.e("Merchant_update", "JsonObj= " + response);

            try {
                JSONObject jsonObject = new JSONObject(response);
                SessionParams session = new SessionParams(jsonObject);
                session.saveSession(this);
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(String errorMessage) {
        Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_register:
                if (validateForm()) {
                    runStep(2);
                }
                break;
            case R.id.profile_image_update_merchant:
                showPhotoPickerDialog();
                break;
        }
    }

    /**
     * Request code 1 matches the camera branch of onActivityResult. If no app resolves the intent,
     * nothing starts and nothing is shown.
     */
    public void openCamera() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (intent.resolveActivity(getPackageManager()) != null)
                startActivityForResult(intent, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code 2 matches the gallery branch of onActivityResult.
     */
    public void openGallery() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(intent, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Codes 1 (camera) and 2 (gallery) both send the picked image to the cropper. The cropper's
     * request code carries the cropped file. resultCode is not checked. Any exception is only printed, so a failed pick
     * leaves imagePath unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CropImageView.Guidelines guidelines = CropImageView.Guidelines.ON;
        CropImage.ActivityBuilder cropRequest;
        try {
            if (requestCode == 1) {
                // With no output Uri set, the camera returns a small Bitmap in the "data" extra.
                // It is stored through MediaStore to get a Uri the cropper can open.
                Bitmap photo = (Bitmap) data.getExtras().get("data");
                Uri tempUri = bitmapToUri(getApplicationContext(), photo);
                Log.e("", "tempUri= " + tempUri);
                cropRequest = CropImage.activity(tempUri);
                cropRequest.setGuidelines(guidelines);
                cropRequest.start(this);
            } else if (requestCode == 2) {
                // A cancelled gallery pick can return null data; the crop screen is then not
                // started.
                if (data != null) {
                    cropRequest = CropImage.activity(data.getData());
                    cropRequest.setGuidelines(guidelines);
                    cropRequest.start(this);
                }
            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                Log.e("check status", "onActivityResult: CROP_IMAGE_ACTIVITY_REQUEST_CODE");
                CropImage.ActivityResult cropResult = CropImage.getActivityResult(data);
                // The cropper writes a file. Its path is kept for step 2 and shown in the image
                // view at once.
                imagePath = cropResult.getUri().getPath();
                Log.e("Activity", "Pick from Gallery::>>>filePath= " + imagePath);
                Picasso.with(context).load(new File(imagePath)).into(profileImage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the bitmap into the device's image collection and parses the content Uri string that
     * MediaStore returns.
     */
    public Uri bitmapToUri(Context context, Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Title", null);
        return Uri.parse(path);
    }

    @Override
    public void onSuccess(JSONObject jsonObject, String response_code, String message) {
        if (jsonObject != null) {
            Gson gson = new Gson();
            company = gson.fromJson(jsonObject.toString(), Company.class);
            populateFields();
        }
    }
}
