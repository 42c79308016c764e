/*
 * Runs the app's launch screen. It shows the tagline, asks for missing permissions one at a time,
 * and requests a Firebase messaging token when none is stored. With a network, it then asks
 * PackageApi for the latest version, whose reply is split into a version number and an update
 * type. If the installed versionCode is lower, an optional or mandatory update dialog appears.
 * Otherwise navigateToHome sends a logged-in session to the merchant or user home, and other
 * sessions to the welcome screen, or first to a language picker filled through LookupApi.
 * sessionManager, the version fields and the two dialog fields are shared across these callbacks.
 */
package com.peldedor.belshare.Authorization;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.purchase.LanguageSpinnerAdapter;
import app.model.Country;
import app.model.Language;
import app.model.NationalIdentity;
import app.model.PhoneCountry;
import app.model.Purchase;
import app.model.Sector;
import app.model.SessionParams;
import app.network.LookupApi;
import app.network.PackageApi;
import app.util.AppUtils;
import app.util.BaseActivity;
import app.util.LocaleUtils;

import com.peldedor.belshare.Home.ActMerchantHome;
import com.peldedor.belshare.Home.ActUserHome;
import com.peldedor.belshare.R;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.ArrayList;
import java.util.TimerTask;

/**
 * Passes itself as the callback to both API helpers created in onCreate, so their replies come
 * back through onSuccess, onError, onPackageHistory and onListsLoaded.
 */
public class SplashActivity extends BaseActivity implements LookupApi.LookupCallback,PackageApi.PackageCallback{
    /**
     * Both are kept as strings and turned into floats only for the comparison in checkAppVersion.
     */
    String currentVersion,onlineVersion;
    private LookupApi configFetcher;
    PackageApi updateFetcher;
    SessionParams sessionManager;
    ArrayList<Language> languageList = new ArrayList<>();
    ImageView confirmButton;
    Spinner languageSpinner;
    TextView titleText, subtitleText;
    /**
     * Holds "0" until onPackageHistory overwrites it with the second part of the version reply;
     * "1" means the update is mandatory.
     */
    String updateType="0";
    /**
     * Each dialog is kept in a field so that opening it again first cancels the earlier instance
     * instead of stacking a second window.
     */
    Dialog updateDialog=null;
    Dialog languageDialog=null;

