/*
 * Lets a merchant edit their loaded company profile and send it back, with an optional cropped
 * photo. Loading is a chain of callbacks. Creating the view fetches the profile (step 4). The
 * returned JSON fills the fields and records the saved country and sector ids, then countries are
 * fetched (step 1), and their arrival starts the sector fetch (step 3); each list selects its
 * saved id once. On register, validateInputs fills the selected ids that step 2 packs into an
 * Address. The Address goes to the upload call when a cropped image path is set and to the plain
 * update call otherwise, and a JSON reply is saved as the session and closes the activity.
 */
package app.merchant.profile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

import com.peldedor.belshare.R;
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
 * <pre>
 *     [Usage] Update company profile info separately.
 *
 * </pre>
 */

public class MerchantProfileUpdateFragment extends Fragment implements View.OnClickListener,
        LookupApi.LookupCallback, ApiClient.ApiCallback, AuthApi.AuthCallback {

    View rootView;
    Context appContext;
    EditText firstNameField, lastNameField, companyNameField, emailField, taxNumberField, companyAddressField, cityField, pincodeField, contactPersonField, contactNumberField;
    Spinner countrySpinner, sectorSpinner;
    LookupApi lookupPresenter;
    Company merchantProfile;
    ApiClient merchantUpdatePresenter;
    AuthApi profilePresenter;
    ArrayList<Country> countryList = new ArrayList<>();
    Button registerButton;
    CountryCodePicker countryCodePicker;
    SessionParams userSession;
    CircleImageView profileImageView;
    ArrayList<Sector> sectorList = new ArrayList<>();
    /**
     * Stays true until a crop finishes. While it is true, populateFields shows the session
     * picture; after a crop it is false, so the cropped image is not replaced.
     */
    boolean firstTimeLoad = true;
    /**
     * The saved ids come from the loaded profile and are cleared once their spinner has selected
     * them. The selected ids are written by validateInputs and read when step 2 builds the
     * Address, so validation must run first.
     */
    String savedCountryId ="", savedSectorId ="",selectedCountryId = "", selectedSectorId = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("FragMerchantProfile", "onCreate(): savedInstanceState = " + savedInstanceState);
        setHasOptionsMenu(true);
        // Reset each time the fragment is created, so a new instance shows the session picture
        // again.
        firstTimeLoad = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_update_merchant_profile, container, false);
        initViews();
        setListeners();
        return rootView;
    }

    private void setListeners() {
        registerButton.setOnClickListener(this);
        profileImageView.setOnClickListener(this);
    }

    private void initViews() {
        appContext = getActivity();
        userSession = new SessionParams(appContext);
        lookupPresenter = new LookupApi(appContext, this);
        merchantUpdatePresenter = new ApiClient(appContext, this);
        profilePresenter = new AuthApi(appContext, this);
        profileImageView = (CircleImageView) rootView.findViewById(R.id.profile_image_update_merchant);
        firstNameField = (EditText) rootView.findViewById(R.id.et_merchant_first_nm);
        lastNameField = (EditText) rootView.findViewById(R.id.et_merchant_last_nm);
        companyNameField = (EditText) rootView.findViewById(R.id.et_company_nm);
        emailField = (EditText) rootView.findViewById(R.id.et_email);
        taxNumberField = (EditText) rootView.findViewById(R.id.et_taxt_no);
        companyAddressField = (EditText) rootView.findViewById(R.id.et_company_address);
        countrySpinner = (Spinner) rootView.findViewById(R.id.sp_country);
        sectorSpinner = (Spinner) rootView.findViewById(R.id.sp_sector);
        cityField = (EditText) rootView.findViewById(R.id.et_city);
        pincodeField = (EditText) rootView.findViewById(R.id.et_pincode);
        contactPersonField = (EditText) rootView.findViewById(R.id.et_contact_person);
        contactNumberField = (EditText) rootView.findViewById(R.id.et_contact_number);
        registerButton = (Button) rootView.findViewById(R.id.btn_register);
        countryCodePicker = (CountryCodePicker) rootView.findViewById(R.id.ccp);
        // Starts the load chain. It runs after every view and presenter above is assigned because
        // the profile callback writes into those fields.
        submitStep(4);

        // With clicks turned off, the phone code comes only from the saved contact number that
        // populateFields applies.
        countryCodePicker.setClickable(false);// Freeze the country code picker
    }


    /**
     * Rebuilds the adapter over the current countryList and, if a saved id is pending, selects the
     * first entry with that id. With no match the position stays 0, so the first entry is
     * selected. The saved id is then cleared, so it is applied only once.
     */
    public void populateCountrySpinner() {
        ArrayAdapter<Country> dataAdapter = new ArrayAdapter<>(appContext,
                android.R.layout.simple_spinner_item, countryList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(dataAdapter);

        // Select value based on Pre saved Value
        if (!TextUtils.isEmpty(savedCountryId)) {
            int resultPos = 0;
            boolean found = false;

            for (int i = 0; i < countryList.size(); i++) {
                if (countryList.get(i).getCountryId().equals(savedCountryId)) {
                    resultPos = i;
                    found = true;
                }

                if (found) {
                    break;
                }
            }
            Log.e("resultPos ", "resultPos= " + resultPos + " sPreCountryId= " + savedCountryId);
            countrySpinner.setSelection(resultPos);
            savedCountryId = "";
        }
    }


    /**
     * Works like populateCountrySpinner, using sectorList and savedSectorId.
     */
    public void populateSectorSpinner() {
        ArrayAdapter<Sector> dataAdapter = new ArrayAdapter<>(appContext,
                android.R.layout.simple_spinner_item, sectorList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sectorSpinner.setAdapter(dataAdapter);

        // Select value based on Pre saved Value
        if (!TextUtils.isEmpty(savedSectorId)) {
            int resultPos = 0;
            boolean found = false;

            for (int i = 0; i < sectorList.size(); i++) {
                if (sectorList.get(i).getSectorId().equals(savedSectorId)) {
                    resultPos = i;
                    found = true;
                }

                if (found) {
                    break;
                }
            }
            Log.e("resultPos ", "resultPos= " + resultPos + " sPreSectorId= " + savedSectorId);
            sectorSpinner.setSelection(resultPos);
            savedSectorId = "";
        }
    }

    @Override
    public void onClick(View v) {
        int resID = v.getId();
        // Nothing is sent unless every check passes; otherwise validateInputs has already shown
        // the reason.
        if (resID == R.id.btn_register) {
            if (validateInputs()) {
                submitStep(2);
            }
        } else if(resID == R.id.profile_image_update_merchant) {
            showImagePickerDialog();
        }
    }

    private void showImagePickerDialog() {
        final String[] pictureOptions = new String[]{getResources().getString(R.string.from_gallary),
                getResources().getString(R.string.from_camera)};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.pick_photo_title));
        // Index 0 and 1 follow the order of pictureOptions: gallery first, then camera.
        builder.setItems(pictureOptions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switch (i) {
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
     * Checks the fields in a fixed order. Only the first failure is shown as a toast. A spinner
     * whose list has not loaded has no selection (position -1), which counts as no country or no
     * sector chosen.
     */
    private boolean validateInputs() {
        String msg = "";
        int selectedCntPosition = countrySpinner.getSelectedItemPosition();
        selectedCountryId = selectedCntPosition < 0 ? "" : countryList.get(selectedCntPosition).getCountryId();
        selectedSectorId = sectorSpinner.getSelectedItemPosition() < 0 ? "" : sectorList.get(sectorSpinner.getSelectedItemPosition()).getSectorId();

        boolean checkName = AppUtils.hasInvalidCharacters(firstNameField.getText().toString().trim());
        boolean checkLName = AppUtils.hasInvalidCharacters(lastNameField.getText().toString().trim());
        boolean checkCompanyName = AppUtils.hasInvalidCharacters(companyNameField.getText().toString().trim());
        boolean checkContactPer = AppUtils.hasInvalidCharacters(contactPersonField.getText().toString().trim());

        if (TextUtils.isEmpty(firstNameField.getText().toString().trim())) {
            msg = appContext.getString(R.string.enter_full_name);
        } else if(checkName) {
            msg = appContext.getString(R.string.enter_full_name_valid);
        } else if (TextUtils.isEmpty(lastNameField.getText().toString().trim())) {
            msg = appContext.getString(R.string.enter_last_name);
        } else if(checkLName) {
            msg = appContext.getString(R.string.enter_last_name_valid);
        } else if (TextUtils.isEmpty(companyNameField.getText().toString().trim())) {
            msg = appContext.getString(R.string.company_nm);
        } else if(checkCompanyName) {
            msg = appContext.getString(R.string.company_nm_valid);
        } else if (TextUtils.isEmpty(companyAddressField.getText().toString().trim())) {
            msg = appContext.getString(R.string.company_address);
        } else if (TextUtils.isEmpty(cityField.getText().toString().trim())) {
            msg = appContext.getString(R.string.enter_your_city);
        } else if (TextUtils.isEmpty(selectedCountryId) || selectedCountryId.equals("0")) {
            msg = appContext.getString(R.string.enter_your_country);
        } else if (TextUtils.isEmpty(pincodeField.getText().toString().trim())) {
            msg = appContext.getString(R.string.enter_your_zipcode);
        } else if (pincodeField.getText().toString().trim().length() < 5) {
            msg = appContext.getString(R.string.enter_your_zipcode_valid);
        } else if (TextUtils.isEmpty(contactPersonField.getText().toString().trim())) {
            msg = appContext.getString(R.string.enter_contact_person_name);
        } else if(checkContactPer) {
            msg = appContext.getString(R.string.contact_person_name_valid);
        } else if (TextUtils.isEmpty(contactNumberField.getText().toString().trim())) {
            msg = appContext.getString(R.string.enter_contact_number);
        } else if (contactNumberField.getText().toString().length() < 8) {
            msg = appContext.getString(R.string.valid_mobile_number);
        } else if (TextUtils.isEmpty(selectedSectorId) || selectedSectorId.equals("0")) {
            msg = appContext.getString(R.string.enter_your_sector);
        } else {
            return true;
        }
        Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
        return false;

    }

    /**
     * Runs one numbered request: 1 fetches countries, 2 sends the edited profile, 3 fetches
     * sectors and 4 fetches the profile. Without a network it only shows a toast, and the step is
     * not retried.
     */
    public void submitStep(int stepNo) {
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(appContext, getResources().getString(R.string.net_connection), Toast.LENGTH_SHORT).show();
        } else {
            switch (stepNo) {
                case 1:
                    // Get all Loockup values
                    lookupPresenter.fetchCountries();
                    break;

                case 2:
                    String selectedCountryCode = countryCodePicker.getSelectedCountryCode();

                    Address address = new Address();
                    address.setFirstName(firstNameField.getText().toString().trim());// first name
                    address.setLastName(lastNameField.getText().toString().trim());// last name
                    address.setCompanyName(companyNameField.getText().toString().trim());// company name
                    // The email comes from the loaded profile, not from the frozen field, so step
                    // 2 needs merchantProfile to have been set by the profile callback first.
                    address.setSpare(merchantProfile.getEmail());// email
                    address.setTaxNo(taxNumberField.getText().toString().trim());// tax number
                    address.setCompanyAddress(companyAddressField.getText().toString().trim());// Company address
                    address.setCountryId(selectedCountryId);// country id
                    address.setCity(cityField.getText().toString().trim());// City
                    address.setPincode(pincodeField.getText().toString().trim());// ZipCode
                    address.setContactPerson(contactPersonField.getText().toString().trim());// Contact Person
                    // Stored as code, dash, number; for example code "91" and number "98765432"
                    // give "91-98765432", the same form populateFields splits when loading.
                    address.setContactNumber(selectedCountryCode+"-"+contactNumberField.getText().toString().trim());// Contact Number
                    address.setPassword("");
                    address.setStatus("1");
                    address.setUserId(userSession.userId);// UserID
                    address.setSectorId(selectedSectorId);// Sector
                    address.setImagePath(profileImagePath);

                    // The path is non-empty only after a crop has finished in onActivityResult, so
                    // a new photo goes through the upload call and otherwise only the fields are
                    // sent.
                    if(!TextUtils.isEmpty(profileImagePath) && !profileImagePath.equals("")) {
                        merchantUpdatePresenter.uploadMerchantProfile(address);
                    } else {
                        merchantUpdatePresenter.updateMerchantProfile(address);
                    }
                    break;

                case 3:
                    lookupPresenter.fetchSectors();
                    break;

                case 4:
                    profilePresenter.fetchProfile(userSession.userId, userSession.userType);
                    break;
            }
        }
    }


    /**
     * One callback may carry any of the lists, and only the non-null countries and sectors are
     * applied. Country data arriving starts the sector fetch, so in this fragment sectors are
     * requested only after countries arrive.
     */
    @Override
    public void onListsLoaded(ArrayList<NationalIdentity> nationalIdentityList, ArrayList<Country> countries,
                    ArrayList<Object> bankingList, ArrayList<Language> languageList, ArrayList<Sector> sectors,
                    ArrayList<Country> nationalities, ArrayList<PhoneCountry> phoneCountries) {
        if (countries != null) {
            this.countryList.clear();
            // The list reference is replaced, so the adapter built next wraps the new list.
            this.countryList = countries;
            populateCountrySpinner();

            // Call Sector Api
            submitStep(3);
        }

        if (sectors != null) {
            this.sectorList.clear();
            this.sectorList = sectors;
            populateSectorSpinner();
        }
    }


    @Override
    public void onError(String message) {
        Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(JSONObject userData, final String message, String methodType) {
        if (userData != null) {
            // Gson maps the JSON onto Company. A null object leaves the form untouched and does
            // not start the list fetches.
            merchantProfile = new Gson().fromJson(userData.toString(), Company.class);
            populateFields();
        }
    }

    /**
     * Copies the profile into the form and sets the pending spinner ids, then starts the country
     * fetch. The fetch comes last so the lists arrive after the saved ids are in place.
     */
    private void populateFields(){
        companyAddressField.setText(merchantProfile.getCompanyAddress());
        cityField.setText(merchantProfile.getCity());
        pincodeField.setText(merchantProfile.getPincode());

        contactPersonField.setText(merchantProfile.getContactPerson());
        companyNameField.setText(merchantProfile.getCompanyName()); //  CompanyName
        firstNameField.setText(merchantProfile.getFirstName()); //  FirstName
        lastNameField.setText(merchantProfile.getLastName()); //  LastName
        emailField.setText(merchantProfile.getEmail()); //  EmailID

        // A blank tax number leaves the field as it was.
        if (!TextUtils.isEmpty(merchantProfile.getTaxNo())) {
            taxNumberField.setText(merchantProfile.getTaxNo());
        }

        //Pre-saved contact number to editText in given format
        if (!TextUtils.isEmpty(merchantProfile.getContactNumber()) &&merchantProfile.getContactNumber().contains("-")) {
            // Note: Contact number in "<country code>-<number>" format
            String[] contactParts = merchantProfile.getContactNumber().split("-", 2);

            // Split at the first "-" only. For example, "91-98765432" gives code 91 and number
            // "98765432", "91-" an empty number, and "91-98-76" the whole number "98-76". The code
            // must be numeric for parseInt.
            String countryCode = contactParts[0];
            String contactNo = contactParts[1];

            contactNumberField.setText(contactNo);
            countryCodePicker.setCountryForPhoneCode(Integer.parseInt(countryCode));
        }

        // Field for Update spinner values
        savedCountryId = merchantProfile.getCountry(); // set Country

        // The sector id is taken only when non-empty, while the country id above is taken as is.
        // Either way, an empty id means the spinner keeps its default.
        if(!TextUtils.isEmpty(merchantProfile.getSectorId())){
            savedSectorId = merchantProfile.getSectorId();
        }// Set Sector


        Log.e("profile_photo", "checkfirsttime= "+firstTimeLoad+" session.user_pic= "+userSession.picture);
        //Show Picture from Server
        if(!TextUtils.isEmpty(userSession.picture) && firstTimeLoad) {
            Log.e("profile_photo 1", "checkfirsttime= "+firstTimeLoad);
            Glide.with(appContext).load(userSession.picture).apply(new RequestOptions().placeholder(R.drawable.side_menu_profile_pic)).into(profileImageView);
        }

        // Freeze Email field and Contact Number
        contactNumberField.setInputType(InputType.TYPE_NULL);
        // Both the contact number and the email are set to TYPE_NULL, so neither can be typed
        // into. On submit, the email is read from the profile and the number from its field.
        emailField.setInputType(InputType.TYPE_NULL);
        submitStep(1);
    }


    // <editor-fold desc="------------IMAGE VIEW-----------">
    // **
    // Camera and gallery process
    // **

    public void openCamera() {
        try {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(appContext.getPackageManager()) != null) {
                // Request code 1 marks the camera result in onActivityResult. If no app can take a
                // picture, nothing happens.
                startActivityForResult(takePictureIntent, 1);
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    public void openGallery() {
        try {
            Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            i.setType("image/*");
            // Request code 999 marks the gallery result in onActivityResult.
            startActivityForResult(i, 999);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts the bitmap into the media store and parses the returned content URI string, which
     * gives the cropper a URI to read the camera thumbnail from.
     */
    public Uri saveBitmapToUri(Context inContext, Bitmap bitmap) {
        //Bitmap bitmap to Uri
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(),
                bitmap, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Empty until a crop finishes. Step 2 uses it to choose between the upload call and the plain
     * update call.
     */
    public String profileImagePath = "";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == 1) {
                // Only the bitmap the camera puts in the extras under "data" is used. It is saved
                // first because the cropper takes a URI.
                Bitmap photo = (Bitmap) data.getExtras().get("data");
                Uri tempUri = saveBitmapToUri(appContext, photo);
                Log.e("", "tempUri= " + tempUri);
                CropImage.ActivityBuilder img = CropImage.activity(tempUri);
                img.setGuidelines(CropImageView.Guidelines.ON);
                img.start(appContext, this);

            }
            else if (requestCode == 999) {
                // A null gallery result starts no crop.
                if (data != null) {
                    Uri uri = data.getData();
                    CropImage.ActivityBuilder img = CropImage.activity(uri);
                    img.setGuidelines(CropImageView.Guidelines.ON);
                    img.start(appContext, this);
                }
            }
            else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                Log.e("check_status", "onActivityResult: CROP_IMAGE_ACTIVITY_REQUEST_CODE");
                // The cropped file path becomes the upload path and is shown at once.
                // firstTimeLoad becomes false so populateFields won't put the session picture over
                // it.
                Uri resultUri = CropImage.getActivityResult(data).getUri();
                profileImagePath = resultUri.getPath();
                Log.e("Activity", "Pick from Gallery::>>>" + "filePath= " + profileImagePath);

                firstTimeLoad = false;

                Picasso imageLoader = Picasso.with(appContext);
                imageLoader.load(new File(profileImagePath))
                        .into(profileImageView);
            }
        } catch (Exception exe) {
            // Any failure in these steps, such as missing result data, is printed and the current
            // image stays.
            exe.printStackTrace();
        }
    }

    // </editor-fold>

    @Override
    public void onSuccess(String jsonObj, String message, String methodType) {
        // An empty body does nothing. Otherwise the JSON is saved as the new session and the
        // activity closes; if it can't be parsed, the error is printed and the screen stays open.
        if (!TextUtils.isEmpty(jsonObj)) {
            JSONObject response;
            Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
            Log.e("Merchant_update", "JsonObj= " + jsonObj);
            try {
                response = new JSONObject(jsonObj);
                // Set to session
                new SessionParams(response).saveSession(appContext);// set Local Object
                getActivity().finish();

            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onSuccess(String message) {
        Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
    }
}
