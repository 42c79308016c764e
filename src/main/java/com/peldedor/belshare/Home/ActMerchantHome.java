/*
 * Shows the home screen for a signed-in merchant. On every resume it reads the merchant record
 * back from the session as JSON and fills the drawer header and QR images. It then decides which
 * network requests fetchData sends, depending on whether the merchant already has a QR code.
 * Results come back through listener callbacks: onDataLoaded fills the package list and up to five
 * recent visitors, and onSuccess sets the notification badge or confirms an email subscription.
 * Every tap on a registered view goes through the one id switch in onClick, and showConfirmDialog
 * handles logout and exit confirmation.
 */
package com.peldedor.belshare.Home;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.purchase.AllPackagesAdapter;
import app.purchase.VisitHistoryAdapter;
import app.model.Company;
import app.model.PackageInfo;
import app.model.PurchaseRecord;
import app.model.SessionParams;
import app.model.UserProfile;
import app.network.ApiClient;
import app.network.PackageListApi;
import app.util.AppUtils;
import app.util.BaseActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

import com.peldedor.belshare.R;
import com.peldedor.belshare.Authorization.ActAboutus;
import com.peldedor.belshare.Authorization.ActAllPackagesNew;
import com.peldedor.belshare.Authorization.ActAllPromotion;
import com.peldedor.belshare.Authorization.ActAnalyticsReport;
import com.peldedor.belshare.Authorization.ActChangePassword;
import com.peldedor.belshare.Authorization.ActContactUs;
import com.peldedor.belshare.Authorization.ActMerchantUpdateProfileTab;
import com.peldedor.belshare.Authorization.ActMyQrCode;
import com.peldedor.belshare.Authorization.ActPackageDetailsNew;
import com.peldedor.belshare.Authorization.ActPurchaseHistory;
import com.peldedor.belshare.Authorization.ActPurchasePackageDetails;
import com.peldedor.belshare.Authorization.ActSetting;
import com.peldedor.belshare.Authorization.ActShareApplink;
import com.peldedor.belshare.Authorization.ActVisitHistory;
import com.peldedor.belshare.Authorization.ActVisitedUserDetails;
import com.peldedor.belshare.Authorization.ActwelcomeNew;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/*
*
* This class will appear when the user will login as the merchant*/
@SuppressLint("NewApi")
public class ActMerchantHome extends BaseActivity implements View.OnClickListener, AllPackagesAdapter.PackageClickListener, PackageListApi.PackageListener, ApiClient.ApiCallback, VisitHistoryAdapter.VisitListener {

    TextView userNameTypeText ;
    /**
     * Rebuilt in onResume each time the screen returns; refreshViews and fetchData read userId and
     * userType from it.
     */
    SessionParams session;
    /**
     * Drawer rows and home tiles; setClickListeners points each of these at this activity, so taps
     * are resolved by id in onClick.
     */
    RelativeLayout downloadLayout, logoutLayout, showQrCodeLayout,
            changePassLayout,
            orderHistoryLayout, allPackageLayout, aboutLayout,profileLayout,
            contactUsLayout, appLinkLayout, readQrCodeLayout,settingLayout,
            homeLayout, analysisReportLayout,
            promotionLayout, currentPackageRelative,cartTopLayout,sideProfileLayout;
    TextView titleText, sideTitleText,shareQrText;
    TextView cartCountText,profileText;
    private AllPackagesAdapter packageAdapter;
    private RecyclerView packageRecycler,visitHistoryRecycler;
    Toolbar toolbar;
    LinearLayout myQrCodeView;
    ImageView myQrCodeImage, appLinkQrImage,logoImage,appLinkIosQrImage;
    LinearLayout   myQrCodePngLayout,visitsLayout, myHealthLayout, myAssetsLayout,
                    currentPackageLayout,  notPurchaseLayout; // currentPackageLayout--navigation drawer .

