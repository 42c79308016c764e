/*
 * Shows a merchant's shareable QR codes and lets the merchant share them. onCreate reads the
 * merchant id and the screen it came from out of the intent, binds the views, and only when it
 * came from "Setting_screen" asks ApiClient for the QR data. ApiClient reports back through the
 * onSuccess/onError callbacks. The JSON reply is parsed twice: with Gson into a Company whose URLs
 * fill the image views, and into SessionParams, which is saved. The download button shares the
 * rendered QR layout, and the top-right layout returns to the merchant home screen.
 */
package com.peldedor.belshare.Authorization;

import android.content.Intent;
import android.os.Bundle;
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

import app.network.ApiClient;
import app.util.AppUtils;
import app.util.BaseActivity;
import app.model.Company;
import app.model.SessionParams;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

import com.peldedor.belshare.Home.ActMerchantHome;
import com.peldedor.belshare.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ActGenerateQrCode extends BaseActivity implements View.OnClickListener, ApiClient.ApiCallback {
    Toolbar toolbar;
    TextView titleView;

    LinearLayout showQrCodeLayout;
    ImageView myQrImage, applinkQrImage, iosQrImage, cartImage;
    RelativeLayout cartTopLayout;
    TextView shareText;
    Button downloadButton;
    LinearLayout qrCodeView;
    /**
     * merchantId and comeFrom are replaced by intent extras on create; qrImageUrl is reset to ""
     * when the stored path is not an image.
     */
    String merchantId = "", comeFrom = "", qrImageUrl = "";
    private ApiClient qrPresenter;
    String applinkQrUrl = "", iosQrUrl = "";
    Company qrData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.act_generate_qr_code);
        setupToolbar("", true);
        // The activity is passed as the callback, so every reply from this client arrives in the
        // onSuccess/onError methods below.
        qrPresenter = new ApiClient(this, this);
        // readIntentExtras also calls initViews, so the view fields are bound before
        // setClickListeners uses them; swapping these two calls would leave downloadButton null.
        readIntentExtras();
        setClickListeners();
    }

    private void setClickListeners() {
        downloadButton.setOnClickListener(this);
        cartTopLayout.setOnClickListener(this);
    }

    private void readIntentExtras() {
        merchantId = getIntent().getStringExtra("merchant_id");
        comeFrom = getIntent().getStringExtra("come_from");
        // initViews runs only after the extras are read, because its switch on comeFrom decides
        // whether to request the QR code.
        initViews();
    }

    private void initViews() {
        new SessionParams(this);
        showQrCodeLayout = findViewById(R.id.ly_show_qr_code);
        toolbar = findViewById(R.id.toolbar_default);
        titleView = findViewById(R.id.tv_title);
        cartTopLayout = findViewById(R.id.rl_cart_top);
        myQrImage = findViewById(R.id.iv_my_qr_code);
        cartImage = findViewById(R.id.iv_cart);
        applinkQrImage = findViewById(R.id.iv_applink_qr_code);
        shareText = findViewById(R.id.tv_share_qrcode);
        iosQrImage = findViewById(R.id.iv_applink_qr_code_ios);
        qrCodeView = findViewById(R.id.ly_my_qr_code_view_png);
        downloadButton = findViewById(R.id.bt_applink_qr_download);

        titleView.setText(getResources().getString(R.string.share_profile_data));
        cartImage.setImageResource(R.drawable.home);

        toolbar.setNavigationIcon(R.drawable.ic_arrow_left_white_24dp);

        Log.e("comeFrom afterscan", "comeFrom= " + comeFrom);
        // The QR layout stays hidden until a reply arrives; onSuccess makes it visible.
        showQrCodeLayout.setVisibility(View.GONE);
        cartTopLayout.setVisibility(View.VISIBLE);
        // Only "Setting_screen" starts a request; "Scan_screen" leaves the QR layout hidden.
        switch (comeFrom) {
            case "Scan_screen":
                break;
            case "Setting_screen":
                requestQrCode(2);
                break;
        }
    }

    @Override
    public void onSuccess(String result) {
        Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
    }

    /**
     * The action argument tells replies apart: "share_user_data" closes the screen, and any other
     * non-empty result is treated as QR data.
     */
    @Override
    public void onSuccess(String result, String action, String second) {
        Log.e("generate response", "res= " + result);
        // Visibility is set before any check, so even an empty reply reveals the (unfilled) QR
        // layout.
        showQrCodeLayout.setVisibility(View.VISIBLE);
        if (action.equals("share_user_data")) {
            Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if (TextUtils.isEmpty(result)) {
            return;
        }
        switch (comeFrom) {
            case "Scan_screen":
                break;
            case "Setting_screen":
                Toast.makeText(this, getResources().getString(R.string.generat_qr_code), Toast.LENGTH_SHORT).show();
                // The same JSON is read twice, once for display and once for the session; a
                // JSONException only skips saving the session, since the images are already bound.
                qrData = new Gson().fromJson(result, Company.class);
                bindQrData();
                try {
                    JSONObject object = new JSONObject(result);
                    SessionParams session = new SessionParams(object);
                    session.saveSession(ActGenerateQrCode.this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onError(String result) {
        Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
    }

    /**
     * Type 2 sends generateQrCode for the current merchantId; with no network only a toast is
     * shown and nothing is sent.
     */
    public void requestQrCode(int type) {
        if (AppUtils.isNetworkAvailable(this)) {
            switch (type) {
                case 1:

                    break;
                case 2:
                    qrPresenter.generateQrCode(merchantId);
                    break;
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.net_connection), Toast.LENGTH_SHORT).show();
        }
    }

    public void bindQrData() {
        // The share text is the download prompt followed by the company name, e.g. "<prompt>
        // Acme".
        shareText.setText(getResources().getString(R.string.app_download_3) + " " + qrData.getCompanyName());
        String qrCode = qrData.getQrCode();
        applinkQrUrl = qrData.getAndroidQr();
        iosQrUrl = qrData.getIosQr();
        // The merchant's own QR image is loaded only when a QR code exists and the path contains
        // one of the listed extensions; the substring test also passes for "qr.png?v=2", while a
        // path such as "qr.Png" fails it and is cleared.
        if (!TextUtils.isEmpty(qrCode)) {
            qrImageUrl = qrData.getQrPath();
            // Only show the stored QR path when it points to an image file
            if (qrImageUrl.contains(".png") || qrImageUrl.contains(".PNG") || qrImageUrl.contains(".jpg") || qrImageUrl.contains(".JPG") || qrImageUrl.contains(".jpeg") || qrImageUrl.contains(".JPEG")) {
                Glide.with(this)
                        .load(qrImageUrl)
                        .apply(new RequestOptions().placeholder(R.drawable.scanner_icon))
                        .into(myQrImage);
            } else {
                qrImageUrl = "";
            }
        }
        // The Android and iOS app-link codes are always loaded, showing the scanner placeholder
        // until each image arrives.
        Glide.with(this)
                .load(applinkQrUrl)
                .apply(new RequestOptions().placeholder(R.drawable.scanner_icon))
                .into(applinkQrImage);
        Glide.with(this)
                .load(iosQrUrl)
                .apply(new RequestOptions().placeholder(R.drawable.scanner_icon))
                .into(iosQrImage);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_applink_qr_download:
                if (qrCodeView != null) {
                    Log.e("home_view", "lyMyQrcodeView= " + qrCodeView);
                    // Shares the on-screen QR layout view itself, not the image URLs.
                    AppUtils.shareView(this, qrCodeView);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.not_found_qrcode), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rl_cart_top:
                Intent intent = new Intent(ActGenerateQrCode.this, ActMerchantHome.class);
                // CLEAR_TOP with NEW_TASK drops the screens above an existing merchant home, and
                // finish removes this one too.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                break;
        }
    }
}
