/*
 * Collects a new password twice, checks it locally and sends it through ApiClient.resetPassword,
 * closing the screen when the request reports success. onCreate parses a PackageForm from the
 * intent's JSON before the views are set up, and requestReset later reads two of its values for
 * the request. Two eye toggles flip shared visibility flags, and updatePasswordVisibility redraws
 * both fields from those flags at once.
 */
package com.peldedor.belshare.Authorization;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.model.PackageForm;
import app.network.ApiClient;
import app.util.AppUtils;
import app.util.BaseActivity;

import com.google.gson.Gson;
import com.peldedor.belshare.R;

public class ActResetPassword extends BaseActivity implements View.OnClickListener,ApiClient.ApiCallback {

    EditText passwordInput,confirmPasswordInput;
    Button resetButton;
    RelativeLayout passwordToggleLayout,confirmToggleLayout;


    ImageView passwordToggleIcon,confirmToggleIcon;
    /**
     * Both fields start hidden; each toggle flips one flag, then updatePasswordVisibility applies
     * both flags together.
     */
    boolean passwordVisible = false;
    boolean confirmVisible = false;
    String tokenId = "";
    String jsonData;
    PackageForm packageForm;
    private ApiClient apiClient;

    /**
     * Must run after initViews has assigned the toggle layouts.
     */
    private void setupToggleListeners() {
        passwordToggleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordVisible = !passwordVisible;
                updatePasswordVisibility();
            }
        });

        confirmToggleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmVisible = !confirmVisible;
                updatePasswordVisibility();
            }
        });
    }

    private void initViews(){
        passwordInput=(EditText)findViewById(R.id.et_password);
        confirmPasswordInput=(EditText)findViewById(R.id.et_confirm_password);
        resetButton=(Button)findViewById(R.id.btn_reset_pass);
        passwordToggleLayout=(RelativeLayout)findViewById(R.id.rl_eye);
        passwordToggleIcon=(ImageView)findViewById(R.id.iv_toggle_login);

        confirmToggleLayout=(RelativeLayout)findViewById(R.id.rl_confirm_eye);
        confirmToggleIcon=(ImageView)findViewById(R.id.iv_confirm_toggle_login);
        resetButton.setOnClickListener(this);
        // Applies the starting hidden state to both fields and both icons.
        updatePasswordVisibility();
    }

    /**
     * Runs the checks in order and stops at the first failure, with one message each: empty
     * password, fewer than 6 characters, empty confirmation, mismatch, then
     * AppUtils.isValidPassword. For example, "abc12" fails at the length check before any later
     * check. All checks use trimmed text, so leading and trailing spaces are ignored. The last
     * check sets an error on the field instead of showing a toast.
     */
    private boolean validateInputs() {
        // new password
        if(TextUtils.isEmpty(passwordInput.getText().toString().trim())){
            Toast.makeText(ActResetPassword.this, getResString(R.string.blank_password), Toast.LENGTH_SHORT).show();
            return false;
        }else if(passwordInput.getText().toString().trim().length()<6){
            Toast.makeText(ActResetPassword.this, getResString(R.string.enter_password), Toast.LENGTH_SHORT).show();
            return false;
        }else if(TextUtils.isEmpty(confirmPasswordInput.getText().toString().trim())){
            Toast.makeText(ActResetPassword.this, getResString(R.string.blank_confirm_password), Toast.LENGTH_SHORT).show();
            return false;
        }  // check matching of the passwords
        else if(!passwordInput.getText().toString().trim().equals(confirmPasswordInput.getText().toString().trim())){
            Toast.makeText(ActResetPassword.this, getResString(R.string.not_match_password), Toast.LENGTH_SHORT).show();
            return false;
        }  else if(!(AppUtils.isValidPassword(passwordInput.getText().toString().trim()))){
            passwordInput.setError(getResString(R.string.valid_password_new));
            return false;
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.act_reset_password);
        apiClient = new ApiClient(this, this);
        // Runs before initViews so packageForm is set before any reset request can be sent.
        readIntentData();
        initViews();
        setupToggleListeners();

    }

    @Override
    public void onSuccess(String response) {
        Toast.makeText(context, response, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(String message, String method, String third) {
        Toast.makeText(this, getResources().getString(R.string.successfully_reset_password),Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onError(String errorMsg) {
        Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();

    }

    /**
     * Only id 1 sends a request, and it sends the trimmed password, the same text validateInputs
     * checked.
     */
    public void requestReset(int id){
        if (AppUtils.isNetworkAvailable(ActResetPassword.this)) {
            switch (id){
                case 1:
                    String userTypeCode = "";
                    // "Merchant" maps to "1" and "User" to "2". Any other value leaves userTypeCode
                    // empty and the request is still sent. A null value here throws from the
                    // string switch.
                    switch (packageForm.getPackagePrice()) {

                        case "Merchant": {
                            userTypeCode = "1";
                        }
                        break;
                        case "User": {
                            userTypeCode = "2";
                        }
                        break;
                    }
                    apiClient.resetPassword(passwordInput.getText().toString().trim(),packageForm.getPackageCountry(),userTypeCode);
            }
        }
        else {
            Toast.makeText(ActResetPassword.this, getResources().getString(R.string.net_connection), Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Sets each field's input type from its flag, then moves the cursor back to the end of the
     * text.
     */
    public void updatePasswordVisibility() {

        if (passwordVisible) {
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            passwordToggleIcon.setImageResource(R.drawable.eye_black);
        } else {
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordToggleIcon.setImageResource(R.drawable.hide_eye_black);
        }
        passwordInput.setSelection(passwordInput.length());

        if (confirmVisible) {
            confirmPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            confirmToggleIcon.setImageResource(R.drawable.eye_black);
        } else {
            confirmPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            confirmToggleIcon.setImageResource(R.drawable.hide_eye_black);
        }
        confirmPasswordInput.setSelection(confirmPasswordInput.length());
    }

    public void readIntentData() {
        jsonData = getIntent().getStringExtra("json_data");
        tokenId = getIntent().getStringExtra("token_id");
        Gson jsonHelper = new Gson();
        // Gson returns null for a null json_data, so packageForm is null when the extra is
        // missing.
        packageForm = jsonHelper.fromJson(jsonData, PackageForm.class);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_reset_pass:{
                // A request is sent only when every check in validateInputs passes.
                if(validateInputs()){
                    requestReset(1);
                }
            }break;
        }

    }


}
