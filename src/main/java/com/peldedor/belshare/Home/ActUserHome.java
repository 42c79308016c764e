/*
 * Runs the signed-in user's home screen with a navigation drawer, home tiles and a QR scanner.
 * onCreate binds the views, hides the sections this screen does not offer, sets up the drawer
 * toolbar and sends every tap to onClick. Each onResume reloads the session from SessionParams,
 * parses the stored profile JSON, fills the drawer header and asks ApiClient for the profile
 * status. The status that comes back in onSuccess decides whether the two scan entries may start
 * the scanner. Scan results return through onActivityResult, while logout and exit share one
 * confirmation dialog built by showConfirmDialog.
 */
package com.peldedor.belshare.Home;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.model.SessionParams;
import app.model.UserProfile;
import app.network.ApiClient;
import app.util.BaseActivity;
import app.util.AppUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import com.peldedor.belshare.R;
import com.peldedor.belshare.Authorization.ActAboutus;
import com.peldedor.belshare.Authorization.ActAfterScanMerchantQrCode;
import com.peldedor.belshare.Authorization.ActChangePassword;
import com.peldedor.belshare.Authorization.ActContactUs;
import com.peldedor.belshare.Authorization.ActRecentScanUserList;
import com.peldedor.belshare.Authorization.ActShareApplink;
import com.peldedor.belshare.Authorization.ActUpdateUserProfile;
import com.peldedor.belshare.Authorization.ActVisitHistory;
import com.peldedor.belshare.Authorization.ActwelcomeNew;

import de.hdodenhof.circleimageview.CircleImageView;

@SuppressLint("NewApi")
public class ActUserHome extends BaseActivity implements View.OnClickListener, ApiClient.ApiCallback {

    /**
     * Assigned in setupToolbar, not in bindViews, so the onClick branches that close the drawer
     * rely on setupToolbar having run during onCreate.
     */
    DrawerLayout drawerLayout;
    RelativeLayout showQrCodeLayout, changePassLayout, orderHistoryLayout, profileLayout;
    RelativeLayout sideProfileLayout, appLinkLayout, settingSideBarLayout, analysisReportLayout,
            contactUsLayout, readQrCodeLayout, logoutLayout, aboutLayout, homeLayout;
    LinearLayout myHealthLayout, myAssetsLayout, visitsAndDataLayout, currentPackageLayout, allPackageLayout, promotionLayout;
    LinearLayout scanHomeLayout, recentVisitHomeLayout, personalHomeLayout, educationHomeLayout, immunizationHomeLayout;
    Toolbar toolbar;
    TextView titleText, sideTitleText, sideBarUserTypeText, profileText;
    View showQrCodeView, analysisReportView;
    RelativeLayout cartTopLayout;
    /**
     * Parsed by Gson from the session's stored JSON in onResume, just before populateUserInfo
     * reads the first and last name from it.
     */
    UserProfile profileResponse;
    /**
     * Created in onCreate with this activity as both context and callback, so request results come
     * back through the onSuccess and onError overrides below.
     */
    private ApiClient presenter;
    Context context;
    /**
     * Rebuilt on every onResume, so the header and the ids sent to the server come from the
     * session as it stands when the screen returns to the foreground.
     */
    SessionParams userPrefs;
    CircleImageView profileImage;
    /**
     * Holds at most one confirmation dialog; showConfirmDialog cancels the previous one before
     * replacing it, and the button handlers close whichever one is current.
     */
    Dialog dialog = null;
    /**
     * Starts empty, so both scan entries show the complete-profile toast until a status response
     * arrives; only the value "1" lets the scanner open.
     */
    String profileCompleteStatus="";

