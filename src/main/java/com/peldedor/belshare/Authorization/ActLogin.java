/*
 * Handles email and password login for a merchant or a plain user. The "user_type" extra picks the
 * type code sent with the login ("Merchant" gives "1", "User" gives "2") and hides the sign-up
 * link when it is missing. On the login button the form is validated, then AuthApi sends the
 * lowercased email, the password and the code. The AuthApi callback with a JSONObject reads
 * "user_type" from the reply, saves the session together with the typed password, and opens the
 * merchant or user home screen. When the session holds no push token yet, one is requested from
 * Firebase and stored asynchronously.
 */
package com.peldedor.belshare.Authorization;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.network.ApiClient;
import app.network.AuthApi;
import app.util.AppUtils;
import app.util.BaseActivity;
import app.model.SessionParams;

import com.peldedor.belshare.Home.ActMerchantHome;
import com.peldedor.belshare.Home.ActUserHome;
import com.peldedor.belshare.R;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import org.json.JSONException;
import org.json.JSONObject;

public class ActLogin extends BaseActivity implements View.OnClickListener, AuthApi.AuthCallback, ApiClient.ApiCallback {
    EditText userNameField, passwordField;
    Toolbar toolbar;
    TextView titleView;
    Button loginButton;
    TextView forgotPasswordView, signUpView;
    RelativeLayout eyeToggleLayout, cartTopLayout;
    ImageView passwordToggleIcon;
    /**
     * Starts false so the togglePasswordVisibility call in initViews opens the screen with the
     * password masked.
     */
    boolean passwordVisible = false;
    AuthApi loginPresenter;
    /**
     * The default is overwritten by readUserType in onCreate and becomes null when the extra is
     * absent.
     */
    String userType = "Merchant";