    /**
     * Checks, in order, write storage, read storage, network state, internet and camera. The first
     * one not granted is requested, and the answer arrives in onRequestPermissionsResult.
     */
    private void checkPermissions() {
        // Only one missing permission is requested per pass, all with request code 2. Step 2
        // starts once all five are granted, or once one is denied (see onRequestPermissionsResult).
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, 2);

        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE
            }, 2);

        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.ACCESS_NETWORK_STATE
            }, 2);

        }  else if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.INTERNET
            }, 2);

        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.CAMERA
            }, 2);

        } else {
            // Logs only whether a token exists, never the token itself.
            Log.e("splash_token", "token present="+!TextUtils.isEmpty(sessionManager.getFcmToken(SplashActivity.this)));
            // The token request is asynchronous, so proceedToStep(2) runs right away without
            // waiting for it.
            if (TextUtils.isEmpty(sessionManager.getFcmToken(SplashActivity.this)))
            {
                requestFirebaseToken();// request FCM token when none is stored
            }
            proceedToStep(2);
        }
    }

    //request firebase token and store it in the session
    private void requestFirebaseToken()
    {
        // Firebase must be initialized before FirebaseInstanceId.getInstance is used.
        FirebaseApp.initializeApp(this);

        // The listener is bound to this activity, so the Tasks API drops it when the activity
        // stops. No failure listener is attached, so a failed request stores nothing, and the
        // empty token makes the next launch try again.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(SplashActivity.this, new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult result) {
                String newToken = result.getToken();
                Log.e("alex newToken","received");
                sessionManager.setFcmToken(SplashActivity.this,newToken);
            }
        });
    }
    /**
     * Shows the message passed in by either API helper as a short toast.
     */
    @Override
    public void onSuccess(String message) {
        Toast.makeText(SplashActivity.this, message, Toast.LENGTH_SHORT).show();
    }
    //check app version with online app version
    @Override
    public void onPackageHistory(String versionResp ,ArrayList<Purchase> purchases) {
        // The reply is expected as "<versionCode>@<type>". For example, "42@1" sets onlineVersion
        // to "42" and updateType to "1", which leads to the mandatory dialog. The purchases list
        // is not used here.
        Log.e("online_version", ""+versionResp); ;
        String[] respArr = versionResp.split("@");
        onlineVersion=respArr[0];
        updateType=respArr[1];
        checkAppVersion();
    }
    //languages value from api
    @Override
    public void onListsLoaded(ArrayList<NationalIdentity> nationalIdentities, ArrayList<Country> countries, ArrayList<Object> unused, ArrayList<Language> languages, ArrayList<Sector> sectors, ArrayList<Country> nationalIdCountries, ArrayList<PhoneCountry> phoneCountries) {
        // Only the languages list is used. When it is null, the stored list is kept and no dialog
        // opens.
        if(languages!=null){
            this.languageList.clear();
            // The field now points at the list passed in, which is the same list handed to the
            // spinner adapter later.
            this.languageList = languages;
            showLanguageDialog();
        }
    }

    @Override
    public void onError(String errorMsg) {
        Toast.makeText(SplashActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
    }

    //Navigate to the next step
    public void proceedToStep(int step) {
        // Without a connection only a toast appears and neither step runs, so the splash screen
        // stays until it is launched again.
        if (AppUtils.isNetworkAvailable(this)) {
            // Step 1 loads the lookup lists for the language picker, and step 2 checks the app
            // version. Any other number does nothing.
            switch (step) {
                case 1:
                    configFetcher.fetchLanguages();
                    break;
                //check for app update
                case 2:
                    updateFetcher.checkLatestVersion();
                    break;

                default:
                    break;
            }
        } else {
            Toast.makeText(SplashActivity.this, getResources().getString(R.string.net_connection), Toast.LENGTH_SHORT).show();
        }
    }
    //update app dialog
    public void showUpdateDialog(final int type) {
        try {
            if (updateDialog != null) {
                updateDialog.cancel();
            }
            updateDialog = new Dialog(this,
                    R.style.MyDialogTheme1);
            updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            updateDialog.setContentView(R.layout.dlg_update_app);
            // Touches outside the dialog do not close it, so the user has to pick a button.
            updateDialog.setCanceledOnTouchOutside(false);
            final TextView tv_title= updateDialog.findViewById(R.id.tv_title);
            Button yes_update_app = updateDialog.findViewById(R.id.yes_update_app);
            Button no_update_app = updateDialog.findViewById(R.id.no_update_app);
            Button divide_button = updateDialog.findViewById(R.id.divide_button);
            updateDialog.show();

// 0 : countinue, 1 : mandatory
            switch (type) {
                case 0:
                    yes_update_app.setText(getResources().getString(R.string.update_profile));
                    no_update_app.setText(getResources().getString(R.string.countinue));
                    tv_title.setText(getResources().getString(R.string.continue_app_msg));
                    break;
                case 1:
                    no_update_app.setText(getResources().getString(R.string.update_profile));
                    divide_button.setVisibility(View.GONE);
                    yes_update_app.setVisibility(View.GONE);
                    tv_title.setText(getResources().getString(R.string.update_app_msg));
                    break;

                default:
                    break;
            }



            // Opens the store page for this package, then closes the dialog and finishes the
            // splash so the app does not go on.
            yes_update_app.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent in = new Intent(Intent.ACTION_VIEW);
                        in.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.peldedor.belshare"));
                        startActivity(in);
                        if (updateDialog != null) {
                            updateDialog.dismiss();
                        }
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            no_update_app.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (updateDialog != null) {
                            updateDialog.dismiss();
                        }

                        // Uses the type captured when the dialog was built to decide whether "no"
                        // means continue or update.
                        switch (type) {
                            case 0:
                                navigateToHome();
                                break;
                            case 1:
                                Intent in = new Intent(Intent.ACTION_VIEW);
                                in.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.peldedor.belshare"));
                                startActivity(in);
                                finish();
                                break;

                            default:
                                break;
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
// check app update
    public void checkAppVersion() {
        // An empty or missing online version does nothing, and the splash stays as it is.
        if(onlineVersion!= null && !onlineVersion.isEmpty()) {
            PackageInfo pInfo = null;
            try {
                pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                // versionCode becomes a string so it can be compared in the same way as the online
                // value.
                currentVersion =pInfo.versionCode+"";
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            Log.e("version_alex", "currentVersion= " + currentVersion + " onlineVersion= " + onlineVersion);
            // For example, an installed "41" below an online "42" opens a dialog, while an equal
            // or higher code goes straight to navigateToHome.
            if (Float.valueOf(currentVersion) < Float.valueOf(onlineVersion)) {

                // Any updateType other than "0" or "1" shows no dialog and does not navigate.
                switch (updateType) {
                    case "0":
                        showUpdateDialog(0);
                        break;
                    case "1":
                        showUpdateDialog(1);
                        break;
                }
            } else {
                navigateToHome();
            }

        }
    }

// open the next screen depending on login and language state
    public void navigateToHome() {
        // An empty userId means no one is logged in.
        if (TextUtils.isEmpty(sessionManager.userId)) {
            //If not logged in, go to the welcome screen if language is selected, else proceed to step 1
            if (TextUtils.isEmpty(sessionManager.getLanguage(SplashActivity.this))) {
                // With no stored language, the lookup lists are fetched, and onListsLoaded then
                // opens the language picker.
                proceedToStep(1);
            } else {
                //If language preference is already set, then go to welcome screen
                Handler mHandler=new Handler();
                // The TimerTask only serves as a Runnable for the Handler, so the welcome screen
                // opens on the main thread after 1500 ms.
                TimerTask mTask=new TimerTask() {
                    @Override
                    public void run() {
                        startActivity(new Intent(SplashActivity.this, ActwelcomeNew.class));
                        finish();
                    }
                };
                mHandler.postDelayed(mTask,1500);

            }
        } else {
            //If already logged in, redirect to relevant home screen based on user type
            Intent i;
            // Type "1" opens the merchant home and type "2" opens the user home, each finishing
            // the splash so Back does not return to it.
            switch (sessionManager.userType) {
                case "1":
                    i = new Intent(this, ActMerchantHome.class);
                    startActivity(i);
                    finish();
                    break;
                case "2":
                    i = new Intent(this, ActUserHome.class);
                    startActivity(i);
                    finish();
                    break;
            }
        }
    }
    /**
     * sessionManager and both fetchers must exist before checkPermissions runs, because it can
     * call proceedToStep and read the session at once when all permissions are already granted.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.act_splash);
        sessionManager=new SessionParams(this);
        Log.e("language","session langu="+sessionManager.getLanguage(this));

        configFetcher=new LookupApi(this,this);
        updateFetcher=new PackageApi(this,this);

        String s_language_code=sessionManager.getLanguage(this);
        Log.e("s_language_code","s_language_code= "+s_language_code);
        titleText =findViewById(R.id.tv_txt);
        subtitleText =findViewById(R.id.tv_txt1);
        if(!TextUtils.isEmpty(s_language_code)){
            // The locale is set before any string is read, so the texts below come out in the
            // stored language.
            LocaleUtils.setLocale(SplashActivity.this, s_language_code);
            titleText.setText(getResources().getString(R.string.spalsh_txt));
            // The first part of the subtitle is drawn in black and the second in bold purple,
            // using HTML font tags read by Html.fromHtml.
            String htmlString="<font color=#000000>"+getResources().getString(R.string.spalsh_txt_1)+"</font>"
                            +"<font color=#8236cc> <b>"+getResources().getString(R.string.spalsh_txt_2)+"</b></font>";
            subtitleText.setText(Html.fromHtml(htmlString));

        }else {
            String htmlString="<font color=#000000>"+getResources().getString(R.string.spalsh_txt_1)+"</font>"
                               +"<font color=#8236cc> <b>"+getResources().getString(R.string.spalsh_txt_2)+"</b></font>";
            subtitleText.setText(Html.fromHtml(htmlString));
            titleText.setText(getResources().getString(R.string.spalsh_txt));
        }
        checkPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A granted permission re-runs the check, which asks for the next missing permission or
        // moves on when none are left. A denied one (or a cancelled prompt) is not asked again:
        // the app moves on without it.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            checkPermissions();
        } else {
            // This repeats the end of checkPermissions, so a denial still leads to the token
            // request and the version check.
            if (TextUtils.isEmpty(sessionManager.getFcmToken(SplashActivity.this))) {
                requestFirebaseToken();
            }
            proceedToStep(2);
        }
    }
    //language dialog
    public void showLanguageDialog() {
        try {
            if (languageDialog != null) {
                languageDialog.cancel();
            }
            languageDialog = new Dialog(this,
                    R.style.MyDialogTheme1);
            languageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            languageDialog.setContentView(R.layout.dlg_select_language_splash);
            languageDialog.setCanceledOnTouchOutside(false);
            confirmButton = languageDialog.findViewById(R.id.iv_confirm);
            languageSpinner = languageDialog.findViewById(R.id.sp_select_language);
            languageDialog.show();
            //set langauge list
            populateLanguageSpinner();
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The spinner position indexes languageList directly, which works because
                        // the adapter was built from this same list.
                        String shortCode = languageList.get(languageSpinner.getSelectedItemPosition()).getShortCode();
                        // An entry with the short code "NA" counts as nothing chosen and only
                        // shows a prompt. Any other code is saved, applied as the locale and
                        // followed by the welcome screen.
                        if (!shortCode.equals("NA")) {
                            sessionManager.setLanguage(SplashActivity.this, shortCode);
                            LocaleUtils.setLocale(SplashActivity.this, shortCode);
                            //navigate to welcome screen after successfully set language
                            if (languageDialog != null) {
                                languageDialog.dismiss();
                            }
                            startActivity(new Intent(SplashActivity.this, ActwelcomeNew.class));
                            finish();
                        } else {
                            Toast.makeText(SplashActivity.this, getResources().getString(R.string.select_langu), Toast.LENGTH_SHORT).show();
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
// add langauge to spinner
    public void populateLanguageSpinner() {

        // Uses languageSpinner from showLanguageDialog, so calling this before that dialog is
        // built has no spinner to fill.
        LanguageSpinnerAdapter adapter = new LanguageSpinnerAdapter(this, android.R.layout.simple_spinner_item, languageList);
        languageSpinner.setAdapter(adapter);
    }
}