    CircleImageView profileImage ;
    Context context;
    Button downloadQrButton;
    DrawerLayout drawerLayout;
     View readQrCodeDivider, orderHistoryDivider;
    private VisitHistoryAdapter visitAdapter;
    /**
     * Parsed from session.allData in onResume and read by refreshViews, fetchData and onClick; it
     * holds no value before the first onResume.
     */
    Company  userData;
     TextView loadMoreText ;
     EditText emailEditText ;
    private ApiClient apiHelper;
    /**
     * Replaced by the list that onDataLoaded receives, so the current adapter and onPurchaseAction
     * always index the same list object.
     */
    private ArrayList<PackageInfo> packageList = new ArrayList<>();
    /**
     * Package and visit-history requests go through this object, and their results come back to
     * this activity through onDataLoaded or onError.
     */
    PackageListApi presenter ;
    /**
     * Copied from userData in refreshViews; each URL stays an empty string until the first resume,
     * and the download case in onClick checks qrCodeUrl for emptiness.
     */
    String qrCodeUrl ="", appLinkUrl ="", iosQrCodeUrl ="";
    /**
     * Holds the one confirm dialog on screen; showConfirmDialog cancels any earlier dialog before
     * it builds a new one, and both buttons close whatever this field holds.
     */
    Dialog dialog =null;

    /**
     * Returns true for every item, so each context menu selection counts as handled and no other
     * handler runs.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return  true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed when the screen opens, even though the layout contains
        // the subscription email field.
        this.getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.act_merchant_home);

        // The activity is passed twice to each helper: once as its Context and once as the
        // listener that receives its callbacks.
        presenter = new PackageListApi(this, this);
        apiHelper = new ApiClient(this, this);

        context = this;
        bindViews();
        // setupToolbar also sets drawerLayout, which every closeDrawer call in onClick depends on.
        setupToolbar(getResString(R.string.app_name), true);
        // Set after setupToolbar so this drawable replaces the icon that the drawer toggle
        // installs during syncState.
        toolbar.setNavigationIcon(R.drawable.menu_ic_black);
        setClickListeners();
    }

    /*data refresh keep in onResume method*/

    @Override
    protected void onResume() {
        // Doing the session read here rather than in onCreate means changes saved while another
        // screen was on top appear when the user comes back.
        super.onResume();
        session = new SessionParams(this);

        String userId = session.userId;
        String userEmail = session.email;
        String userNm = session.firstName;
        session.setFirstSave(this, "No");
        String allData = session.allData ;
        // The whole merchant record lives in the session as one JSON string, and Gson maps it onto
        // Company again on each resume.
        userData = new Gson().fromJson(allData, Company.class);

        Log.e("merchant all data", "allData= "+ allData);
        Log.e("merchant home_screen", "robin user id "+ userId+ " userEmail= "+ userEmail+ " userNm= "+ userNm+
                " getCountry_id= "+ userData.getCountry());
        // refreshViews also starts network requests, so every resume fetches the package list or
        // the visit history and notification count again.
        refreshViews();
    }

    /**
     * Builds a fresh adapter over the shared visitedUsers list each time visit data arrives.
     */
    public void setupVisitList() {
        visitAdapter = new VisitHistoryAdapter(visitedUsers, this, this);
        visitHistoryRecycler.setAdapter(visitAdapter);
    }
    /**
     * Holds at most five visitors, copied in onDataLoaded; onAction reads from it by adapter
     * position.
     */
    private ArrayList<UserProfile> visitedUsers = new ArrayList<>();