    /**
     * userData and userTypeCode are filled by the JSONObject login callback and decide which home
     * screen opens.
     */
    JSONObject userData = null;
    String userTypeCode = "";
    SessionParams session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.act_login);
        setupToolbar("", true);
        readUserType();
        loginPresenter = new AuthApi(this, this);
        new ApiClient(this, this);
        initViews();
        setClickListeners();
        // TextUtils.isEmpty is true for null as well, so a missing extra hides the sign-up link;
        // INVISIBLE keeps its space in the layout.
        if (TextUtils.isEmpty(userType)) {
            signUpView.setVisibility(View.INVISIBLE);
        }
        session = new SessionParams(this);
        Log.e("Login token", "" + session.getFcmToken(this));
        // The token is requested only when none is stored, so later logins reuse the saved one.
        if (TextUtils.isEmpty(session.getFcmToken(this))) {
            fetchFirebaseToken();
        }
    }

    private void setClickListeners() {
        eyeToggleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordVisible = !passwordVisible;
                togglePasswordVisibility();
            }
        });
        loginButton.setOnClickListener(this);
        forgotPasswordView.setOnClickListener(this);
        signUpView.setOnClickListener(this);
    }

    // Requests a push token and stores it in the session
    private void fetchFirebaseToken() {
        FirebaseApp.initializeApp(this);
        // The listener is registered with the activity, so Firebase drops it when the activity
        // stops and the token is saved only while this screen is active.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                String newToken = instanceIdResult.getToken();
                Log.e("jdoe newToken", newToken);
                session.setFcmToken(ActLogin.this, newToken);
            }
        });
    }

    private void readUserType() {
        userType = getIntent().getStringExtra("user_type");
    }

    @SuppressLint("NewApi")
    private void initViews() {
        toolbar = findViewById(R.id.toolbar_default);
        TextView loginLabelView = findViewById(R.id.tv_login);
        TextView signInTxtView = findViewById(R.id.tv_sub_title);
        passwordField = findViewById(R.id.et_password);
        userNameField = findViewById(R.id.et_user_name);
        loginButton = findViewById(R.id.login_btn);
        forgotPasswordView = findViewById(R.id.forgot_tv);
        signUpView = findViewById(R.id.tv_signup);
        eyeToggleLayout = findViewById(R.id.rl_eye);
        passwordToggleIcon = findViewById(R.id.iv_toggle_login);
        CheckBox rememberPassCheckBox = findViewById(R.id.ch_remember_pass);
        titleView = findViewById(R.id.tv_title);
        cartTopLayout = findViewById(R.id.rl_cart_top);

        cartTopLayout.setVisibility(View.GONE);

        titleView.setText("");
        // Builds the sign-up prompt in black, followed by the bold sign-up word in the app's
        // purple.
        String signUpHtml = "<font color=#000000>" + getResources().getString(R.string.sign_txt) + "</font><font color=#65177a> <b>" + getResources().getString(R.string.signup) + "</b></font> ";
        signUpView.setText(Html.fromHtml(signUpHtml));
        togglePasswordVisibility();
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left_white_24dp);
    }

    private boolean validateForm() {
        if (TextUtils.isEmpty(userNameField.getText().toString().trim())) {
            Toast.makeText(ActLogin.this, getResString(R.string.email), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(userNameField.getText().toString().trim()).matches()) {
            Toast.makeText(ActLogin.this, getResString(R.string.email_valid), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(passwordField.getText().toString().trim())) {
            Toast.makeText(ActLogin.this, getResString(R.string.blank_password), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!AppUtils.isValidPassword(passwordField.getText().toString().trim())) {
            passwordField.setError(getResString(R.string.valid_password_new));
            return false;
        }
        return true;
    }

    @Override
    public void onSuccess(String result) {
        Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(String first, String second, String third) {
        Log.e("bitcoin_login", second);
        SessionParams session = new SessionParams(userData);
        session.saveSession(ActLogin.this);
        session.setPassword(ActLogin.this, passwordField.getText().toString().trim());
        hideKeyboard();

        Intent intent = null;
        // A code other than "1" or "2" leaves intent null, so the session is saved but the screen
        // stays open.
        switch (userTypeCode) {
            case "1":
                intent = new Intent(ActLogin.this, ActMerchantHome.class);
                break;
            case "2":
                intent = new Intent(ActLogin.this, ActUserHome.class);
                break;
        }
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }

    }

    /**
     * Main login result: the reply's "user_type" picks the destination after the session and
     * password are stored.
     */
    @Override
    public void onSuccess(JSONObject data, String typeCode, String message) {
        if(data!=null) {
            try {
                userData = data;
                // getString throws when "user_type" is missing, which skips saving the session and
                // any navigation.
                userTypeCode = data.getString("user_type");

                SessionParams session = new SessionParams(userData);
                session.saveSession(ActLogin.this);
                session.setPassword(ActLogin.this, passwordField.getText().toString().trim());
                hideKeyboard();

                Intent intent;
                switch (userTypeCode) {
                    case "1":
                        intent = new Intent(ActLogin.this, ActMerchantHome.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        break;
                    case "2":
                        intent = new Intent(ActLogin.this, ActUserHome.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        break;
                    // An unknown type returns before finish, so the session is kept but the user
                    // stays on the login screen.
                    default:
                        return;
                }
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(String result) {
        Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
    }

    public void attemptLogin(int type) {
        if (AppUtils.isNetworkAvailable(this)) {
            String selectedUser = "";
            switch (type) {
                case 1:
                    // A null userType is mapped to "" so the string switch does not throw, and the
                    // login is then sent with an empty type code.
                    switch (userType == null ? "" : userType) {
                        case "Merchant":
                            selectedUser = "1";
                            break;
                        case "User":
                            selectedUser = "2";
                            break;
                        default:
                            selectedUser = "";
                    }
                    // Only the email is lowercased; the password is sent trimmed but with its case
                    // unchanged.
                    loginPresenter.login(userNameField.getText().toString().trim().toLowerCase(), passwordField.getText().toString().trim(), selectedUser);
                    break;
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.net_connection), Toast.LENGTH_SHORT).show();
        }
    }

    public void togglePasswordVisibility() {
        if (passwordVisible) {
            passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            passwordToggleIcon.setImageResource(R.drawable.eye_black);
        } else {
            passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordToggleIcon.setImageResource(R.drawable.hide_eye_black);
        }
        // Changing the input type can move the caret, so it is put back after the last character.
        passwordField.setSelection(passwordField.length());
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.login_btn:
                if (validateForm()) {
                    attemptLogin(1);
                }
                break;
            case R.id.forgot_tv:
                intent = new Intent(context, ActForgotPass.class);
                startActivity(intent);
                break;
            case R.id.tv_signup:
                // Forwards the same user_type to the sign-up flow, which may be null.
                intent = new Intent(context, ActDiffUser.class).putExtra("user_type", userType);
                startActivity(intent);
                break;
        }
    }
}
