package com.peldedor.belshare.Authorization;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.util.BaseActivity;
import app.util.AppUtils;
import app.util.LocaleUtils;
import app.model.Country;
import app.model.Language;
import app.model.NationalIdentity;
import app.model.OtherInfo;
import app.model.PhoneCountry;
import app.model.Promotion;
import app.model.ScanStat;
import app.model.SessionParams;
import app.model.Sector;
import app.network.ApiClient;
import app.network.LookupApi;
import app.network.MerchantApi;
import app.purchase.AllExtraAdapter;
import app.purchase.LanguageSpinnerAdapter;
import app.purchase.MyExtraAdapter;

import com.peldedor.belshare.Home.ActMerchantHome;
import com.peldedor.belshare.R;

import java.util.ArrayList;

/**
 * Settings screen. performAction task codes are shared with the callbacks: 1 languages, 2 all
 * extras, 3 add extra, 4 my extras, 5 update mine, 6 delete mine.
 */
public class ActSetting extends BaseActivity implements View.OnClickListener,LookupApi.LookupCallback,MyExtraAdapter.MyExtraActionListener,MerchantApi.MerchantCallback,ApiClient.ApiCallback {


    TextView titleView,addMoreView;
    ImageView confirmImage;
    Toolbar toolbar;
    RelativeLayout cartTopLayout,setLanguageLayout,extraInfoLayout;
    Button generateQrButton;
    String settingTitle ="";

    SessionParams session;
    private AllExtraAdapter allExtraAdapter;
    private RecyclerView allExtraList,myExtraList;

    private ApiClient extraInfoUpdater;
    private MyExtraAdapter myExtraAdapter;
    private MerchantApi extraInfoLoader;
    private LookupApi languageLoader;

    private ArrayList<OtherInfo> allExtraInfos = new ArrayList<>();
    private ArrayList<OtherInfo> myExtraInfos = new ArrayList<>();

    Spinner languageSpinner; //Spinner to show language dropdown
    String previousLanguage ="";
    Dialog languageDialog = null;
    ArrayList<Language> languages = new ArrayList<>(); //ArrayList of languages

    //Values of my extra information
    String hideValue ="0";
    String extraInfoId ="0";
    String extraName ="0";
    String extraValue ="0";
    int selectedIndex =0;

    Dialog extraDialog = null;
    private Button confirmButton;
    String selectedId ="";
    String selectedName ="";
    String selectedValue ="";

    private void setClickListeners() {
        setLanguageLayout.setOnClickListener(this);
        addMoreView.setOnClickListener(this);
        generateQrButton.setOnClickListener(this);
    }

    private void initViews() {
        //Intialize title of sidebar menu
        settingTitle = getResources().getString(R.string.setting_sidebar);
        //Initialize all view of layout
        generateQrButton = (Button) findViewById(R.id.btn_generate_qr_code);
        toolbar = (Toolbar) findViewById(R.id.toolbar_default);
        titleView = (TextView) findViewById(R.id.tv_title);
        cartTopLayout = (RelativeLayout) findViewById(R.id.rl_cart_top);
        setLanguageLayout = (RelativeLayout) findViewById(R.id.rl_set_language);
        extraInfoLayout = (RelativeLayout)findViewById(R.id.rl_extra_info);
        addMoreView = (TextView)findViewById(R.id.tv_add_more);
        //Set title on toolbar
        titleView.setText(settingTitle);
        //Set visibility of the layout
        cartTopLayout.setVisibility(View.GONE);
        extraInfoLayout.setVisibility(View.GONE);
        session = new SessionParams(this);  //Initialize sharedpreference
        Log.e("language", "session langu=" + session.getLanguage(this));

        languageLoader = new LookupApi(this,this); //Intialize web service caller and calback listner
        extraInfoLoader = new MerchantApi(this,this);  //Intialize web service caller and calback listner
        extraInfoUpdater = new ApiClient(this,this); //Intialize web service caller and calback listner
        Log.e("s_language_code", "s_language_code= " + session.getLanguage(this));

        myExtraList = (RecyclerView) findViewById(R.id.cv_see_extra_info);//Intialize recyclerviews
        //Create new layout of recyclerview
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        myExtraList.setLayoutManager(layoutManager);
        // Starts a chain. The all-extras result calls performAction(4), and that result builds the
        // my-extras list, so the my-extras section only appears after both loads.
        performAction(2); //Load all extra information fields
    }

