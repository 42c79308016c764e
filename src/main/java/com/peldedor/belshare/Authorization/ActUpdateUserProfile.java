/*
 * Lets a signed-in user edit their profile. It fetches the stored profile, fills the form, then
 * loads the country, national ID type and nationality type lists one after another, with each
 * request fired from the previous callback. Values taken from the profile wait in the pre* fields
 * until their list arrives, are selected once, and are then cleared so later loads do not reselect
 * them. On submit, validateInput checks the form and runStep(3) sends it, as an upload when a
 * cropped photo was chosen. A successful save stores the returned session and closes the screen.
 */
package com.peldedor.belshare.Authorization;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.util.AppUtils;
import app.util.BaseActivity;
import app.model.Country;
import app.model.ItemDetail;
import app.model.Language;
import app.model.NationalIdentity;
import app.model.PhoneCountry;
import app.model.Sector;
import app.model.SessionParams;
import app.model.UserProfile;
import app.network.ApiClient;
import app.network.AuthApi;
import app.network.LookupApi;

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
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the callback for all three API clients, so their results arrive in the onSuccess
 * overloads, onListsLoaded and onError on this object.
 */
public class  ActUpdateUserProfile extends BaseActivity implements View.OnClickListener, LookupApi.LookupCallback, ApiClient.ApiCallback, AuthApi.AuthCallback{

    Context context;
    Toolbar toolbar;
    CircleImageView profileImage;
    Spinner nationalityTypeSpinner,countrySpinner,nationalIdSpinner;
    EditText firstNameEdit ,lastNameEdit,emailEdit,phoneEdit,addressEdit,cityEdit,pincodeEdit,nationalIdEdit;
    TextView dobText,titleText;
    Button btnRegister;
    SessionParams sessionParams;
    private LookupApi presenter;
    private ApiClient updatePresenter;

    AuthApi profilePresenter;
    RelativeLayout cartTopLayout;
    ArrayList<NationalIdentity> nationalityTypes=new ArrayList<>();
    CountryCodePicker countryCodePicker;
    /**
     * Ids sent with the update; validateInput reloads them from the spinners just before each
     * submit.
     */
    String nationalityTypeId="0",countryId="",nationalIdTypeId="0";
    ArrayList<Country> countries=new ArrayList<>();
    /**
     * Holds Country entries whose country id is used as the national ID type id.
     */
    ArrayList<Country> nationalIdTypes=new ArrayList<>();
    /**
     * Id passed to the nationality type request in step 1. It is set by the national ID spinner
     * listener or when the stored value is restored.
     */
    String selectedNationalId="";
    /**
     * Path of the cropped photo. It stays empty until a crop finishes, and its emptiness decides
     * between a plain update and an upload in step 3.
     */
    public String imagePath = "";

    /**
     * Values from the fetched profile, held until the matching list loads. Each setup method
     * selects the value and then resets it to empty.
     */
    String preCountryId="",preNationalIdType="",preNationalId="";
    /**
     * Today's date, written by showDatePicker to preset the dialog.
     */
    int year, month, dayOfMonth;
    UserProfile userBean;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the keyboard closed when the screen opens, even though initViews gives the first
        // name field focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.act_update_user_profile);
        setupToolbar("", true);

        context = this;
        presenter = new LookupApi(this,this);
        updatePresenter = new ApiClient(this, this);
        profilePresenter=new AuthApi(this,this);

