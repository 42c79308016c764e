/*
 * Shows the merchant's own QR code and two app-link QR images, one for Android and one for iOS.
 * All of them come from the Company profile parsed from the session's stored JSON, and Glide loads
 * each URL with a scanner placeholder. The top-bar action queues a DownloadManager download of the
 * merchant QR into Downloads, and the download button saves the qrCodeLayout view as an image.
 * ApiClient callbacks land here: onSuccess writes settingId into the profile's spare field and
 * saves the re-serialized profile back into the session. onExtraList keeps the most recent
 * "MyExtraList" result.
 */
package com.peldedor.belshare.Authorization;

import android.app.DownloadManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.model.Company;
import app.model.OtherInfo;
import app.model.Promotion;
import app.model.ScanStat;
import app.model.SessionParams;
import app.network.ApiClient;
import app.network.MerchantApi;
import app.util.AppUtils;
import app.util.BaseActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

import com.peldedor.belshare.R;

import java.util.ArrayList;

public class ActMyQrCode extends BaseActivity implements View.OnClickListener, ApiClient.ApiCallback, MerchantApi.MerchantCallback {

    Toolbar toolbar;
    TextView titleView;
    Company merchantProfile;
    SessionParams userSession;
    RelativeLayout rlCartTop;
    ImageView cartIcon,qrImage,appLinkQrImage,iosQrImage;
    Button downloadButton;
    TextView shareText;
    /**
     * Stays empty until showQrCode finds a non-empty qrCode; onClick treats an empty value as no
     * QR available to download.
     */
    String qrUrl = "";
    /**
     * Sent by updateMoreInfo and, on success, written into the profile's spare field.
     */
    String settingId = "0";
    LinearLayout qrCodeLayout;
    private ApiClient qrPresenter;

    String androidLinkUrl = "";
    String iosLinkUrl = "";
    /**
     * Replaced wholesale by the list from a "MyExtraList" callback.
     */
    private ArrayList<OtherInfo> extraList =new ArrayList<>();
    private void setupListeners()
    {
        rlCartTop.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
    }
    private void bindViews()
    {
        userSession = new SessionParams(this);
        String allData = userSession.allData;
        // merchantProfile is built from the session's allData string. showQrCode and onSuccess read
        // it, so this must happen first.
        merchantProfile = new Gson().fromJson(allData, Company.class);
        toolbar = findViewById(R.id.toolbar_default);
        titleView = findViewById(R.id.tv_title);
        rlCartTop = findViewById(R.id.rl_cart_top);
        qrImage=(ImageView)findViewById(R.id.iv_my_qr_code);
        cartIcon=(ImageView)findViewById(R.id.iv_cart);
        appLinkQrImage=(ImageView)findViewById(R.id.iv_applink_qr_code);
        iosQrImage=(ImageView)findViewById(R.id.iv_applink_qr_code_ios);
        shareText=(TextView)findViewById(R.id.tv_share_qrcode);
        downloadButton=(Button)findViewById(R.id.bt_applink_qr_download);

        qrCodeLayout= (LinearLayout)findViewById(R.id.ly_my_qr_code_view_png);
        titleView.setText(getResources().getString(R.string.share_profile_data));
        rlCartTop.setVisibility(View.GONE);
        cartIcon.setImageResource(R.drawable.top_download_icon);

        showQrCode();
    }

    @Override
    public void onSuccess(String message) {

    }

    @Override
    public void onSuccess(String msg, String eventName, String event) {
        Toast.makeText(this, getResources().getString(R.string.merchant_more_setting), Toast.LENGTH_SHORT).show();
        // Storing the setting id in the profile and saving the whole profile JSON means the next
        // read of allData, as in bindViews, sees the new value.
        merchantProfile.setSpare(settingId);
        String merchantProfileJson = new Gson().toJson(merchantProfile, Company.class);
        userSession.setAllData(this, merchantProfileJson);
    }

