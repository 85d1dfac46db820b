/*
 * Login screen that checks the phone number and password fields, puts them into request parameters
 * and handles the login result passed to refreshUI. On success, the first returned HLUser becomes
 * the online user and the activity finishes with RESULT_OK; any failure shows the MSG text as a
 * toast. The forgot-password link opens UserRegistryActivity in password-retrieval mode.
 */
package com.solraren.tibetandroid.module.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solraren.library.frame.pojo.MSG;
import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.application.HLApplication;
import com.solraren.tibetandroid.frame.pojo.HLUser;
import com.solraren.tibetandroid.module.base.BaseActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;
import roboguice.util.Strings;

@ContentView(R.layout.activity_user_login)
public class UserLoginActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Task ids matched in refreshUI; only the login id is handled there.
	 */
	private static final int TASK_ID_ZOUZOU_LOGIN = 0;
	private static final int TASK_ID_ZOUZOU_OBTAIN_PASSWORD = 3;
	@InjectView(R.id.user_login_edittext_number)
	private EditText mEditTextNumber;
	@InjectView(R.id.user_login_edittext_password)
	private EditText mEditTextPassword;
	@InjectView(R.id.user_login_button_login)
	private Button mButtonLogin;
	@InjectView(R.id.user_login_textview_password)
	private TextView mTextViewForgetPassword;

	public static void startActivity(Activity from) {
		Intent intent = new Intent(from, UserLoginActivity.class);
		from.startActivity(intent);
	}

	@Override
	public void initUI(Bundle arg0) {


	}

	@Override
	public void initListener(Bundle arg0) {
		// The two edit texts get this listener too, but onClick has no case for their ids, so taps
		// on them do nothing extra.
		mEditTextNumber.setOnClickListener(this);
		mEditTextPassword.setOnClickListener(this);
		mTextViewForgetPassword.setOnClickListener(this);
		mButtonLogin.setOnClickListener(this);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void refreshUI(int id, MSG msg) {
		// Failures for any task id go to a toast; successes are dispatched by id, and unknown ids
		// are ignored.
		if (msg.getIsSuccess()) {
			switch (id) {
			case TASK_ID_ZOUZOU_LOGIN:
				List<HLUser> userInfoList = (List<HLUser>) msg.getObj();
				zouzouLoginSuccess(userInfoList);
				break;
			default:
				break;
			}
		} else {
			Toast.makeText(this, msg.getMsg(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.user_login_button_login:
				doZouZouLogin();
				break;
			case R.id.user_login_textview_password:
				doZouZouRetrievePassword();
				break;
			}
		}
	}

	private void doZouZouLogin() {
		String phoneNumber = mEditTextNumber.getText().toString();
		String password = mEditTextPassword.getText().toString();
		// If either field is empty, a toast is shown and no parameters are built.
		if (Strings.isEmpty(phoneNumber) || Strings.isEmpty(password)) {
			Toast.makeText(
					this,
					getResources().getString(
							R.string.user_login_phone_and_password_is_null),
					Toast.LENGTH_SHORT).show();
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("mobile_number", phoneNumber);
			params.put("password", password);
		}
	}

	private void zouzouLoginSuccess(List<HLUser> userInfoList) {
		// Only a non-empty list with a non-null first element sets the user and RESULT_OK. finish
		// runs in every case, so an empty result closes the screen with the default result code.
		if (userInfoList != null && userInfoList.size() > 0
				&& userInfoList.get(0) != null) {
			HLUser userInfo = userInfoList.get(0);
			HLApplication.setOnlineUserInfo(userInfo);
			setResult(RESULT_OK);
		}
		finish();
	}

	private void doZouZouRetrievePassword() {
		UserRegistryActivity.startActivity(this,
				UserRegistryActivity.USER_OPERATION_TYPE_RETRIEVE_PWD);
	}
	
}
