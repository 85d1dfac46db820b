/*
 * Multi-step wizard for three flows, chosen by the type extra. Own registration walks through
 * phone, checksum, password and name panels; third-party registration shows only the name panel;
 * password retrieval uses phone, checksum and new-password panels. The same panel views go into
 * one array per flow, and showView shows the panel at an index, sets the matching title and
 * records the index in mCurrentStep. Back navigation moves one index down, or closes the screen at
 * zero. Button taps fill the inherited parms map for the current step, and refreshUI advances the
 * step or finishes when a task succeeds. After each checksum request, a timer-driven countdown
 * blocks asking for another one.
 */
package com.solraren.tibetandroid.module.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solraren.library.frame.pojo.MSG;
import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.application.HLApplication;
import com.solraren.tibetandroid.frame.pojo.HLUser;
import com.solraren.tibetandroid.frame.pojo.UserRegToken;
import com.solraren.tibetandroid.frame.view.CustomToast;
import com.solraren.tibetandroid.module.base.BaseActivity;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import roboguice.inject.ContentView;
import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_user_registry)
public class UserRegistryActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Intent extra keys for third-party registration data; each is optional when injected.
	 */
	public static final String EXTRA_NAME_NICKNAME = "name";
	public static final String EXTRA_NAME_SEX = "sex";
	public static final String EXTRA_NAME_OPEN_TYPE = "opentype";
	public static final String EXTRA_NAME_OPEN_ID = "openid";
	/**
	 * Request parameter names that the step handlers write into parms.
	 */
	private static final String HTTP_PARAM_NAME_OPEN_TYPE = "opentype";
	private static final String HTTP_PARAM_NAME_OPEN_ID = "openid";
	private static final String HTTP_PARAM_NAME_NICKNAME = "username";
	private static final String HTTP_PARAM_NAME_SEX = "sex";
	private static final String HTTP_PARAM_NAME_MOBILE_NUMBER = "mobile_number";
	private static final String HTTP_PARAM_NAME_CAPTCHA_TYPE = "captcha_type";
	private static final String HTTP_PARAM_NAME_CAPTCHA = "captcha";

	private static final String HTTP_PARAM_NAME_REGISTRY_TOKEN = "register_token";
	private static final String HTTP_PARAM_NAME_PASSWORD = "password";
	private static final String HTTP_PARAM_NAME_PASSWORD_CONFIRM = "confirm_password";

	/**
	 * Step indexes into the panel arrays; STEP_MAX (4) is the size of the full registration array.
	 */
	private static final int USER_REGISTRY_STEP_ZERO = 0;
	private static final int USER_REGISTRY_STEP_ONE = 1;
	private static final int USER_REGISTRY_STEP_TWO = 2;
	private static final int USER_REGISTRY_STEP_THREE = 3;
	private static final int USER_REGISTRY_STEP_MAX = 4;

	private static final int USER_REGISTRY_MAX_STEP = USER_REGISTRY_STEP_MAX;
	private static final int USER_REGISTRY_RETRIEVE_PWD_MAX_STEP = USER_REGISTRY_STEP_THREE;
	/**
	 * Works out to 2 - 1 = 1, the single name step of third-party registration.
	 */
	private static final int USER_REGISTRY_3RD_PARTY_MAX_STEP = USER_REGISTRY_STEP_TWO - 1;
	public static final String USER_OPERATION_TYPE_EXTRA = "type";
	/**
	 * Values for the type extra; any other value makes initUI finish the activity.
	 */
	public static final int USER_OPERATION_TYPE_ZOUZOU_REGISTRY = 1;
	public static final int USER_OPERATION_TYPE_3rd_REGISTRY = 2;
	public static final int USER_OPERATION_TYPE_RETRIEVE_PWD = 3;
	/**
	 * Titles are indexed by step; the first two are the same, so the phone and checksum panels
	 * share a heading.
	 */
	private static final int[] titlesForRegistry = { R.string.zouzou_registry_check_phone_number,
			R.string.zouzou_registry_check_phone_number,
			R.string.zouzou_registry_setup_password,
			R.string.zouzou_registry_user_info };
	private static final int[] titlesFor3rdRegistry = { R.string.zouzou_registry_3rd_user_info };

	private static final int[] titlesForRetrievePwd = { R.string.retrieve_pwd_check_phone_number,
			R.string.retrieve_pwd_check_phone_number,
			R.string.retrieve_pwd_input_new_password };
	@InjectView(R.id.titleTxtView)
	private TextView mTitleView;
	@InjectView(R.id.user_registry_view_phone_number)
	private View mViewInputPhone;
	@InjectView(R.id.user_registry_view_checksum)
	private View mViewInputChecksum;
	@InjectView(R.id.user_registry_view_password)
	private View mViewInputPassword;
	@InjectView(R.id.user_registry_view_name)
	private View mViewInputName;
	@InjectView(R.id.user_registry_edittext_input_phone_number)
	private EditText mEditTextInputPhoneNumber;
	@InjectView(R.id.user_registry_edittext_checksum)
	private EditText mEditTextChecksum;
	@InjectView(R.id.user_registry_button_next_phone_number)
	private Button mButtonNextPhoneNum;
	@InjectView(R.id.user_registry_textview_clause)
	private TextView mTextViewClause;
	@InjectView(R.id.user_registry_textview_policy)
	private TextView mTextViewPolicy;
	@InjectView(R.id.user_registry_button_next_checksum)
	private Button mButtonNextChecksum;
	@InjectView(R.id.user_registry_textview_reget_checksum)
	private TextView mTextViewRegetChecksum;
	@InjectView(R.id.user_registry_edittext_nickname)
	private EditText mEditTextNickname;
	@InjectView(R.id.user_registry_layot_sex_male)
	private LinearLayout mLayoutMale;
	@InjectView(R.id.user_registry_layot_sex_female)
	private LinearLayout mLayoutFemale;
	@InjectView(R.id.user_registry_imageview_portrait)
	private ImageView mImageViewPortrait;
	// 1 = female, 2 = male
	private int mUserSex = 2;
	@InjectView(R.id.user_registry_button_next_name)
	private Button mButtonNextName;
	@InjectView(R.id.user_registry_button_next_password)
	private Button mButtonNextPassword;
	@InjectView(R.id.user_registry_edittext_password)
	private EditText mEditTextPassword;
	@InjectView(R.id.user_registry_textview_countdown)
	private TextView mTextViewCountDown;
	/**
	 * Remaining countdown value, changed only on the UI thread by the runnable the timer posts.
	 */
	private int mCurrentCountDown;
	/**
	 * Replaced in startCountDown because a cancelled java.util.Timer cannot schedule new tasks.
	 */
	private Timer timer = new Timer();
	@InjectExtra(value = EXTRA_NAME_NICKNAME, optional = true)
	private String m3rdPartyNickName;
	@InjectExtra(value = EXTRA_NAME_SEX, optional = true)
	private int m3rdPartySex;
	@InjectExtra(value = EXTRA_NAME_OPEN_TYPE, optional = true)
	private String m3rdPartyOpenType;
	@InjectExtra(value = EXTRA_NAME_OPEN_ID, optional = true)
	private String m3rdPartyOpenId;

	/**
	 * Defaults to 0 when the extra is missing, which matches no flow and closes the screen in
	 * initUI.
	 */
	@InjectExtra(value = USER_OPERATION_TYPE_EXTRA, optional = true)
	private int mUserOperationType;

	/**
	 * Index of the visible panel in the current flow's array; at 0, back closes the activity.
	 */
	private int mCurrentStep;

	/**
	 * Task ids that refreshUI switches on to decide how a result moves the wizard.
	 */
	private static final int TASK_ID_GET_CHECKSUM = 1;
	private static final int TASK_ID_REGET_CHECKSUM = 2;
	private static final int TASK_ID_CHECK_CHECKSUM = 3;
	private static final int TASK_ID_SUBMIT_PASSWORD = 4;
	private static final int TASK_ID_SUBMIT_NICKNAME = 5;

	/**
	 * First token from a successful checksum check; sent with the new password during retrieval.
	 */
	private UserRegToken mRegistryToken;

	/**
	 * Panel arrays per flow, filled in initUI; the same view objects appear in several arrays.
	 */
	private View[] mViewsForRegistry = new View[USER_REGISTRY_STEP_MAX];
	private View[] mViewsFor3rdRegisrty = new View[1];
	private View[] mViewsForRetrievePwd = new View[USER_REGISTRY_STEP_THREE];

	/**
	 * type must be one of the USER_OPERATION_TYPE values, or the opened screen finishes at once.
	 */
	public static void startActivity(Activity from, int type) {
		Intent intent = new Intent(from, UserRegistryActivity.class);
		intent.putExtra(USER_OPERATION_TYPE_EXTRA, type);
		from.startActivity(intent);
	}

	@Override
	public void initUI(Bundle arg0) {
		mTextViewClause.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mTextViewPolicy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		// All panels start hidden; showView then makes exactly one of the current flow's panels
		// visible.
		mViewInputPhone.setVisibility(View.INVISIBLE);
		mViewInputChecksum.setVisibility(View.INVISIBLE);
		mViewInputPassword.setVisibility(View.INVISIBLE);
		mViewInputName.setVisibility(View.INVISIBLE);
		mViewsForRegistry[0] = mViewInputPhone;
		mViewsForRegistry[1] = mViewInputChecksum;
		mViewsForRegistry[2] = mViewInputPassword;
		mViewsForRegistry[3] = mViewInputName;

		mViewsFor3rdRegisrty[0] = mViewInputName;

		mViewsForRetrievePwd[0] = mViewInputPhone;
		mViewsForRetrievePwd[1] = mViewInputChecksum;
		mViewsForRetrievePwd[2] = mViewInputPassword;

		// For an unknown flow the screen finishes without calling showView, whose switch would
		// leave the arrays null.
		if (mUserOperationType != USER_OPERATION_TYPE_ZOUZOU_REGISTRY
				&& mUserOperationType != USER_OPERATION_TYPE_3rd_REGISTRY
				&& mUserOperationType != USER_OPERATION_TYPE_RETRIEVE_PWD) {
			finish();
		} else {
			if (mUserOperationType == USER_OPERATION_TYPE_3rd_REGISTRY) {
				mEditTextNickname
						.setText(m3rdPartyNickName == null ? "" : m3rdPartyNickName);
				// Puts the cursor after the prefilled third-party nickname.
				mEditTextNickname.setSelection(mEditTextNickname.getText().toString().length());
			}
			if (mUserSex == 1) {
				mImageViewPortrait.setImageResource(R.drawable.load);
			} else {
				mImageViewPortrait.setImageResource(R.drawable.load);
			}
			// USER_REGISTRY_STEP_ONE - 1 is 0, the first panel of every flow.
			showView(USER_REGISTRY_STEP_ONE - 1);
		}
	}

	@Override
	public void initListener(Bundle arg0) {
		mButtonNextPhoneNum.setOnClickListener(this);
		mButtonNextChecksum.setOnClickListener(this);
		mButtonNextPassword.setOnClickListener(this);
		mButtonNextName.setOnClickListener(this);
		mLayoutMale.setOnClickListener(this);
		mLayoutFemale.setOnClickListener(this);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void refreshUI(int taskId, MSG msg) {
		System.out.println("########## taskid: " + taskId);
		switch (taskId) {
		case TASK_ID_GET_CHECKSUM:
			// The checksum was sent, so move from the phone panel to the checksum panel and start
			// the re-send countdown.
			if (msg.getIsSuccess()) {
				showView(mCurrentStep + 1);
				startCountDown();
			} else {
				CustomToast.toastShow(this, msg.getMsg());
			}
			break;
		case TASK_ID_REGET_CHECKSUM:
			// A re-send stays on the current panel and only restarts the countdown.
			if (msg.getIsSuccess()) {
				startCountDown();
			} else {
				CustomToast.toastShow(this, msg.getMsg());
			}
			break;
		case TASK_ID_CHECK_CHECKSUM:
			if (msg.getIsSuccess()) {
				showView(mCurrentStep + 1);
				// The token list may be null or empty; then mRegistryToken keeps its previous
				// value.
				if (msg.getObj() != null && ((List<UserRegToken>) msg.getObj()).size() > 0) {
					mRegistryToken = ((List<UserRegToken>) msg.getObj()).get(0);
				}
			} else {
				CustomToast.toastShow(this, msg.getMsg());
			}
			break;
		case TASK_ID_SUBMIT_PASSWORD:
			if (msg.getIsSuccess()) {
				// Only the retrieval flow sends the password as a task, so success ends the
				// screen.
				finish();
			} else {
				CustomToast.toastShow(this, msg.getMsg());
			}
			break;
		case TASK_ID_SUBMIT_NICKNAME:
			if (msg.getIsSuccess()) {
				// Registration ends by storing the returned user as online and giving RESULT_OK to
				// the caller.
				HLApplication.setOnlineUserInfo((HLUser) msg.getObj());
				setResult(RESULT_OK);
				finish();
			} else {
				CustomToast.toastShow(this, msg.getMsg());
			}
			break;
		}
	}

	/**
	 * Example: in the registration flow, showWhich 2 shows the password panel, sets the
	 * setup-password title, hides the other three and sets mCurrentStep to 2. The title is read
	 * only at the matching index, so strIdArray is never read past its end here.
	 */
	private void showView(int showWhich) {
		View[] viewArray = null;
		int[] strIdArray = null;
		switch (mUserOperationType) {
		case USER_OPERATION_TYPE_ZOUZOU_REGISTRY:
			viewArray = mViewsForRegistry;
			strIdArray = titlesForRegistry;
			break;
		case USER_OPERATION_TYPE_3rd_REGISTRY:
			viewArray = mViewsFor3rdRegisrty;
			strIdArray = titlesFor3rdRegistry;
			break;
		case USER_OPERATION_TYPE_RETRIEVE_PWD:
			viewArray = mViewsForRetrievePwd;
			strIdArray = titlesForRetrievePwd;
			break;
		}

		for (int index = 0; index < viewArray.length; index++) {
			View view = viewArray[index];
			// A null entry means initUI has not filled the arrays yet, so return without changing
			// mCurrentStep.
			if (view == null) {
				return;
			} else {
				if (showWhich == index) {
					view.setVisibility(View.VISIBLE);
					mTitleView.setText(getResources()
							.getString(strIdArray[showWhich]));
				} else {
					view.setVisibility(View.INVISIBLE);
				}
			}
		}
		mCurrentStep = showWhich;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The re-get view has this listener only after a countdown ends; startCountDown removes
		// it.
		case R.id.user_registry_textview_reget_checksum:
			doRegetChecksum();
			break;
		case R.id.user_registry_button_next_checksum:
			nextInChecksumIsClicked();
			break;
		case R.id.user_registry_layot_sex_male:
			doMaleIsClicked();
			break;
		case R.id.user_registry_layot_sex_female:
			doFemaleIsClicked();
			break;
		case R.id.user_registry_button_next_name:
			nextInInputNicknameIsClicked();
			break;
		case R.id.user_registry_button_next_password:
			nextInInputPasswordIsClicked();
			break;
		case R.id.user_registry_button_next_phone_number:
			nextInInputPhoneNumIsClicked();
			break;
		}
	}

	/**
	 * Each next-handler acts only for flows that contain that panel; other flows ignore the tap.
	 */
	private void nextInInputPhoneNumIsClicked() {
		switch (mUserOperationType) {
		case USER_OPERATION_TYPE_ZOUZOU_REGISTRY:
		case USER_OPERATION_TYPE_RETRIEVE_PWD:
			doCheckPhoneNumber();
			break;

		}
	}

	private void nextInChecksumIsClicked() {
		switch (mUserOperationType) {
		case USER_OPERATION_TYPE_ZOUZOU_REGISTRY:
		case USER_OPERATION_TYPE_RETRIEVE_PWD:
			doCheckCheckSum();
			break;

		}
	}

	private void nextInInputPasswordIsClicked() {
		switch (mUserOperationType) {
		case USER_OPERATION_TYPE_ZOUZOU_REGISTRY:
		case USER_OPERATION_TYPE_RETRIEVE_PWD:
			doSubmitPassword();
			break;

		}
	}

	private void nextInInputNicknameIsClicked() {
		switch (mUserOperationType) {
		case USER_OPERATION_TYPE_ZOUZOU_REGISTRY:
		case USER_OPERATION_TYPE_3rd_REGISTRY:
			doSubmitNickname();
			break;

		}
	}

	private void doCheckPhoneNumber() {
		String phoneNumber = mEditTextInputPhoneNumber.getText().toString();
		// captcha_type tells the flows apart: "1" for retrieval, "0" for registration.
		String type = "0";
		if (mUserOperationType == USER_OPERATION_TYPE_RETRIEVE_PWD) {
			type = "1";
		}
		// parms is shared across steps, so it is cleared first to drop keys left by an earlier
		// step.
		parms.clear();
		parms.put(HTTP_PARAM_NAME_MOBILE_NUMBER, phoneNumber);
		parms.put(HTTP_PARAM_NAME_CAPTCHA_TYPE, type);
		
	}

	private void doRegetChecksum() {
		String phoneNumber = mEditTextInputPhoneNumber.getText().toString();
		parms.clear();
		parms.put(HTTP_PARAM_NAME_MOBILE_NUMBER, phoneNumber);
		// Here captcha_type is "0" in every flow.
		parms.put(HTTP_PARAM_NAME_CAPTCHA_TYPE, "0");

	}

	private void doCheckCheckSum() {
		String phoneNumber = mEditTextInputPhoneNumber.getText().toString();
		String checkSum = mEditTextChecksum.getText().toString();
		parms.clear();
		parms.put(HTTP_PARAM_NAME_MOBILE_NUMBER, phoneNumber);
		parms.put(HTTP_PARAM_NAME_CAPTCHA, checkSum);
	}

	private void doSubmitPassword() {
		String password = mEditTextPassword.getText().toString();
		switch (mUserOperationType) {
		// Registration does not send the password yet: it moves to the name panel, and the
		// password stays in its field for doSubmitNickname.
		case USER_OPERATION_TYPE_ZOUZOU_REGISTRY:
			showView(mCurrentStep + 1);
			break;
		case USER_OPERATION_TYPE_RETRIEVE_PWD:
			parms.clear();
			// Without a token from the checksum step, the password is sent with no register_token
			// key.
			if (mRegistryToken != null) {
				parms.put(HTTP_PARAM_NAME_REGISTRY_TOKEN,
						mRegistryToken.getRegister_token());
			}
			parms.put(HTTP_PARAM_NAME_PASSWORD, password);
			
			break;
		}
	}

	private void doSubmitNickname() {
		// In registration the password comes from the earlier password panel, whose field keeps
		// its text.
		String nickName = mEditTextNickname.getText().toString();
		String password = mEditTextPassword.getText().toString();
		
	
	}

	private void doFemaleIsClicked() {
		// Only a change of selection updates mUserSex and the portrait.
		if (mUserSex != 1) {
			mUserSex = 1;
			mImageViewPortrait.setImageResource(R.drawable.load);
		}
	}

	private void doMaleIsClicked() {
		if (mUserSex != 2) {
			mUserSex = 2;
			mImageViewPortrait.setImageResource(R.drawable.load);
		}
	}

	private void startCountDown() {
		// Starts at 30. With delay 0, the first tick fires at once and shows 29. The 30th tick,
		// about 29 seconds later, reaches 0, hides the countdown and turns the re-get link back
		// on.
		mCurrentCountDown = 30;
		mTextViewCountDown.setVisibility(View.VISIBLE);
		// Blocks asking for a new checksum until the countdown ends.
		mTextViewRegetChecksum.setOnClickListener(null);
		// Stops any countdown still running so two timers never decrement the same counter.
		timer.cancel();
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// The timer thread posts each tick to the UI thread because the views and the
				// counter are changed there.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mCurrentCountDown--;
						if (mCurrentCountDown == 0) {
							timer.cancel();
							mTextViewCountDown.setVisibility(View.GONE);
							mTextViewRegetChecksum
									.setOnClickListener(UserRegistryActivity.this);
						} else {
							mTextViewCountDown.setText(mCurrentCountDown + "");
						}
					}
				});
			}
		}, 0, 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops ticks from being posted to a destroyed activity.
		timer.cancel();
	}

	@Override
	public void backClick(View view) {
		backPressed();

	}

	private void backPressed() {
		// Both the title back button and the system back key step back one panel; only on the
		// first panel do they close the screen.
		if (mCurrentStep == 0) {
			finish();
		} else {
			showView(mCurrentStep - 1);
		}
	}

	@Override
	public void onBackPressed() {
		backPressed();
	}

}