        // Must run after the presenters are created, because it starts the profile fetch, and
        // before the navigation icon is set, because it assigns toolbar.
        initViews();
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left_white_24dp);
        setListeners();

    }

    private void initViews() {
        sessionParams = new SessionParams(this);
        toolbar = findViewById(R.id.toolbar_default);

        profileImage=findViewById(R.id.profile_image_update);
        firstNameEdit=findViewById(R.id.et_user_nm);
        lastNameEdit=findViewById(R.id.et_user_last_nm);
        emailEdit=findViewById(R.id.et_email);
        phoneEdit=findViewById(R.id.et_user_number);
        addressEdit=findViewById(R.id.et_address);
        countrySpinner=findViewById(R.id.sp_country);
        cityEdit=findViewById(R.id.et_city);
        pincodeEdit=findViewById(R.id.et_pincode);
        countryCodePicker=findViewById(R.id.ccp);
        nationalIdEdit=findViewById(R.id.et_national_id);
        dobText=findViewById(R.id.tv_dob);
        nationalIdSpinner=findViewById(R.id.sp_national_id);
        nationalityTypeSpinner=findViewById(R.id.sp_national_type);

        btnRegister=findViewById(R.id.btn_register);
        titleText=findViewById(R.id.tv_title);
        cartTopLayout=findViewById(R.id.rl_cart_top);

        cartTopLayout.setVisibility(View.GONE);
        titleText.setText(getResources().getString(R.string.update_profile_txt));
        // TYPE_NULL stops the keyboard from editing email and phone. Together with the
        // non-clickable code picker, these values come only from the fetched profile.
        emailEdit.setInputType(InputType.TYPE_NULL);
        firstNameEdit.requestFocus();
        phoneEdit.setInputType(InputType.TYPE_NULL);

        countryCodePicker.setClickable(false);
        //fetch profile from server
        runStep(6);
    }

    private void setListeners(){
        btnRegister.setOnClickListener(this);
        profileImage.setOnClickListener(this);
        dobText.setOnClickListener(this);
        // While preNationalIdType still holds the profile's value, selection events are ignored,
        // so the restore chain controls the first nationality type request. Once it is cleared,
        // each user choice either fetches types for the selected id or, for id "0", resets the
        // type list to a single "0" entry.
        nationalIdSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedNationalId=nationalIdTypes.get(position).getCountryId();
                if(TextUtils.isEmpty(preNationalIdType)){
                    if(!selectedNationalId.equals("0")){
                        runStep(1);
                    }else{
                        nationalityTypes.clear();
                        NationalIdentity placeholder = new NationalIdentity();
                        placeholder.setNId("0");
                        placeholder.setNationalIdType("Nationality type");
                        nationalityTypes.add(placeholder);

                        setupNationalityTypeSpinner();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void showImagePickerDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getResources().getString(R.string.pick_photo_title));

        String[] pickOptions = {getResources().getString(R.string.from_gallary),getResources().getString(R.string.from_camera)};
        builder.setItems(pickOptions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Indexes follow the order of pickOptions: 0 is the gallery, 1 is the camera.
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
     * Checks the fields in a fixed order and stops at the first failure, whose message is shown as
     * a toast. Returns true only when every check passes.
     */
    private boolean validateInput(){
        boolean state=true;
        // The guards cover lists that have not loaded yet. In that case the ID keeps its previous
        // value, which starts as "0" (the country's starts as "", which the country check refuses too).
        if(nationalIdTypes.size()>0)
            nationalIdTypeId = nationalIdTypes.get(nationalIdSpinner.getSelectedItemPosition()).getCountryId();
        if(countries.size()>0)
            countryId=countries.get(countrySpinner.getSelectedItemPosition()).getCountryId();
        int pos=nationalityTypeSpinner.getSelectedItemPosition();
        if(nationalityTypes.size()>0)
            nationalityTypeId=nationalityTypes.get(pos).getNId();

        boolean lastInvalid = AppUtils.hasInvalidCharacters(lastNameEdit.getText().toString().trim());
        boolean firstInvalid = AppUtils.hasInvalidCharacters(firstNameEdit.getText().toString().trim());

        String errorMsg;
        if(TextUtils.isEmpty(firstNameEdit.getText().toString().trim())) {
            state = false;
            errorMsg = getResString(R.string.enter_full_name);
        }else if(firstInvalid) {
            state = false;
            errorMsg=getResString(R.string.enter_full_name_valid);
        }else if(TextUtils.isEmpty(lastNameEdit.getText().toString().trim())) {
            state = false;
            errorMsg = getResString(R.string.enter_last_name);
        }else if(lastInvalid) {
            state = false;
            errorMsg=getResString(R.string.enter_last_name_valid);
        }else if(TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
            state = false;
            errorMsg = getResString(R.string.enter_contact_number);
        }else if(phoneEdit.getText().toString().length()<8) {
            state = false;
            errorMsg = getResString(R.string.valid_mobile_number);
        }else if(TextUtils.isEmpty(addressEdit.getText().toString().trim())) {
            state = false;
            errorMsg = getResString(R.string.enter_address);
        }
        else if (TextUtils.isEmpty(countryId) || countryId.equals("0")) {
            state = false;
            errorMsg = getResString(R.string.enter_your_country);
        }
        else if (TextUtils.isEmpty(cityEdit.getText().toString().trim())) {
            state = false;
            errorMsg = getResString(R.string.enter_your_city);
        }
        else if (TextUtils.isEmpty(pincodeEdit.getText().toString().trim())) {
            state = false;
            errorMsg = getResString(R.string.enter_your_zipcode);
        }
        else if (pincodeEdit.getText().toString().trim().length()<5) {
            state = false;
            errorMsg = getResString(R.string.enter_your_zipcode_valid);
        }else
            errorMsg="";
        // Only the failing branches reach the toast; the empty message is never shown.
        if(!state){
            Toast.makeText(ActUpdateUserProfile.this,errorMsg,Toast.LENGTH_SHORT).show();
        }
        return state;
    }

    @Override
    public void onSuccess(String successMsg) {
        Toast.makeText(context, successMsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(String response, String successMsg, String url) {
        if (!TextUtils.isEmpty(response)) {
            Toast.makeText(context, successMsg, Toast.LENGTH_SHORT).show();
            Log.e("User_update", "JsonObj= " + response);
            try {
                JSONObject jsonObject = new JSONObject(response);
                SessionParams sessionData = new SessionParams(jsonObject);
                sessionData.saveSession(ActUpdateUserProfile.this);
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onListsLoaded(ArrayList<NationalIdentity> nationalTypes, ArrayList<Country> countryList, ArrayList<Object> bloodGroups, ArrayList<Language> languages, ArrayList<Sector> sectors, ArrayList<Country> nationality, ArrayList<PhoneCountry> phoneCountries) {
        if(nationalTypes!=null){
            nationalityTypes.clear();
            nationalityTypes=nationalTypes;
            setupNationalityTypeSpinner();
        }
        if(countryList!=null){
            countries.clear();
            countries=countryList;
            setupCountrySpinner();
            runStep(5);
        }
        if(nationality!=null){
            nationalIdTypes.clear();
            nationalIdTypes=nationality;
            setupNationalIdSpinner();
        }
    }

    @Override
    public void onSuccess(JSONObject profileJson, String extra, String extra2) {
        if (profileJson != null) {
            userBean = new Gson().fromJson(profileJson.toString(), UserProfile.class);
            populateFields();
        }
    }

    @Override
    public void onError(String errorMsg) {
        Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.profile_image_update:
                showImagePickerDialog();
                break;
            case R.id.iv_national_id: showImagePickerDialog(); break;
            case R.id.btn_register:

                // The network is checked here for the toast, and again inside runStep.
                if (validateInput()) {
                    if (AppUtils.isNetworkAvailable(ActUpdateUserProfile.this))
                        runStep(3);
                    else
                        Toast.makeText(ActUpdateUserProfile.this, getResources().getString(R.string.net_connection), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_dob:
                showDatePicker(2);
                break;
        }
    }

    /**
     * Dispatches one numbered request, and an unknown step does nothing. With no network a toast
     * is shown instead, and because each lookup is started from the previous callback, the chain
     * stops at that point.
     */
    public void runStep(int step) {
        if (AppUtils.isNetworkAvailable(ActUpdateUserProfile.this)) {
            switch (step) {
                case 1:
                    presenter.fetchNationalityTypes(selectedNationalId);
                    break;

                case 4:
                    presenter.fetchCountries();
                    break;
                case 5:
                    presenter.fetchNationalityCountries();
                    break;
                case 3:
                    // The code comes from the picker, which populateFields set from the stored
                    // number.
                    String countryCode = countryCodePicker.getSelectedCountryCode();
                    ItemDetail userDetails = new ItemDetail();
                    userDetails.setFirstName(firstNameEdit.getText().toString().trim());
                    userDetails.setLastName(lastNameEdit.getText().toString().trim());
                    userDetails.setSpare2(emailEdit.getText().toString().trim());
                    userDetails.setAddress(addressEdit.getText().toString().trim());
                    // Joined as code, hyphen, number. For example, code "91" and "9876543210" give
                    // "91-9876543210", the form populateFields splits apart.
                    userDetails.setPhoneNumber(countryCode+"-"+phoneEdit.getText().toString().trim());

                    userDetails.setStatus("0");
                    userDetails.setNationalityType(nationalityTypeId);
                    userDetails.setNationalIdType(nationalIdTypeId);
                    userDetails.setNationalIdNo(nationalIdEdit.getText().toString().trim());
                    // The date is converted from the form's display text by AppUtils.toServerDate.
                    userDetails.setDateOfBirth(AppUtils.toServerDate(dobText.getText().toString().trim()));
                    userDetails.setSpare1("2");
                    userDetails.setUserId(sessionParams.userId);

                    userDetails.setImagePath(imagePath);
                    userDetails.setCountryId(countryId);
                    userDetails.setCity(cityEdit.getText().toString().trim());
                    userDetails.setPincode(pincodeEdit.getText().toString().trim());

                    // imagePath is set only by a finished crop, so without a new photo the plain
                    // update is used.
                    if (TextUtils.isEmpty(imagePath) || imagePath.equals(""))
                        updatePresenter.updateProfile(userDetails);
                    else
                        updatePresenter.uploadUserProfile(userDetails);
                    break;

                case 6:
                    profilePresenter.fetchProfile(sessionParams.userId, sessionParams.userType);
                    break;
            }
        } else
            Toast.makeText(ActUpdateUserProfile.this, getResources().getString(R.string.net_connection), Toast.LENGTH_SHORT).show();

    }
    /**
     * Restores the form from userBean. It ends by starting the list chain, so the pre* values are
     * already set when each list arrives.
     */
    private void populateFields(){
        firstNameEdit.setText(userBean.getFirstName());
        if(!TextUtils.isEmpty(userBean.getLastName()))
            lastNameEdit.setText(userBean.getLastName());
        addressEdit.setText(userBean.getUserAddress());
        cityEdit.setText(userBean.getCity());
        pincodeEdit.setText(userBean.getPincode());

        // "0000-00-00" is treated as no date, so the date text is left as it was.
        if (!TextUtils.isEmpty(userBean.getUserDob())&&!userBean.getUserDob().equals("0000-00-00")) {
            dobText.setText(AppUtils.toDisplayDate(userBean.getUserDob()));
        }
        // The stored number has the form "code-number", matching what step 3 sends. For example,
        // "91-9876543210" gives country code 91 and number 9876543210. It is split at the first
        // hyphen only, and the code part must parse as an int.
        if(!TextUtils.isEmpty(userBean.getUserNumber())){
            if(userBean.getUserNumber().contains("-")){
                String[] phoneSplit=userBean.getUserNumber().split("-", 2);
                String code=phoneSplit[0];
                String number=phoneSplit[1];
                phoneEdit.setText(number);
                countryCodePicker.setCountryForPhoneCode(Integer.parseInt(code));
            }
        }

        // Held for setupCountrySpinner, which selects it once the country list arrives.
        if(!TextUtils.isEmpty(userBean.getCountry()))
            preCountryId=userBean.getCountry();

        if(!TextUtils.isEmpty(userBean.getNotionalType()))
            preNationalIdType=userBean.getNotionalType();

        Log.e("update_data", "bean.getNotionality_id()= "+userBean.getNotionalityId()+"sPreCountryId= "+preCountryId+" sPreNationalIDType= "+preNationalIdType);

        if(!TextUtils.isEmpty(userBean.getNotionalityId()))
            preNationalId=userBean.getNotionalityId();

        if(!TextUtils.isEmpty(userBean.getBloodGroupId()))
            userBean.getBloodGroupId();

        if(!TextUtils.isEmpty(userBean.getNationalIdNo()))
            nationalIdEdit.setText(userBean.getNationalIdNo());

        // The picture comes from the session, not from the fetched profile.
        if(!TextUtils.isEmpty(sessionParams.picture)) {
            Glide.with(context).load(sessionParams.picture).apply(new RequestOptions().placeholder(R.drawable.side_menu_profile_pic)).into(profileImage);
        }
        emailEdit.setText(userBean.getEmail());

        // Country list first; its callback starts the next lookup.
        runStep(4);
    }

    public void openGallery() {
        try {
            // Request code 2 marks a gallery result in onActivityResult.
            Intent pickPhoto = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickPhoto.setType("image/*");
            startActivityForResult(pickPhoto, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void openCamera() {
        try {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Launched only when some app can handle the capture; otherwise nothing happens.
            if (cameraIntent.resolveActivity(getPackageManager()) != null)
                startActivityForResult(cameraIntent, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the adapter from nationalityTypes. When a stored type is pending, it selects the
     * matching entry and then clears the stored type, which also re-enables the national ID
     * spinner listener.
     */
    public void setupNationalityTypeSpinner(){
        ArrayAdapter<NationalIdentity> adapter = new ArrayAdapter<NationalIdentity>(this, android.R.layout.simple_spinner_item,nationalityTypes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        boolean found = false;
        nationalityTypeSpinner.setAdapter(adapter);

        Log.e("", "sPreNationalIDType"+preNationalIdType );
        if(!TextUtils.isEmpty(preNationalIdType)){
            found=false;
            int pos=0;
            // Stops at the first match. If none matches, pos stays 0, so the first entry is
            // selected.
            for(int i=0; i<nationalityTypes.size();i++){
                if(nationalityTypes.get(i).getNId().equals(preNationalIdType)){
                    found=true;
                    pos=i;
                }
                if(found)
                    break;
            }
            Log.e("resultPos ", "resultPos= "+pos+" sPreNationalIDType= "+preNationalIdType);
            nationalityTypeSpinner.setSelection(pos); preNationalIdType="";
        }
    }

    /**
     * Same restore pattern as the nationality type spinner. Clearing preCountryId means a later
     * reload of the list keeps position 0 rather than the stored country.
     */
    public void setupCountrySpinner(){
        ArrayAdapter<Country> adapter = new ArrayAdapter<Country>(this, android.R.layout.simple_spinner_item,countries);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        boolean found = false;
        countrySpinner.setAdapter(adapter);
        if(!TextUtils.isEmpty(preCountryId)){
            found=false;
            int pos=0;
            for(int i=0; i<countries.size();i++){
                if(countries.get(i).getCountryId().equals(preCountryId)){
                    found=true;
                    pos=i;
                }
                if(found)
                    break;
            }
            Log.e("resultPos ", "resultPos= "+pos+" sPreCountryId= "+preCountryId);
            countrySpinner.setSelection(pos);
            preCountryId="";
        }
    }

    /**
     * With a stored id, selects it and immediately requests the nationality types for it (step 1).
     * Without one, it replaces the type list with a single "0" entry, so validation sends "0".
     */
    public void setupNationalIdSpinner(){
        ArrayAdapter<Country> adapter = new ArrayAdapter<Country>(this, android.R.layout.simple_spinner_item,nationalIdTypes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        boolean found = false;
        nationalIdSpinner.setAdapter(adapter);
        if(!TextUtils.isEmpty(preNationalId)){
            found=false;
            int pos=0;
            for(int i=0; i<nationalIdTypes.size();i++){
                if(nationalIdTypes.get(i).getCountryId().equals(preNationalId)){
                    found=true;
                    selectedNationalId=nationalIdTypes.get(i).getCountryId();
                    pos=i;
                }
                if(found)
                    break;
            }
            Log.e("resultPos ", "resultPos= "+pos+" sPreNationalID= "+preNationalId);
            nationalIdSpinner.setSelection(pos);
            preNationalId="";
            runStep(1);

        }else{
            nationalityTypes.clear();
            NationalIdentity placeholder = new NationalIdentity();
            placeholder.setNId("0");
            placeholder.setNationalIdType("Nationality type");
            nationalityTypes.add(placeholder);
            setupNationalityTypeSpinner();
        }
    }


    /**
     * Inserts the bitmap into the MediaStore image collection under the title "Title" and parses
     * the returned string into a content Uri, which the cropper can open.
     */
    public Uri saveBitmap(Context context, Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(),
                bitmap,  "Title", null);
        return Uri.parse(path);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 1 is the camera, 2 is the gallery, and CROP_IMAGE_ACTIVITY_REQUEST_CODE is
        // the crop result. Camera and gallery results both go to the cropper, and only the crop
        // result sets imagePath.
        if (requestCode == 1) {
            // a cancelled capture delivers no data
            if (data == null)
                return;
            // For a capture started without an output file, the camera returns only a small
            // bitmap, under the "data" extra.
            Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
            Uri tempUri = saveBitmap(getApplicationContext(), thumbnail);
            Log.e("","tempUri= "+tempUri);
            try {
                CropImage.activity(tempUri)
                        .setGuidelines(CropImageView.Guidelines.ON).start(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (requestCode == 2) {
                    if (data != null) {
                        // The gallery result already carries a Uri, so it goes straight to the
                        // cropper.
                        CropImage.activity(data.getData()).setGuidelines(CropImageView.Guidelines.ON).start(this);
                    }
                } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                    Log.e("check status", "onActivityResult: CROP_IMAGE_ACTIVITY_REQUEST_CODE");


                    CropImage.ActivityResult result = CropImage.getActivityResult(data);

                    // The crop output's file path becomes imagePath and is shown through Picasso.
                    // Any exception in this block is caught and printed.
                    imagePath = result.getUri().getPath();
                    Log.e("Activity", "Pick from Gallery::>>>filePath= " + imagePath);
                    File imgFile = new File(imagePath);

                    Picasso.with(context).load(imgFile).into(profileImage);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Type 1 writes today's date directly, and type 2 opens a dialog preset to today. Other values
     * do nothing.
     */
    public void showDatePicker(int type) {
        final Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        switch (type) {
            case 1:
                // Calendar months count from 0, so 1 is added: a month value of 0 is written as 1.
                // The text has the form day/month/year without zero padding.
                dobText.setText(dayOfMonth + "/" + (month + 1) + "/" + year);
                break;
            case 2:
                DatePickerDialog dialog = new DatePickerDialog(ActUpdateUserProfile.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        dobText.setText(dayOfMonth + "/" + (month + 1) + "/" + year);
                    }
                }, year, month, dayOfMonth);
                dialog.show();
                // Capping at today keeps future dates from being picked.
                dialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
                break;
        }
    }
}