    /**
     * Action codes are 0 show, 1 hide, 2 delete. The row's id, name and value are stored in fields
     * because performAction and onSuccess read them from there.
     */
    @Override
    public void onAction(int position, int actionType) {
        // onSuccess later updates or removes this index. If a second action starts before the
        // first reply, both replies use the newer index.
        selectedIndex = position;
        extraInfoId = myExtraInfos.get(position).getInfoId();
        extraName = myExtraInfos.get(position).getInformationName();
        extraValue = myExtraInfos.get(position).getInformationValue();
        int taskType = 5;
        switch (actionType){  //0 = show, 1 = hide, 2 = delete
            case 0:
                hideValue ="0";
                break;
            case 1:
                hideValue ="1";
                break;
            // A delete leaves hideValue as it was, because only the update request sends it.
            case 2:
                taskType = 6;
                break;

            default:
                // An unknown action code sends no request and leaves hideValue unchanged.
                return;
        }

        //Perform action of task type
        performAction(taskType);
    }

    @Override
    public void onSuccess(String response) {

    }

    /**
     * Maps the server's type string to the task that was sent: "1" add (3), "2" update (5), "3"
     * delete (6). Any other type does nothing.
     */
    @Override
    public void onSuccess(String message, String type, String response) {
        int taskType = -1;
        switch (type){
            case "1":
                taskType = 3;
                break;
            case "2":
                taskType = 5;
                break;
            case "3":
                taskType = 6;
                break;

            default:
                break;
        }

        switch (taskType){
            case 3: //Task of extra action
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                //Reload my extra list
                performAction(4);
                break;
            case 5:  //Task of update my detail
                // The local row gets the value that was sent, so the screen matches the request
                // without a reload.
                myExtraInfos.get(selectedIndex).setShowHide(hideValue);
                myExtraAdapter.notifyDataSetChanged(); //Refresh the extra recyclerview
                break;
            case 6: //Task of delete my detail
                if(myExtraInfos == null){
                    return;
                }
                myExtraInfos.remove(selectedIndex);
                myExtraAdapter.notifyDataSetChanged(); //Refresh the extra recyclerview
                break;

            default:
                break;
        }

    }

    /**
     * The type string picks the list: "allExtraList" fills the add dialog and "MyExtraList" fills
     * the screen. Other types are ignored.
     */
    @Override
    public void onExtraList(String type, ArrayList<OtherInfo> arOtherInfo, ArrayList<Promotion> arPromotion, ArrayList<ScanStat> arScanStat) {
        Log.e("ExtraInforesponse= ", "" + (arOtherInfo == null ? 0 : arOtherInfo.size()));

        int taskType = -1;
        switch (type){
            case "allExtraList": //Check all extra list
                taskType = 2;
                break;
            case "MyExtraList": //Check my extra list
                taskType = 4;
                break;

            default:
                break;
        }

        switch (taskType){
            case 2:
                if(arOtherInfo != null){ //Check if not null
                    // clear() empties the old list object before the field is pointed at the
                    // callback's list. Anything still holding the old reference sees it empty.
                    allExtraInfos.clear();
                    allExtraInfos = arOtherInfo;
                }
                //Load my extra list
                performAction(4);
                break;
            case 4:
                if(arOtherInfo != null){
                    myExtraInfos.clear();
                    myExtraInfos = arOtherInfo;
                }
                //Call for setup the list
                setupMyExtraList();
                break;

            default:
                break;
        }

    }

    /**
     * Only the language list is used here. A null language list means no dialog is shown.
     */
    @Override
    public void onListsLoaded(ArrayList<NationalIdentity> arNationalId, ArrayList<Country> arCountry,
                              ArrayList<Object> arMonth, ArrayList<Language> arLangu, ArrayList<Sector> arSector,
                              ArrayList<Country> arCountryList, ArrayList<PhoneCountry> arPhone) {
        if(arLangu !=null){
            languages.clear();
            languages = arLangu; //Set language array
            //Set to show language popup
            showLanguageDialog();
        }
    }

    @Override
    public void onError(String message) {

    }