    /**
     * Fills the drawer header from userPrefs and profileResponse, so onResume must set both before
     * calling it. For example, a stored userId of "25" makes the subtitle end in 1025.
     */
    private void populateUserInfo() {
        // the displayed number is the user id offset by 1000
        int idOffset = 1000;
        // The name and id text are written only when the user-type TextView was found in the
        // inflated layout.
        if (sideBarUserTypeText != null) {
            int displayId = Integer.parseInt(userPrefs.userId);
            displayId = idOffset + displayId;

            sideTitleText.setText(profileResponse.getFirstName() + " " + profileResponse.getLastName());
            sideBarUserTypeText.setText(getResources().getString(R.string.user_txt) + " " + getResources().getString(R.string.side_subbar_title) + " " + displayId);
        }
        // The picture is loaded only when the session holds a non-empty URL; Glide shows the
        // side-menu placeholder until the image arrives.
        if (!TextUtils.isEmpty(userPrefs.picture)) {
            Glide.with(context).load(userPrefs.picture).apply(new RequestOptions().placeholder(R.drawable.side_menu_profile_pic)).into(profileImage);
        }
        // The profile status is requested again on every resume, so a profile completed on another
        // screen unlocks scanning once the user comes back.
        requestData(2);
    }

    /**
     * Tag 1 fetches the app link and tag 2 checks the profile status; any other tag does nothing.
     * When offline, only a toast is shown, so profileCompleteStatus keeps its previous value.
     */
    public void requestData(int tag) {
        if (AppUtils.isNetworkAvailable(this)) {
            switch (tag) {
                case 1:
                    presenter.fetchAppLink();
                    break;
                case 2:
                    presenter.checkProfileStatus(userPrefs.userId,userPrefs.userType);
                    break;
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.net_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Must run after setContentView, because every lookup searches the inflated act_user_home
     * layout; a missing id would leave a null field and fail at the visibility calls below.
     */
    public void bindViews() {
        cartTopLayout = (RelativeLayout) findViewById(R.id.rl_cart_top);
        toolbar = (Toolbar) findViewById(R.id.toolbar_default);
        titleText = (TextView) findViewById(R.id.tv_title);
        profileImage = (CircleImageView) findViewById(R.id.profile_image);
        showQrCodeView = (View) findViewById(R.id.vw_show_qr_code);
        analysisReportView = (View) findViewById(R.id.vw_analysis_report);
        myHealthLayout = (LinearLayout) findViewById(R.id.ly_my_health);
        myAssetsLayout = (LinearLayout) findViewById(R.id.ly_my_assets);
        visitsAndDataLayout = (LinearLayout) findViewById(R.id.ly_visits_and_data);
        currentPackageLayout = (LinearLayout) findViewById(R.id.ly_current_package_info);
        allPackageLayout = (LinearLayout) findViewById(R.id.ly_all_package);
        RelativeLayout allPackageClickLayout = (RelativeLayout) findViewById(R.id.rl_all_package);
        logoutLayout = (RelativeLayout) findViewById(R.id.rl_logout);
        aboutLayout = (RelativeLayout) findViewById(R.id.rl_about);
        homeLayout = (RelativeLayout) findViewById(R.id.rl_home);
        showQrCodeLayout = (RelativeLayout) findViewById(R.id.rl_show_qr_code);
        changePassLayout = (RelativeLayout) findViewById(R.id.rl_change_pass);
        orderHistoryLayout = (RelativeLayout) findViewById(R.id.rl_order_history);
        profileLayout = (RelativeLayout) findViewById(R.id.rl_profile);
        sideProfileLayout = (RelativeLayout) findViewById(R.id.rl_side_profile);
        appLinkLayout = (RelativeLayout) findViewById(R.id.rl_app_link);
        settingSideBarLayout = (RelativeLayout) findViewById(R.id.rl_setting_side_bar);
        RelativeLayout promotionClickLayout = (RelativeLayout) findViewById(R.id.rl_promotion);
        promotionLayout = (LinearLayout) findViewById(R.id.ly_promotion);
        profileText = (TextView) findViewById(R.id.tv_profile);
        analysisReportLayout = (RelativeLayout) findViewById(R.id.rl_analysis_report);
        contactUsLayout = (RelativeLayout) findViewById(R.id.rl_contact_us);
        readQrCodeLayout = (RelativeLayout) findViewById(R.id.rl_read_qr_code);
        sideBarUserTypeText = (TextView) findViewById(R.id.tv_side_bar_user_nm_type);
        sideTitleText = (TextView) findViewById(R.id.tv_side_title);
        scanHomeLayout = (LinearLayout) findViewById(R.id.ly_scan_home);
        recentVisitHomeLayout = (LinearLayout) findViewById(R.id.ly_recent_visit_home);
        personalHomeLayout = (LinearLayout) findViewById(R.id.ly_personal_home);
        educationHomeLayout = (LinearLayout) findViewById(R.id.ly_education_home);
        immunizationHomeLayout = (LinearLayout) findViewById(R.id.ly_immunization_home);

        // Hides the cart, QR display, report, health, assets, settings, promotion and package
        // sections, and keeps the app-link entry visible.
        cartTopLayout.setVisibility(View.GONE);
        showQrCodeLayout.setVisibility(View.GONE);
        analysisReportLayout.setVisibility(View.GONE);
        showQrCodeView.setVisibility(View.GONE);
        analysisReportView.setVisibility(View.GONE);
        appLinkLayout.setVisibility(View.VISIBLE);
        myAssetsLayout.setVisibility(View.GONE);
        myHealthLayout.setVisibility(View.GONE);
        settingSideBarLayout.setVisibility(View.GONE);
        promotionLayout.setVisibility(View.GONE);
        currentPackageLayout.setVisibility(View.GONE);
        allPackageLayout.setVisibility(View.GONE);
        titleText.setText(getResources().getString(R.string.home));
        profileText.setText(getResources().getString(R.string.user_profile));
    }

    /**
     * Opens the ZXing scanner activity with a custom prompt and rotation allowed; the scanned text
     * comes back later through onActivityResult.
     */
    public void startQrScan() {
        IntentIntegrator scanIntegrator = new IntentIntegrator(this);
        scanIntegrator.setPrompt(getResources().getString(R.string.scan_qr_code));
        scanIntegrator.setOrientationLocked(false);
        scanIntegrator.initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String scanContent;
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanningResult != null) {
            if (scanningResult.getContents() != null) {
                scanContent = scanningResult.getContents();
                // a numeric code is a merchant id
                if (isNumeric(scanContent)) {
                    Intent intent = new Intent(this, ActAfterScanMerchantQrCode.class).putExtra("merchant_id", scanContent).putExtra("come_from", "Scan_screen");
                    startActivity(intent);
                } else if (scanContent.contains("https://play.google.com/store")) {
                    requestData(1);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.invalid_qr_code), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Follows Integer.parseInt: an optional sign followed by decimal digits that fit in an int.
     * "-5" counts as numeric, while "", "12a" and "99999999999" (too large for an int) return
     * false.
     */
    public boolean isNumeric(String text) {
        try {
            Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            try {
                showConfirmDialog(getResources().getString(R.string.exit_confirm), 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.act_user_home);
        context = this;
        presenter = new ApiClient(this, this);
        bindViews();
        setupToolbar(getResString(R.string.app_name), true);
        // Set after setupToolbar so this icon replaces the one the drawer toggle put on the
        // toolbar.
        toolbar.setNavigationIcon(R.drawable.menu_ic_black);
        setClickListeners();

    }

    @Override
    public void setupToolbar(String title, boolean showHome) {
        Toolbar defaultToolbar = (Toolbar) findViewById(R.id.toolbar_default);
        setSupportActionBar(defaultToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(showHome);
        getSupportActionBar().setDisplayShowHomeEnabled(showHome);
        getSupportActionBar().setTitle(title);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, defaultToolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        userPrefs = new SessionParams(this);
        String userId = userPrefs.userId;
        String userEmail = userPrefs.email;
        String userNm = userPrefs.firstName;
        String allData = userPrefs.allData;
        profileResponse = new Gson().fromJson(allData, UserProfile.class);
        Log.e("udate profile", "allData= " + allData);
        userPrefs.setFirstSave(this, "No");
        userPrefs.getPassword(this);
        Log.e("user home_screen", "devuser user id " + userId + " userEmail= " + userEmail + " userNm= " + userNm + " user_pic= " + userPrefs.picture);
        populateUserInfo();
    }

    /**
     * Sends every tile and drawer entry to onClick. It needs bindViews to have run first, because
     * each field here must already hold its view.
     */
    public void setClickListeners() {
        visitsAndDataLayout.setOnClickListener(this);
        myAssetsLayout.setOnClickListener(this);
        myHealthLayout.setOnClickListener(this);
        settingSideBarLayout.setOnClickListener(this);
        appLinkLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        homeLayout.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
        analysisReportLayout.setOnClickListener(this);
        contactUsLayout.setOnClickListener(this);
        readQrCodeLayout.setOnClickListener(this);
        cartTopLayout.setOnClickListener(this);
        cartTopLayout.setOnClickListener(this);
        showQrCodeLayout.setOnClickListener(this);
        changePassLayout.setOnClickListener(this);
        orderHistoryLayout.setOnClickListener(this);
        profileLayout.setOnClickListener(this);
        sideProfileLayout.setOnClickListener(this);
        scanHomeLayout.setOnClickListener(this);
        recentVisitHomeLayout.setOnClickListener(this);
        personalHomeLayout.setOnClickListener(this);
        educationHomeLayout.setOnClickListener(this);
        immunizationHomeLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.rl_change_pass:
                drawerLayout.closeDrawer(GravityCompat.START);
                intent = new Intent(context, ActChangePassword.class);
                startActivity(intent);
                break;
            case R.id.rl_home:
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            case R.id.rl_analysis_report:
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            case R.id.rl_read_qr_code:
                // The scanner opens only when the last profile-status response was "1"; otherwise
                // the drawer stays open and a toast asks the user to complete the profile.
                if(profileCompleteStatus.equals("1")) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                    startQrScan();
                }else {
                    Toast.makeText(context, getString(R.string.please_complete_profile_user), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rl_contact_us:
                drawerLayout.closeDrawer(GravityCompat.START);
                intent = new Intent(context, ActContactUs.class);
                startActivity(intent);
                break;
            case R.id.rl_app_link:
                drawerLayout.closeDrawer(GravityCompat.START);
                intent = new Intent(context, ActShareApplink.class);
                startActivity(intent);
                break;
            // The drawer header's profile entry opens the profile editor without closing the
            // drawer, unlike the drawer's profile row below.
            case R.id.rl_side_profile:
                intent = new Intent(context, ActUpdateUserProfile.class);
                startActivity(intent);
                break;
            case R.id.rl_profile:
                drawerLayout.closeDrawer(GravityCompat.START);
                intent = new Intent(context, ActUpdateUserProfile.class);
                startActivity(intent);
                break;
            case R.id.rl_logout:
                drawerLayout.closeDrawer(GravityCompat.START);
                // Type 1 makes the dialog clear the stored preferences and go to the welcome
                // screen when Yes is pressed.
                showConfirmDialog(getResources().getString(R.string.logi_out_confirm), 1);
                break;
            case R.id.rl_setting_side_bar:
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            case R.id.rl_about:
                drawerLayout.closeDrawer(GravityCompat.START);
                startActivity(new Intent(context, ActAboutus.class));
                break;
            case R.id.ly_recent_visit_home:
                intent = new Intent(context, ActRecentScanUserList.class);
                startActivity(intent);
                break;
            case R.id.ly_scan_home:
                // Uses the same profile-status gate as the drawer's read-QR entry, so both ways to
                // start scanning behave alike.
                if(profileCompleteStatus.equals("1")) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                    startQrScan();
                }else {
                    Toast.makeText(context, getString(R.string.please_complete_profile_user), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ly_personal_home:
                drawerLayout.closeDrawer(GravityCompat.START);
                intent = new Intent(context, ActUpdateUserProfile.class);
                startActivity(intent);
                break;
            case R.id.ly_visits_and_data:
                drawerLayout.closeDrawer(GravityCompat.START);
                intent = new Intent(context, ActVisitHistory.class);
                startActivity(intent);
                break;
            // Education and immunization fall through to one shared coming-soon toast and open no
            // screen.
            case R.id.ly_education_home:
            case R.id.ly_immunization_home:
                Toast.makeText(context, getResources().getString(R.string.coming_soon), Toast.LENGTH_SHORT).show();
                break;

        }
    }

    @Override
    public void onSuccess(String result, String tag, String userStatus) {
        switch (tag) {
            case "scan_appLink": {
                if (!TextUtils.isEmpty(result)) {
                    // If no installed app can view the returned URI, the ActivityNotFoundException
                    // branch opens the Play Store web page for this app's own package name
                    // instead.
                    String appPackageName = getPackageName(); // package name of the app
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(result)));
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                }
                break;
            }
            // Matches the tag used by requestData(2); the userStatus stored here is what the scan
            // entries in onClick compare with "1".
            case "2": {
                profileCompleteStatus = userStatus;
            }
        }

    }

    @Override
    public void onError(String msg) {

    }

    @Override
    public void onSuccess(String msg) {
    }

    /**
     * Type 1 is logout and type 2 is exit; both get a title, a Cancel button and a Yes button.
     * Type 3 sets no title and only relabels the first button Ok. Any exception while building the
     * dialog is logged and the screen goes on without it.
     */
    public void showConfirmDialog(String msg, final int type) {
        try {
            if (dialog != null) {
                dialog.cancel();
            }
            dialog = new Dialog(ActUserHome.this, R.style.MyDialogTheme1);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.logout_app);
            dialog.setCanceledOnTouchOutside(false);
            TextView titleText = (TextView) dialog
                    .findViewById(R.id.tv_title);
            TextView messageText = (TextView) dialog
                    .findViewById(R.id.exittext);
            messageText.setText(msg);
            Button no = (Button) dialog.findViewById(R.id.No);
            Button yes = (Button) dialog.findViewById(R.id.yes);
            Button divideButton = (Button) dialog.findViewById(R.id.divide_button);
            dialog.show();
            String logoutTitle, exitTitle;
            if (type == 1) {
                logoutTitle = getResources().getString(R.string.logi_out);
                titleText.setText(logoutTitle);
            } else if (type == 2) {
                exitTitle = getResources().getString(R.string.exit);
                titleText.setText(exitTitle);
            }
            if (type == 3) {
                no.setText("Ok");
            } else {
                no.setText("Cancel");
                divideButton.setVisibility(View.VISIBLE);
                yes.setVisibility(View.VISIBLE);
            }
            // For logout, commit writes the cleared "BELSHARE_LOCAL" preferences synchronously, so
            // the session is empty before the welcome screen starts. This activity then finishes
            // so the user cannot go back to it.
            yes.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (type == 1) {
                            SharedPreferences prefs = ActUserHome.this.getSharedPreferences("BELSHARE_LOCAL", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.clear();
                            editor.commit();
                            Intent welcomeIntent = new Intent(ActUserHome.this, ActwelcomeNew.class);
                            welcomeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            welcomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(welcomeIntent);
                            finish();
                        } else if (type == 2) {
                            finish();
                        }
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Cancel only dismisses the dialog and leaves the session and the activity untouched.
            no.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.cancel();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
