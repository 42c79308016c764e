/*
 * Shows QR code images built from the profile JSON stored in the session, and lets the user save
 * them. onCreate sets the layout and toolbar, then initViews reads the session's user type and
 * JSON and loads the images that user type needs with Glide. The click handlers then use that
 * state: the top bar downloads the image at qrUrl through DownloadManager, and the download button
 * saves the QR layout as one picture. initViews must run before setClickListeners, because the
 * listeners are set on views that initViews finds.
 */
package com.peldedor.belshare.Authorization;

import android.app.DownloadManager;
import android.content.Context;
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

import app.util.BaseActivity;
import app.util.AppUtils;
import app.model.Company;
import app.model.SessionParams;
import app.model.UserProfile;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

import com.peldedor.belshare.R;

public class ActShareApplink extends BaseActivity implements View.OnClickListener {

    TextView titleView,shareQrText;
    Toolbar toolbar;
    RelativeLayout cartTopLayout;
    ImageView myQrImage,cartImage;
    ImageView applinkQrImage,applinkQrIosImage;
    Button downloadButton;
    SessionParams session;
    Company shareQrData;
    UserProfile appLinkData;
    LinearLayout qrCodeLayout;

    /**
     * qrUrl is filled only for user type "1" when a QR code is present, so in every other case it
     * stays empty and the top-bar download shows the not-found message instead.
     */
    String qrUrl ="",appLinkUrl ="",iosUrl="";
    private void setClickListeners() {
        downloadButton.setOnClickListener(this);
        cartTopLayout.setOnClickListener(this);
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_default);
        titleView = (TextView) findViewById(R.id.tv_title);
        cartTopLayout = (RelativeLayout) findViewById(R.id.rl_cart_top);
        shareQrText = (TextView) findViewById(R.id.tv_share_qrcode);
        qrCodeLayout = (LinearLayout) findViewById(R.id.ly_my_qr_code_view_png);
        applinkQrImage = (ImageView)findViewById(R.id.iv_applink_qr_code);
        applinkQrIosImage = (ImageView)findViewById(R.id.iv_applink_qr_code_ios);
        myQrImage = (ImageView) findViewById(R.id.iv_my_qr_code);
        cartImage = (ImageView) findViewById(R.id.iv_cart);
        downloadButton = (Button) findViewById(R.id.bt_applink_qr_download);
        titleView.setText(getResources().getString(R.string.app_download));
        cartTopLayout.setVisibility(View.GONE);
        shareQrText.setVisibility(View.GONE);
        // Hidden by default; only the user type "1" branch below makes it visible again, after
        // loading an image into it.
        myQrImage.setVisibility(View.GONE);
        session = new SessionParams(this); //Intialize sharedpreference
        String allData = session.allData;
        // The user type chooses which model the JSON in session.allData is parsed into; any other
        // value leaves all three URLs empty and loads no images.
        switch (session.userType){
            case "1": //User type 1: show own qr code
                shareQrData = new Gson().fromJson(allData, Company.class);
                // The presence check reads the QR code field, but the image loaded is the separate
                // QR path field.
                if(!TextUtils.isEmpty(shareQrData.getQrCode())){
                    qrUrl = shareQrData.getQrPath();  //Get the qr code image
                    Glide.with(this).load(qrUrl).apply(new RequestOptions().placeholder(R.drawable.scanner_icon)).into(myQrImage);
                    myQrImage.setVisibility(View.VISIBLE);
                }
                appLinkUrl = shareQrData.getAndroidQr();
                cartImage.setImageResource(R.drawable.top_download_icon);
                break;
            case "2": //User type 2: show app link qr codes
                appLinkData = new Gson().fromJson(allData, UserProfile.class);
                appLinkUrl  =  appLinkData.getAndroidQr();
                iosUrl =    appLinkData.getIosQr(); //Get the appilink
                // Glide shows scanner_icon until each remote image has loaded, so the Android and
                // iOS link images each show that icon until their own load finishes.
                Glide.with(this).load(appLinkUrl).apply(new RequestOptions().placeholder(R.drawable.scanner_icon)).into(applinkQrImage);
                Glide.with(this).load(iosUrl).apply(new RequestOptions().placeholder(R.drawable.scanner_icon)).into(applinkQrIosImage);
                break;

            default:
                break;
        }
    }

    //Perform the onclick opertion on buuton
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_cart_top:
                if(TextUtils.isEmpty(qrUrl)){
                    Toast.makeText(this, getResources().getString(R.string.not_found_qrcode), Toast.LENGTH_SHORT).show();
                    return;
                }
                // qrUrl is known to be non-empty here, so a download request is always built from
                // it.
                Uri uri = Uri.parse(qrUrl); //Parse Qr code image
                DownloadManager.Request request = new DownloadManager.Request(uri);
                // The download goes to the public Downloads folder as my_qrcode.png, and the
                // system shows a notification once it completes.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "my_qrcode.png"); //Set picture name
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED); //Set Notification is visible
                DownloadManager downloadManager= (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                // enqueue only queues the download; the system download service fetches the file
                // in the background, so this click returns at once.
                downloadManager.enqueue(request); //EnQue the request
                break;

            case R.id.bt_applink_qr_download:
                if( qrCodeLayout != null) {
                    Log.e("home_view", "lyMyQrcodeView= " + qrCodeLayout);
                    // The whole layout is saved, so everything drawn inside it is written together
                    // as one image.
                    AppUtils.saveViewAsImage(ActShareApplink.this, qrCodeLayout); //Save layout to gallery
                }else {
                    Toast.makeText(ActShareApplink.this, getResources().getString(R.string.not_found_qrcode), Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
    }

    //OnCreate method of the class
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); //Set soft iinput mode always hidden
        // The layout must contain every view id that initViews looks up, or those lookups return
        // null and the later setText and setVisibility calls fail.
        setContentView(R.layout.act_generate_qr_code); //Set layoutview
        setupToolbar(getResources().getString(R.string.app_download),true);
        // Must run after setContentView, since it looks up views in that layout, and before
        // setClickListeners, which uses the views it finds.
        initViews(); //Perform for initialize all views
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left_white_24dp); //Set the navigation icon
        setClickListeners();
    }
}