    //Calling for perform the action of the web services
    public void performAction(int taskType) {
        // When offline, only a toast is shown. No request is sent and no callback follows, so a
        // running load chain stops here.
        if(AppUtils.isNetworkAvailable(this)){  //Check if internet is available or not
            switch (taskType){
                case 1: //Task of Language
                    languageLoader.fetchLanguages();
                    break;
                case 2: //Task of extra info
                    extraInfoLoader.fetchExtraInfo();
                    break;
                case 3: //Task of extra action

                    // Uses the values picked at the last confirm in the extras dialog.
                    OtherInfo otherInfo = new OtherInfo();
                    otherInfo.setMerchantId(session.userId);
                    otherInfo.setOtherId(selectedId);
                    otherInfo.setInformationName(selectedName);
                    otherInfo.setInformationValue(selectedValue);
                    extraInfoUpdater.addMerchantOtherInfo(otherInfo); //Perform action to add new field
                    break;
                case 4:
                    extraInfoLoader.fetchMerchantInfo(session.userId);
                    break;
                case 5: //Task of update my detail

                    OtherInfo updateBean = new OtherInfo();
                    updateBean.setMerchantId(session.userId);
                    updateBean.setInfoId(extraInfoId);
                    updateBean.setShowHide(hideValue);
                    updateBean.setInformationValue(extraValue);
                    updateBean.setInformationName(extraName);
                    Log.e("updateBean=", "updateBean= " + updateBean.toString() + " updateInfoId= " + extraInfoId + " updatHideValue= " + hideValue + " updatExtraValue= " + extraValue + " updatExtraName= " + extraName);
                    extraInfoUpdater.updateMerchantInformation(updateBean); //Update the field value
                    break;
                case 6: //Task of delete my detail

                    OtherInfo deleteBean = new OtherInfo();
                    deleteBean.setMerchantId(session.userId);
                    deleteBean.setInfoId(extraInfoId);
                    extraInfoUpdater.deleteMerchantInformation(deleteBean); //Delete the information field
            }
        }else {
            Toast.makeText(this, getResources().getString(R.string.net_connection), Toast.LENGTH_SHORT).show();
        }
    }

