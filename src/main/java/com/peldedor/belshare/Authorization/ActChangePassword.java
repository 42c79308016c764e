/*
 * Lets the signed-in user change their password through three masked fields for the old, new and
 * confirmed password, each with its own eye toggle. onCreate creates the ApiClient presenter,
 * binds the views, masks the fields and sets the hints, then wires the toggles. Pressing submit
 * runs validateForm, and if it passes, changePassword sends the old and new values with the
 * session's user id and type. A non-empty result in the three-argument onSuccess stores the new
 * password in the session and closes the screen; errors are only shown as toasts.
 */
package com.peldedor.belshare.Authorization;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.AppUtils;
import app.util.BaseActivity;
import app.model.SessionParams;
import app.network.ApiClient;

import com.peldedor.belshare.R;

public class ActChangePassword extends BaseActivity
		implements View.OnClickListener, ApiClient.ApiCallback {
	
	EditText oldPasswordField, newPasswordField;
	Button submitButton;
	RelativeLayout eyeToggle;
	ImageView eyeIcon;
	Toolbar toolbar;
	TextView titleView;
	SessionParams session;
	/**
	 * Each flag belongs to one field and its eye icon, and false means masked. All start false, so
	 * initViews shows every field masked.
	 */
	boolean showOldPassword = false;
	boolean showNewPassword = false;
	boolean showConfirmPassword = false;
	LinearLayout toolbarLayout;
	private ApiClient passwordPresenter;
	RelativeLayout cartTopLayout;
	
	RelativeLayout newEyeToggle, confirmEyeToggle;
	ImageView newEyeIcon, confirmEyeIcon;
	EditText confirmPasswordField;
	
	/**
	 * Each toggle flips only its own flag but calls updatePasswordVisibility, which re-applies all
	 * three fields from their flags.
	 */
	private void bindEyeToggles() {
		eyeToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOldPassword = !showOldPassword;
				updatePasswordVisibility();
			}
		});
		newEyeToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNewPassword = !showNewPassword;
				updatePasswordVisibility();
				
			}
		});
		confirmEyeToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showConfirmPassword = !showConfirmPassword;
				updatePasswordVisibility();
			}
		});
	}
	
	private void initViews() {
		toolbar = findViewById(R.id.toolbar_default);
		session = new SessionParams(this);
		toolbarLayout = findViewById(R.id.ly_toolbar);
		oldPasswordField = findViewById(R.id.et_password);
		// newPasswordField is bound to et_confirm_password and confirmPasswordField to
		// et_confirm_password1; the old password uses et_password.
		newPasswordField = findViewById(R.id.et_confirm_password);
		confirmPasswordField = findViewById(R.id.et_confirm_password1);
		submitButton = findViewById(R.id.btn_reset_pass);
		eyeToggle = findViewById(R.id.rl_eye);
		eyeIcon = findViewById(R.id.iv_toggle_login);
		titleView = findViewById(R.id.tv_title);
		newEyeToggle = findViewById(R.id.rl_confirm_eye);
		newEyeIcon = findViewById(R.id.iv_confirm_toggle_login);
		confirmEyeToggle = findViewById(R.id.rl_confirm_eye1);
		confirmEyeIcon = findViewById(R.id.iv_confirm_toggle_login1);
		
		submitButton.setOnClickListener(this);
		cartTopLayout = findViewById(R.id.rl_cart_top);
		cartTopLayout.setVisibility(View.GONE);
		// Runs with all flags false, so the fields start masked and show the hide_eye_black icon.
		updatePasswordVisibility();
		setupHints();
	}
	
	/**
	 * Checks stop at the first failure, in this order: old empty, new empty, new rejected by
	 * AppUtils.isValidPassword, confirm empty, new and confirm differ. An empty old or new
	 * password gives a toast; the other failures set an error on the field itself. Every value is
	 * trimmed first, so "abc1 " and "abc1" count as equal.
	 */
	private boolean validateForm() {
		String password = oldPasswordField.getText().toString().trim();
		if (TextUtils.isEmpty(password)) {
			Toast.makeText(ActChangePassword.this, getResString(R.string.enter_old_pass), Toast.LENGTH_SHORT).show();
			return false;
		}
		password = newPasswordField.getText().toString().trim();
		if (TextUtils.isEmpty(password)) {
			Toast.makeText(ActChangePassword.this, getResString(R.string.enter_new_pass), Toast.LENGTH_SHORT).show();
			return false;
		} else if (!AppUtils.isValidPassword(newPasswordField.getText().toString().trim())) {
			newPasswordField.setError(getResString(R.string.valid_password_new));
			return false;
		}
		String confirmPassword = confirmPasswordField.getText().toString().trim();
		if (TextUtils.isEmpty(confirmPassword)) {
			confirmPasswordField.setError(getResString(R.string.blank_confirm_password));
			return false;
		} else if (!newPasswordField.getText().toString().trim().equals(confirmPasswordField.getText().toString().trim())) {
			confirmPasswordField.setError(getResString(R.string.not_match_password));
			return false;
		}
		return true;
	}
	
	@Override
	public void onSuccess(String response) {
		Toast.makeText(context, response, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onSuccess(String response, String message, String jsonObject) {
		// An empty response leaves the screen open with no message. The stored password is read
		// again from the field at this point, not from the value that was sent.
		if (!TextUtils.isEmpty(response)) {
			session.setPassword(this, newPasswordField.getText().toString().trim());
			Toast.makeText(context, getResources().getString(R.string.pass_changed), Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	@Override
	public void onError(String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_reset_pass:
				
				if (validateForm()) {
					// The argument selects the request; only 1 is handled, so other values send
					// nothing even when online.
					changePassword(1);
				}
				
				break;
			
		}
	}
	
	public void changePassword(int position) {
		if (AppUtils.isNetworkAvailable(this)) {
			switch (position) {
				case 1:
					Log.e("change pass", session.userId + ", " + session.userType);
					// Both passwords are sent trimmed, which matches what validateForm checked.
					passwordPresenter.changePassword(oldPasswordField.getText().toString().trim(), newPasswordField.getText().toString().trim(), session.userId, session.userType);
					break;
			}
		} else {
			Toast.makeText(this, getResources().getString(R.string.net_connection), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.act_change_password);
		setupToolbar("",true);
		// The presenter must exist before initViews attaches the submit listener that reaches
		// changePassword.
		passwordPresenter = new ApiClient(this, this);
		initViews();
		toolbar.setNavigationIcon(R.drawable.ic_arrow_left_white_24dp);
		bindEyeToggles();
	}
	
	public void setupHints() {
		
		oldPasswordField.setHint(getResources().getString(R.string.old_pass));
		newPasswordField.setHint(getResources().getString(R.string.new_pass));
		submitButton.setText(getResources().getString(R.string.proceed));
		toolbarLayout.setVisibility(View.VISIBLE);
		titleView.setText(getResources().getString(R.string.change_pass));
	}
	
	public void updatePasswordVisibility() {
		
		if (showOldPassword) {
			// The visible-password variation shows the text, while the plain password variation
			// masks it.
			oldPasswordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			eyeIcon.setImageResource(R.drawable.eye_black);
		} else {
			oldPasswordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			eyeIcon.setImageResource(R.drawable.hide_eye_black);
		}
		// Changing the input type can move the cursor, so each field's cursor is put back at the
		// end of its text.
		oldPasswordField.setSelection(oldPasswordField.length());
		
		if (showNewPassword) {
			newPasswordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			newEyeIcon.setImageResource(R.drawable.eye_black);
		} else {
			newPasswordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			newEyeIcon.setImageResource(R.drawable.hide_eye_black);
		}
		newPasswordField.setSelection(newPasswordField.length());
		
		if (showConfirmPassword) {
			confirmPasswordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			confirmEyeIcon.setImageResource(R.drawable.eye_black);
		} else {
			confirmPasswordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			confirmEyeIcon.setImageResource(R.drawable.hide_eye_black);
		}
		confirmPasswordField.setSelection(confirmPasswordField.length());
	}
}