    /**
     * Looks up every view once, gives the visit recycler its vertical layout manager, and sets
     * which home and drawer items start visible.
     */
    public void bindViews() {
        profileImage= (CircleImageView) findViewById(R.id.profile_image);
        emailEditText = (EditText) findViewById(R.id.et_subscribe_email);
        cartTopLayout   = (RelativeLayout) findViewById(R.id.rl_cart_top);
        toolbar = (Toolbar) findViewById(R.id.toolbar_default);
        loadMoreText = (TextView)findViewById(R.id.tv_load_more);

        titleText = (TextView) findViewById(R.id.tv_title);
        sideTitleText = (TextView) findViewById(R.id.tv_side_title);
        appLinkIosQrImage = (ImageView) findViewById(R.id.iv_applink_qr_code_ios);
        logoutLayout = (RelativeLayout)findViewById(R.id.rl_logout);
        aboutLayout = (RelativeLayout) findViewById(R.id.rl_about);
        homeLayout = (RelativeLayout) findViewById(R.id.rl_home);

        showQrCodeLayout = (RelativeLayout) findViewById(R.id.rl_show_qr_code);
        changePassLayout = (RelativeLayout) findViewById(R.id.rl_change_pass);
        orderHistoryLayout = (RelativeLayout) findViewById(R.id.rl_order_history);
        profileLayout = (RelativeLayout) findViewById(R.id.rl_profile);
        sideProfileLayout = (RelativeLayout) findViewById(R.id.rl_side_profile);
        appLinkLayout = (RelativeLayout) findViewById(R.id.rl_app_link);
        analysisReportLayout = (RelativeLayout) findViewById(R.id.rl_analysis_report);
        contactUsLayout= (RelativeLayout) findViewById(R.id.rl_contact_us);
        readQrCodeLayout= (RelativeLayout) findViewById(R.id.rl_read_qr_code);
        readQrCodeDivider = (View)findViewById(R.id.vw_read_qr_code);
        orderHistoryDivider = (View)findViewById(R.id.vw_order_history);
        settingLayout = (RelativeLayout) findViewById(R.id.rl_setting_side_bar);
        promotionLayout = (RelativeLayout)findViewById(R.id.rl_promotion);
        myHealthLayout = (LinearLayout)findViewById(R.id.ly_my_health);
        myAssetsLayout = (LinearLayout)findViewById(R.id.ly_my_assets);

        visitsLayout = (LinearLayout)findViewById(R.id.ly_visits_and_data);
        currentPackageLayout = (LinearLayout)findViewById(R.id.ly_current_package_info);
        currentPackageRelative = (RelativeLayout)findViewById(R.id.rl_current_package_info);

        LinearLayout allPackageLayoutDefault = (LinearLayout) findViewById(R.id.ly_all_package);
        allPackageLayout = (RelativeLayout)findViewById(R.id.rl_all_package);
        downloadLayout = (RelativeLayout)findViewById(R.id.rl_download);
        notPurchaseLayout = (LinearLayout)findViewById(R.id.ly_not_purchase_package);
        myQrCodeView = (LinearLayout)findViewById(R.id.ly_my_qr_code_view);
        myQrCodeImage = (ImageView)findViewById(R.id.iv_my_qr_code);
        appLinkQrImage = (ImageView)findViewById(R.id.iv_applink_qr_code);
        logoImage = (ImageView)findViewById(R.id.image_logo);
        userNameTypeText = (TextView) findViewById(R.id.tv_side_bar_user_nm_type);
        cartCountText = (TextView)findViewById(R.id.tv_cart_count);
        packageRecycler = (RecyclerView)findViewById(R.id.cv_package);
        profileText = (TextView)findViewById(R.id.tv_profile);
        shareQrText = (TextView) findViewById(R.id.tv_share_qrcode);
        downloadQrButton = (Button)findViewById(R.id.bt_applink_qr_download);
        myQrCodePngLayout = (LinearLayout) findViewById(R.id.ly_my_qr_code_view_png);
        visitHistoryRecycler = (RecyclerView)findViewById(R.id.cv_visit_history);
        // Only the visit list gets its layout manager here; the package recycler gets its manager
        // in setupPackageList each time packages arrive.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        visitHistoryRecycler.setLayoutManager(layoutManager);


        // The read-QR row and its divider are hidden on this screen, while the order history row,
        // its divider and the cart count badge are shown.
        readQrCodeLayout.setVisibility(View.GONE);
        readQrCodeDivider.setVisibility(View.GONE);

        orderHistoryDivider.setVisibility(View.VISIBLE);
        orderHistoryLayout.setVisibility(View.VISIBLE);
        cartCountText.setVisibility(View.VISIBLE);
        downloadLayout.setVisibility(View.GONE);
        // The drawer's current-package block starts hidden and nothing in this class shows it
        // again.
        currentPackageLayout.setVisibility(View.GONE);
        cartTopLayout.setVisibility(View.VISIBLE);
        titleText.setText(getResources().getString(R.string.home));
        profileText.setText(getResources().getString(R.string.merchant_profile));

    }

    /**
     * Every registration points to this activity, so the id switch in onClick decides what each
     * tap does.
     */
    public void setClickListeners() {
        downloadLayout.setOnClickListener(this);
        allPackageLayout.setOnClickListener(this);
        currentPackageRelative.setOnClickListener(this);
        currentPackageLayout.setOnClickListener(this);
        promotionLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        visitsLayout.setOnClickListener(this);
        myAssetsLayout.setOnClickListener(this);
        myHealthLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        homeLayout.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
        analysisReportLayout.setOnClickListener(this);
        appLinkLayout.setOnClickListener(this);
        contactUsLayout.setOnClickListener(this);
        readQrCodeLayout.setOnClickListener(this);
        cartTopLayout.setOnClickListener(this);
        loadMoreText.setOnClickListener(this);
        showQrCodeLayout.setOnClickListener(this);
        changePassLayout.setOnClickListener(this);
        orderHistoryLayout.setOnClickListener(this);
        profileLayout.setOnClickListener(this);
        sideProfileLayout.setOnClickListener(this);
        downloadQrButton.setOnClickListener(this);
    }