    // method to show all fields in dialog
    public void showExtraDialog(){
        try {
            // check of dialog is already open or not.
            if(extraDialog != null){
                // Any earlier instance is cancelled so only one extras dialog is open.
                extraDialog.cancel();
            }
            //Initialize dialog box
            extraDialog = new Dialog(this, R.style.MyDialogTheme1);
            extraDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);   //Set no title
            extraDialog.setContentView(R.layout.dailog_select_language_view);  //Set layout to dailog box
            extraDialog.setCanceledOnTouchOutside(false);  // set cancelable
            TextView txtSelect = (TextView) extraDialog.findViewById(R.id.txtSelect);
            allExtraList = (RecyclerView) extraDialog.findViewById(R.id.rv_select_langu);
            confirmButton = (Button)extraDialog.findViewById(R.id.btnConfirm);
            //Define closed butoon filed
            RelativeLayout closeLayout=(RelativeLayout)extraDialog.findViewById(R.id.rl_close);
            //Create new layout of recyclerview
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            allExtraList.setLayoutManager(layoutManager);
            //Set title on extra popup
            txtSelect.setText(getResources().getString(R.string.all_extra_info));

            extraDialog.show(); //Show dialog
            // Must run after confirmButton and allExtraList are found above, because the adapter
            // is given the button and set on that list.
            setupAllExtraList(); //Call for create all extra list

            //Performing the on click operation on confirm button
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if(extraDialog != null){
                            extraDialog.dismiss(); //Dismiss the dialog
                        }
                        // The last visible entry wins if several are visible. If none is, the
                        // values from the previous confirm are sent, which start as empty strings.
                        for(OtherInfo otherInfo : allExtraInfos){
                            if(otherInfo.isVisible()){
                                //Initialize selected values
                                selectedId = otherInfo.getOtherId();
                                selectedName = otherInfo.getInformationName();
                                selectedValue = otherInfo.getInformationValue();
                            }
                        }
                        //Call for adding the selected field to my extra list
                        performAction(3);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            //Perform click operation on close button
            closeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(extraDialog != null){
                        extraDialog.dismiss(); //Dismiss the dialog
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //Layout to show language popup
    public void showLanguageDialog(){
        try {
            if(languageDialog != null){  //Check for if there are already opened dialog or not
                languageDialog.cancel();
            }

            languageDialog = new Dialog(this, R.style.MyDialogTheme1); //Initialize dialog
            languageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //Set no title
            languageDialog.setContentView(R.layout.dlg_select_language_splash); //Set content view
            languageDialog.setCanceledOnTouchOutside(false);
            confirmImage = (ImageView) languageDialog.findViewById(R.id.iv_confirm);
            languageSpinner = (Spinner) languageDialog.findViewById(R.id.sp_select_language);
            // Read before setupLanguageSpinner, which uses it to preselect the stored language.
            previousLanguage = session.getLanguage(this);
            languageDialog.show();
            setupLanguageSpinner(); //Call for setup language spinner

            //Perform onclick operation on language popup layout
            confirmImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        //Get the selected language short code
                        String languageCode = languages.get(languageSpinner.getSelectedItemPosition()).getShortCode();
                        // "NA" is treated as no choice. A toast is shown and the dialog stays
                        // open.
                        if(!languageCode.equals("NA")) {
                            // Saved to the session and applied as the locale before restarting, so
                            // the home screen is built in the new language.
                            session.setLanguage(ActSetting.this, languageCode); //Store in local shared pref
                            LocaleUtils.setLocale(ActSetting.this,languageCode); //Store in locale
                            if(languageDialog != null){
                                languageDialog.dismiss(); //Dismiss language dialog
                            }

                            //redirect on home screen after selection of the Language
                            Intent intent=new Intent(ActSetting.this,ActMerchantHome.class);
                            // CLEAR_TOP with NEW_TASK, followed by finishAffinity, leaves no
                            // earlier screen on the back stack.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finishAffinity();
                        }else {
                            Toast.makeText(ActSetting.this, getResources().getString(R.string.select_langu),Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // method to switch case for onClick listener of views
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Languages are fetched on every tap. The dialog opens from onListsLoaded once they
            // arrive, not here.
            case R.id.rl_set_language://Load languages for the language popup
                performAction(1);
                break;
            case R.id.tv_add_more: //Show the all extra info popup
                showExtraDialog();
                break;
            case R.id.btn_generate_qr_code://Open the qr code generator
                startActivity(new Intent(this, ActGenerateQrCode.class).putExtra("merchant_id",session.userId).putExtra("come_from","Setting_screen"));
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.act_setting); //Set layout view
        //Setup the toolbar
        setupToolbar(settingTitle,true);
        initViews(); //Perform for initialize all views
        // toolbar is only assigned in initViews, so this must come after it.
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left_white_24dp);
        setClickListeners();
    }


    //Method to setup all extra list
    public void setupAllExtraList(){
        Log.e("arAllExtraInfo ", "arAllExtraInfo.size()= " + allExtraInfos.size());
        allExtraAdapter=new AllExtraAdapter(this,allExtraInfos, confirmButton);
        allExtraList.setAdapter(allExtraAdapter);//Set all extra adapter
    }

    //Method to set language list
    public void setupLanguageSpinner(){
        LanguageSpinnerAdapter languageSpinnerAdapter = new LanguageSpinnerAdapter(this, android.R.layout.simple_spinner_item, languages);
        languageSpinner.setAdapter(languageSpinnerAdapter);

        // Preselects the stored language. resultPos stays 0 if no short code matches, so the first
        // entry is selected.
        if(!TextUtils.isEmpty(previousLanguage)){
            int resultPos = 0;
            boolean found = false;
            for(int i=0; i < languages.size(); i++){
                if(languages.get(i).getShortCode().equals(previousLanguage)){
                    found = true;
                    resultPos = i;
                }
                if(found){
                    break;
                }
            }
            Log.e("resultPos ", "resultPos= " + resultPos + " preLanguage= " + previousLanguage);
            languageSpinner.setSelection(resultPos);
            // Cleared after use. showLanguageDialog reads it again from the session each time.
            previousLanguage = "";
        }
    }

    //Method to setup my extra list
    @SuppressLint("NewApi")
    public void setupMyExtraList(){
        //Show the section only when my extra list has items
        if(myExtraInfos.size() > 0){
            extraInfoLayout.setVisibility(View.VISIBLE);
        }else {
            extraInfoLayout.setVisibility(View.GONE);
        }
        Log.e("arMyExtraInfo.size()", "" + myExtraInfos.size());
        myExtraAdapter=new MyExtraAdapter(myExtraInfos, this,this);
        myExtraList.setAdapter(myExtraAdapter);//Set my extra adapter
    }
}
