/*
 * Sends a support message with a title and body on behalf of the signed-in user. initData creates
 * the presenter, binds the views and reads the stored profile JSON from the session to choose the
 * reply-to value. onClick validates the form, then posts a Detail built from the saved text and
 * the session fields. A reply in the three-argument onSuccess shows its text and closes the
 * screen, while onError only shows the message.
 */
package com.peldedor.belshare.Authorization;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.AppUtils;
import app.util.BaseActivity;
import app.model.Company;
import app.model.Detail;
import app.model.SessionParams;
import app.model.UserProfile;
import app.network.ApiClient;

import com.google.gson.Gson;

import com.peldedor.belshare.R;

public class ActContactUs extends BaseActivity
		implements View.OnClickListener, ApiClient.ApiCallback {

	EditText titleField, messageField;
	Toolbar toolbar;
	TextView titleView;
	UserProfile userProfile;
	Company company;
	/**
	 * Reply-to value sent with each request; it stays "" when the user type is neither "1" nor
	 * "2".
	 */
	String reply = "";
	Button submitButton;
	private ApiClient contactPresenter;
	Context context;
	String screenTitle = "";
	SessionParams session;
	RelativeLayout cartTopLayout;
	/**
	 * validateForm writes these and onClick reads them to build the request, so validation must
	 * run first.
	 */
	String titleText = "", messageText = "";


	private void bindListeners() {
		submitButton.setOnClickListener(this);
	}

	private void initData() {
		contactPresenter = new ApiClient(this, this);
		context = this;
		screenTitle = getResources().getString(R.string.contact_us);
		session = new SessionParams(this);
		String jsonUser = session.allData;
		toolbar = findViewById(R.id.toolbar_default);
		titleField = findViewById(R.id.et_title);
		messageField = findViewById(R.id.et_msg);
		titleView = findViewById(R.id.tv_title);
		submitButton = findViewById(R.id.submit_btn);
		cartTopLayout = findViewById(R.id.rl_cart_top);
		titleView.setText(screenTitle);
		cartTopLayout.setVisibility(View.GONE);
		String userType = session.userType;

		// the stored profile JSON has a different shape for each user type
		switch (userType) {
			case "1":
				company = new Gson().fromJson(jsonUser, Company.class);
				reply = company.getContactPerson();
				break;
			case "2":
				userProfile = new Gson().fromJson(jsonUser, UserProfile.class);
				reply = userProfile.getEmail();

				break;
		}
	}

	/**
	 * The title is checked before the message, and the first empty one gives a toast and stops the
	 * check. Text made only of spaces counts as empty after trimming.
	 */
	private boolean validateForm() {
		titleText = titleField.getText().toString().trim();
		if (TextUtils.isEmpty(titleField.getText().toString().trim())) {
			Toast.makeText(context, getResString(R.string.enter_title), Toast.LENGTH_SHORT).show();
			return false;
		}
		messageText = messageField.getText().toString().trim();
		if (TextUtils.isEmpty(messageField.getText().toString().trim())) {
			Toast.makeText(context, getResString(R.string.msg_valid), Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	@Override
	public void onSuccess(String response) {

	}

	@Override
	public void onSuccess(String response, String message, String jsonObject) {
		Toast.makeText(context, response, Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	public void onError(String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.submit_btn:
				if (validateForm()) {
					// Offline, nothing is sent and the form keeps its text.
					if (AppUtils.isNetworkAvailable(this)) {
						// Code is sent empty.
						Detail detail = new Detail();
						detail.setSubject(titleText);
						detail.setReplyTo(reply);
						detail.setCode("");
						detail.setMessage(messageText);
						detail.setUserId(session.userId);
						detail.setUserType(session.userType);
						contactPresenter.postSupportRequest(detail);
					} else {
						Toast.makeText(this, getResources().getString(R.string.net_connection), Toast.LENGTH_SHORT).show();
					}
				}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.act_contact_us);
		setupToolbar(screenTitle,true);
		initData();
		toolbar.setNavigationIcon(R.drawable.ic_arrow_left_white_24dp);

		// Needs submitButton, which initData finds, so it must run after initData.
		bindListeners();
	}
}