    @Override
    public void onExtraList(String eventName, ArrayList<OtherInfo> otherInfoList, ArrayList<Promotion> promotionList,ArrayList<ScanStat> scanStats) {
        // Logs the list size, or 0 when the list is null.
        Log.e("ExtraInforesponse= ", "" + (otherInfoList == null ? 0 : otherInfoList.size()));
        switch (eventName) {
            case "MyExtraList":
                // A null list leaves the previous entries in place.
                if (otherInfoList != null) {
                    extraList.clear();
                    // The field now points to the callback's list itself; the clear() above
                    // empties the old list object before it is dropped.
                    extraList = otherInfoList;
                }
                break;
            case "allExtraList":
                // "allExtraList" events, like any other name, change nothing here.
                break;
        }
    }

    @Override
    public void onError(String msg) {

    }

    public void updateMoreInfo(int methodNo) {

        // Only methodNo 1 sends a request, carrying the session user id and settingId; other
        // values send nothing. When offline, a toast is shown and no request is made.
        if (AppUtils.isNetworkAvailable(this)) {
            switch (methodNo) {
                case 1:
                    qrPresenter.updateMoreInfo(userSession.userId, settingId);
                    break;
            }
        }
        else
        {
            Toast.makeText(this,  getResources().getString(R.string.net_connection), Toast.LENGTH_SHORT).show();
        }
    }

    public void showQrCode()
    {


        // The share caption is built from a fixed string, a space and the merchant's company name.
        shareText.setText(getResources().getString(R.string.app_download_3) +" "+ merchantProfile.getCompanyName());

        String qrCode = merchantProfile.getQrCode();
        androidLinkUrl = merchantProfile.getAndroidQr();
        iosLinkUrl = merchantProfile.getIosQr();

        // qrCode only decides whether to load the merchant QR; the image actually loaded, and
        // later downloaded, is the URL from getQrPath.
        if (!TextUtils.isEmpty(qrCode))
        {
            qrUrl = merchantProfile.getQrPath();
            Glide.with(this).load(qrUrl).apply(new RequestOptions().placeholder(R.drawable.scanner_icon)).into(qrImage);
        }
        // Both app-link images are requested whether or not their URLs are set, so the placeholder
        // may be what stays visible.
        Glide.with(this).load(androidLinkUrl).apply(new RequestOptions().placeholder(R.drawable.scanner_icon)).into(appLinkQrImage);
        Glide.with(this).load(iosLinkUrl).apply(new RequestOptions().placeholder(R.drawable.scanner_icon)).into(iosQrImage);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_cart_top:
                // An empty qrUrl falls through to the not-found toast at the end of this method.
                if (!TextUtils.isEmpty(qrUrl))
                {
                    Uri uri = Uri.parse(qrUrl);
                    DownloadManager.Request request = new DownloadManager.Request(uri);

                    // Saves under a fixed file name in the public Downloads folder and shows a
                    // system notification when the download finishes.
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "my_qrcode.png");
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                    DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    downloadManager.enqueue(request);
                    // Returning here skips the not-found toast, which only the two break paths
                    // reach.
                    return;
                }
                break;
            case R.id.bt_applink_qr_download:
                if(qrCodeLayout != null)
                {
                    Log.e("home_view","lyMyQrcodeView= "+ qrCodeLayout);
                    // Saves the rendered layout, which holds the QR images, rather than fetching
                    // any single URL.
                    AppUtils.saveViewAsImage(this,qrCodeLayout);
                    return;
                }
                break;
            // Clicks on any other view return without a toast.
            default:
                return;
        }
        Toast.makeText(this, getResources().getString(R.string.not_found_qrcode), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.act_generate_qr_code);
        setupToolbar("", true);
        bindViews();

        // qrPresenter is created only after bindViews, so nothing in bindViews may use it.
        // updateMoreInfo needs it and therefore runs after.
        qrPresenter = new ApiClient(this, this);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left_white_24dp);
        setupListeners();
        updateMoreInfo(2);

    }
}