    /**
     * Rebuilds the adapter and layout manager over the current packageList; the load-more link
     * shows only when at least one package is listed, so 0 packages leaves it GONE and 3 packages
     * makes it VISIBLE.
     */
    public void setupPackageList() {
        packageAdapter = new AllPackagesAdapter(packageList, this, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        packageRecycler.setLayoutManager(layoutManager);
        packageRecycler.setAdapter(packageAdapter);
        if (packageList.size()>0){
            loadMoreText.setVisibility(View.VISIBLE);
        }else {
            loadMoreText.setVisibility(View.GONE);
        }
    }

    /**
     * With the drawer open, a back press only closes it; with the drawer closed, a back press asks
     * for confirmation to exit, using status 2.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            try {
                showConfirmDialog(getResources().getString(R.string.exit_confirm), 2);

            } catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Status selects the dialog type: 1 means logout, 2 means exit, and 3 means an information
     * message whose single button reads as a thank-you. For status 3 the title, the Yes button and
     * the divider keep whatever the layout sets.
     */
    public void showConfirmDialog(String message, int status) {
        try {
            String title = "" ;
            String noButtonText="" ;

            // Cancelling the previous dialog first keeps two confirm dialogs from stacking when
            // the user presses back twice.
            if (dialog!= null){
                dialog.cancel();
            }
            dialog = new Dialog(ActMerchantHome.this,R.style.MyDialogTheme1);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.logout_app);
            dialog.setCanceledOnTouchOutside(false);
            TextView dialogTitleText = (TextView)dialog.findViewById(R.id.tv_title);
            TextView exitText = (TextView)dialog.findViewById(R.id.exittext);
            exitText.setText(message);
            Button btnNO = (Button)dialog.findViewById(R.id.No);
            Button btnYes = (Button)dialog.findViewById(R.id.yes);
            Button  divideButton = (Button)dialog.findViewById(R.id.divide_button);
            dialog.show();
            // Only statuses 1 and 2 set a title; any other status leaves the title text from the
            // logout_app layout.
            if (status == 1 ){
                title = getResources().getString(R.string.logi_out);
                dialogTitleText.setText(title);
            }else if (status ==2 ) {
                title = getResources().getString(R.string.exit);
                dialogTitleText.setText(title);
            }
            // For every status except 3, the No button reads Cancel and the Yes button and its
            // divider are made visible.
            if (status == 3 ){
                noButtonText = getResources().getString(R.string.ok_thankyou);

            } else {
                noButtonText = getResources().getString(R.string.cancel);

                divideButton.setVisibility(View.VISIBLE);
                btnYes.setVisibility(View.VISIBLE);

            }
            btnNO.setText(noButtonText);
            // The anonymous listener captures the status parameter, so the same button logs out
            // for status 1 and exits for status 2.
            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (status ==1){
                            // Clearing this preferences file removes all locally stored data, and
                            // commit writes it synchronously, so the welcome screen started next
                            // reads the cleared values.
                            SharedPreferences prefs  =   getSharedPreferences("BELSHARE_LOCAL", MODE_PRIVATE);
                            SharedPreferences.Editor  editor = prefs.edit();
                            editor.clear();
                            editor.commit();
                            Intent intent  = new Intent(ActMerchantHome.this, ActwelcomeNew.class);
                            // The two flags plus finish() keep the back button from returning to
                            // this screen after logout.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            startActivity(intent);
                             finish();

                        }
                        else if (status == 2){
                            // Exit finishes only this activity; the Yes button changes nothing for
                            // other status values.
                            finish();
                        }
                        // The dialog is also dismissed after finish(), so its window is not left
                        // attached to an activity that is closing.
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                    } catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });
            // The No or OK button only cancels the dialog and takes no other action.
            btnNO.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog != null) {
                        dialog.cancel();
                    }
                }
            });

        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Most drawer cases close the drawer first and then start the target screen. The activity
     * stays in the back stack, so onResume refreshes this screen when the user returns.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_logout:
                drawerLayout.closeDrawer(GravityCompat.START);
                showConfirmDialog(getResources().getString(R.string.logi_out_confirm), 1);
                break;

            case R.id.rl_about:
                drawerLayout.closeDrawer(GravityCompat.START);
                startActivity(new Intent(context, ActAboutus.class));
                break;

            case R.id.rl_app_link:
                drawerLayout.closeDrawer(GravityCompat.START);
                Intent applinkIntent = new Intent (context, ActShareApplink.class);
                startActivity(applinkIntent);
                break;

            case R.id.rl_show_qr_code:

                // The QR screen opens only when the merchant record has a QR code; otherwise a
                // toast appears and the drawer stays open.
                if (TextUtils.isEmpty(userData.getQrCode())) {
                    Toast.makeText(context, this.getResources().getString(R.string.first_generate_qr), Toast.LENGTH_SHORT).show();
                } else {
                    drawerLayout.closeDrawer(GravityCompat.START);
                    Intent myQrCodeIntent = new Intent(context, ActMyQrCode.class);
                    startActivity(myQrCodeIntent);
                }
                break;

            case R.id.rl_change_pass:
                drawerLayout.closeDrawer(GravityCompat.START);
                Intent changePasswordIntent = new Intent(context, ActChangePassword.class);
                startActivity(changePasswordIntent);
                break;

            case R.id.rl_order_history:
                drawerLayout.closeDrawer(GravityCompat.START);
                Intent orderHistoryIntent = new Intent(context, ActPurchaseHistory.class);
                startActivity(orderHistoryIntent);
                break;

            case R.id.rl_profile:
            case R.id.rl_side_profile:
                drawerLayout.closeDrawer(GravityCompat.START);
                Intent profileIntent = new Intent(context, ActMerchantUpdateProfileTab.class);
                startActivity(profileIntent);
                break;
            // Android's DownloadManager saves the QR image in the background to the public
            // Downloads folder as my_qrcode.png and shows a notification when it finishes.
            case R.id.rl_download:
                if (TextUtils.isEmpty(qrCodeUrl)) {
                    Toast.makeText(this, getResString(R.string.not_found_qrcode), Toast.LENGTH_SHORT).show();
                } else {
                    Uri qrCodeUri = Uri.parse(qrCodeUrl);
                    DownloadManager.Request request = new DownloadManager.Request(qrCodeUri);
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "my_qrcode.png");
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    downloadManager.enqueue(request);
                }
                break;

            // Renders the myQrCodePngLayout view into an image through AppUtils.saveViewAsImage
            // rather than downloading a file.
            case R.id.bt_applink_qr_download:
                if(myQrCodeView != null ) {
                    Log.e("home_view", "lyMyQrcodeView= " + myQrCodeView);
                    AppUtils.saveViewAsImage(ActMerchantHome.this, myQrCodePngLayout);
                }else {
                    Toast.makeText(ActMerchantHome.this, getResources().getString(R.string.not_found_qrcode), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.bt_applink_qr_share:
                if (TextUtils.isEmpty(appLinkUrl)) {
                    Toast.makeText(this, getResString(R.string.not_found_qrcode), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.tv_load_more:
                drawerLayout.closeDrawer(GravityCompat.START);
                Intent loadMoreIntent = new Intent(context, ActAllPackagesNew.class);
                startActivity(loadMoreIntent);
                break;

            case R.id.rl_analysis_report:
                drawerLayout.closeDrawer(GravityCompat.START);
                Intent reportIntent = new Intent(context, ActAnalyticsReport.class);
                startActivity(reportIntent);
                break;

            case R.id.ly_visits_and_data:
            case R.id.rl_cart_top:
                drawerLayout.closeDrawer(GravityCompat.START);
                Intent cartIntent = new Intent(context, ActVisitHistory.class);
                startActivity(cartIntent);
                break;

            // The My Health and My Assets tiles fall through to the home case, which only closes
            // the drawer.
            case R.id.ly_my_health:
            case R.id.ly_my_assets:

            case R.id.rl_home:
                drawerLayout.closeDrawer(GravityCompat.START);
                break;

            // Opens the purchase details screen with an empty package_jsondata extra and a
            // come_from value of merchant_home.
            case R.id.ly_current_package_info:
            case R.id.rl_current_package_info:

                drawerLayout.closeDrawer(GravityCompat.START);
                Intent currentPackageIntent = new Intent(context, ActPurchasePackageDetails.class);
                currentPackageIntent.putExtra("package_jsondata", "");
                currentPackageIntent.putExtra("come_from", "merchant_home");
                startActivity(currentPackageIntent);

                break;
            case R.id.rl_all_package:
                drawerLayout.closeDrawer(GravityCompat.START);
                Intent allPackageIntent = new Intent(context, ActAllPackagesNew.class);
                startActivity(allPackageIntent);
                break;

            case R.id.rl_contact_us:
                drawerLayout.closeDrawer(GravityCompat.START);
                Intent contactIntent = new Intent(context, ActContactUs.class);
                startActivity(contactIntent);
                break;

            case R.id.rl_setting_side_bar:
                drawerLayout.closeDrawer(GravityCompat.START);
                Intent settingIntent = new Intent(context,  ActSetting.class);
                startActivity(settingIntent);
                break;

            case R.id.rl_promotion:
                drawerLayout.closeDrawer(GravityCompat.START);
                Intent promotionIntent = new Intent(context,  ActAllPromotion.class);
                startActivity(promotionIntent);
                break;
            case R.id.btn_subscribe_home :

                if (TextUtils.isEmpty(emailEditText.getText().toString().trim())) {
                    Toast.makeText(this, getResString(R.string.email), Toast.LENGTH_SHORT).show();
                } else {
                    if (android.util.Patterns.EMAIL_ADDRESS.matcher(emailEditText.getText().toString().trim()).matches()){
                        fetchData(3);
                    }
                    else {
                        Toast.makeText(this, getResString(R.string.email_valid), Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Fills the drawer header and QR images from userData and session, then picks the network
     * requests based on whether the merchant has a QR code.
     */
    private void refreshViews() {
        sideTitleText.setText(userData.getCompanyName());
        // The displayed id is the numeric user id plus 1000, so userId "25" shows as 1025; a
        // non-numeric userId makes Integer.parseInt throw NumberFormatException.
        int displayId  = 1000 + Integer.parseInt(session.userId);
        userNameTypeText.setText(getResources().getString(R.string.merchant_txt)+" "+ getResources().getString(R.string.side_subbar_title)
        + " "+ displayId);
        qrCodeUrl = userData.getQrPath();
        appLinkUrl = userData.getAndroidQr();
        iosQrCodeUrl = userData.getIosQr();
        shareQrText.setText(getResources().getString(R.string.app_download_3) + " "+ userData.getCompanyName());
        // The profile picture loads only when the session has one; until then, or while loading,
        // the side-menu placeholder shows.
        if (!TextUtils.isEmpty(session.picture)) {
            Glide.with(context).load(session.picture).apply(new RequestOptions()
                    .placeholder(R.drawable.side_menu_profile_pic)).into(profileImage);
        }

        // A merchant without a QR code sees the not-purchased panel and the logo, and only the
        // package list is requested through case 1.
        if(TextUtils.isEmpty(userData.getQrCode())){
            notPurchaseLayout.setVisibility(View.VISIBLE);
            myQrCodeView.setVisibility(View.GONE);
            logoImage.setVisibility(View.VISIBLE);
            fetchData(1);
        }else {
            logoImage.setVisibility(View.GONE);
            myQrCodeView.setVisibility(View.VISIBLE);
            notPurchaseLayout.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(qrCodeUrl)) {
                Glide.with(this).load(qrCodeUrl).apply(new RequestOptions().placeholder(R.drawable.scanner_icon)).into(myQrCodeImage);
            }
            // With a QR code present, the visit history and the notification count are requested;
            // both calls return on their own through onDataLoaded and onSuccess, in whatever order
            // the responses arrive.
            fetchData(4);
            fetchData(2);
        }

        // Both app-link QR images are loaded on every refresh, whichever branch ran above.
        Glide.with(this).load(appLinkUrl).apply(new RequestOptions().placeholder(R.drawable.scanner_icon)).into(appLinkQrImage);
        Glide.with(this).load(iosQrCodeUrl).apply(new RequestOptions().placeholder(R.drawable.scanner_icon)).into(appLinkIosQrImage);
    }
    /** Api callback methods */
    @Override
    public void onSuccess(String message, String flag, String  packageCount) {
        // The flag picks the result type: subscribe_email clears the email field and shows the
        // server message. Any other flag treats the message as the notification count and puts it
        // in the cart badge.
        if (flag.equals("subscribe_email")){
            emailEditText.setText("");
            Toast.makeText(context,message, Toast.LENGTH_SHORT).show();
        }else {
            Log.e("noti_count", ""+ message);
            cartCountText.setText(message);
        }

    }

    /**
     * Only updates the load-more link, using the same size rule as setupPackageList.
     */
    @Override
    public void onSuccess(String res) {
        if(packageList.size() > 0 ) {
            loadMoreText.setVisibility(View.VISIBLE);
        }else {
            loadMoreText.setVisibility(View.GONE);
        }
    }

    /**
     * Each non-null list updates its own section, so a visit-history response with a null package
     * list leaves the packages on screen untouched.
     */
    @Override
    public void onDataLoaded(ArrayList<PackageInfo> packages, ArrayList<PurchaseRecord> purchaseRecords,  ArrayList<UserProfile> users, ArrayList<Company>companies) {
        if (packages != null) {
            // Clearing before the reassignment empties the list the old adapter held; packageList
            // then points to the new list, which setupPackageList wraps in a new adapter.
            packageList.clear();
            packageList = packages;
            setupPackageList();
        }

        if (users != null) {
            visitedUsers.clear();
            int total = 0;
            // Caps the home preview at five visitors: 8 users give a total of 5, and 3 users give
            // a total of 3.
            if (users.size()>4){
                total = 5;
            }else {
                total = users.size();
            }
            for (int i = 0;  i< total; i++) {
                // visitedUsers keeps the same list object, which is cleared and refilled;
                // onAction indexes into it.
                visitedUsers.add(i, users.get(i));
            }
            setupVisitList();
        }
    }

    /**
     * Shows the error text and then rechecks the load-more link against whatever packages are
     * already listed.
     */
    @Override
    public void onError(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        if(packageList.size() > 0 ) {
            loadMoreText.setVisibility(View.VISIBLE);
        }else {
            loadMoreText.setVisibility(View.GONE);
        }
    }

    /* fetch user data */

    public void fetchData(int request) {
        // Request codes: 1 loads the packages for the merchant's country, 2 fetches the
        // notification count, 3 subscribes the typed email, and 4 loads this merchant's visit
        // history with two empty filter values. Any other code does nothing. When no network is
        // available, only a toast is shown and nothing is sent.
        if (AppUtils.isNetworkAvailable(this)) {
            switch (request) {
                case 1:
                    presenter.loadPackages(1,userData.getCountry());
                    break;
                case 2:
                    apiHelper.fetchNotificationCount(session.userId);
                    break;

                case 3 :
                    apiHelper.subscribeEmail(session.userId,emailEditText.getText().toString().trim());
                    break;

                case 4 :
                    presenter.loadMerchantVisitHistory(session.userId,session.userType,"","");
                    break;



            }
        } else {
            Toast.makeText(this,getResources().getString(R.string.net_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Status 1 opens the package details screen with the tapped package serialized to JSON. The
     * position indexes packageList, which is the list the current adapter was built on; other
     * status values are ignored.
     */
    @Override
    public void onPurchaseAction(final int position, int status) {

        if (status == 1) {
            Intent detailsIntent = new Intent(context, ActPackageDetailsNew.class);
            detailsIntent.putExtra("package_jsondata", new Gson().toJson(packageList.get(position), PackageInfo.class));
            context.startActivity(detailsIntent);
        }
    }

    /**
     * Overrides the base version so that, besides setting the title and the up button, it also
     * stores drawerLayout and links the drawer to the toolbar through an ActionBarDrawerToggle.
     */
    @Override
    public void setupToolbar(String title, boolean hasBackButton) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_default);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(hasBackButton);
        getSupportActionBar().setDisplayShowHomeEnabled(hasBackButton);
        getSupportActionBar().setTitle(title);
         drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        // setDrawerListener replaces any earlier drawer listener, and syncState then sets the
        // toolbar icon to match whether the drawer is open.
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();
    }


    /**
     * The type argument is ignored; the position indexes visitedUsers, and that user is serialized
     * to JSON under the package_jsondata key for the visitor details screen.
     */
    @Override
    public void onAction(final int position, int type) {

        Intent detailsIntent = new Intent(context, ActVisitedUserDetails.class);
        detailsIntent.putExtra("package_jsondata", new Gson().toJson(visitedUsers.get(position), UserProfile.class));
        context.startActivity(detailsIntent);



    }
}
