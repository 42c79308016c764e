/*
 * A welcome screen where the person picks User or Merchant, then continues to ActDiffUser when the
 * session's first-save value is empty, or to ActLogin otherwise. The choice is passed along as the
 * "user_type" extra. The two tappable layouts act as a radio pair: each tap sets both radio
 * buttons and userType together. onCreate also asks Firebase for an instance ID token, which is
 * stored in fcmToken when it arrives.
 */
package com.peldedor.belshare.Authorization;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import app.model.SessionParams;

import com.peldedor.belshare.R;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

public class ActwelcomeNew extends AppCompatActivity implements View.OnClickListener {

    SessionParams sessionManager;
    LinearLayout userLayout, merchantLayout;
    RadioButton userRadio, merchantRadio;
    Button submitButton;
    /**
     * Must match the radio that onCreate checks; both default to User. A recreated screen takes it
     * from the restored radios.
     */
    String userType = "User";
    /**
     * Stays "" until the token callback runs; no failure listener is attached, so a failed request
     * leaves it empty.
     */
    String fcmToken = "";

    private void setClickListeners() {
        userLayout.setOnClickListener(this);
        merchantLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    /**
     * The app is initialised before FirebaseInstanceId.getInstance is called. The listener is
     * registered with this activity, so it is removed when the activity stops.
     */
    private void fetchFcmToken() {
        FirebaseApp.initializeApp(ActwelcomeNew.this);
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(ActwelcomeNew.this, new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult result) {
                fcmToken = result.getToken();
                Log.e("alex newToken", fcmToken);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                Intent nextIntent;
                // An empty or null first-save value sends the person to ActDiffUser; any other
                // value sends them to ActLogin.
                if (TextUtils.isEmpty(sessionManager.getFirstSave(ActwelcomeNew.this))) {
                    nextIntent = new Intent(this, ActDiffUser.class);
                } else {
                    nextIntent = new Intent(this, ActLogin.class);
                }
                nextIntent.putExtra("user_type", userType);
                startActivity(nextIntent);
                break;
            case R.id.ly_user:
                // Both radios and userType are set together on each tap, so what is shown always
                // matches what gets sent.
                userRadio.setChecked(true);
                merchantRadio.setChecked(false);
                userType = "User";
                break;
            case R.id.ly_merchant:
                userRadio.setChecked(false);
                merchantRadio.setChecked(true);
                userType = "Merchant";
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.act_welcome);
        sessionManager = new SessionParams(this);
        userLayout = (LinearLayout) findViewById(R.id.ly_user);
        merchantLayout = (LinearLayout) findViewById(R.id.ly_merchant);
        userRadio = (RadioButton) findViewById(R.id.rb_user);
        merchantRadio = (RadioButton) findViewById(R.id.rb_merchant);
        submitButton = (Button) findViewById(R.id.btn_submit);
        setClickListeners();

        // Matches the "User" default of userType.
        userRadio.setChecked(true);
        merchantRadio.setChecked(false);

        fetchFcmToken();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // super restores the radios' checked state first, so reading them afterwards makes
        // userType match what is shown.
        userType = merchantRadio.isChecked() ? "Merchant" : "User";
    }
}
