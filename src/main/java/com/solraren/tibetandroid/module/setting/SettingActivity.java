/*
 * Builds the settings screen: account rows are inflated from an XML menu, and the screen shows the
 * app version, the user's portrait, the names of the bound third-party accounts and two switches
 * backed by PreferenceUtil. Tapping the QQ or Weibo row opens login, opens binding, or posts an
 * unbind request, depending on the current user and which accounts are bound. Network results come
 * back through refreshUI, keyed by task id. Login and bind results come back through
 * onActivityResult, keyed by request code. The altitude switch also starts or stops
 * AltitudeReportService, and logout and account changes are reported to the caller through
 * setResult.
 */
package com.solraren.tibetandroid.module.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.solraren.library.frame.pojo.MSG;
import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.application.HLApplication;
import com.solraren.tibetandroid.frame.pojo.HLUser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solraren.tibetandroid.frame.util.PreferenceUtil;
import com.solraren.tibetandroid.frame.util.XmlMenuParser;
import com.solraren.tibetandroid.frame.view.CircleImageView;
import com.solraren.tibetandroid.frame.view.CustomConfirDialog;
import com.solraren.tibetandroid.frame.view.CustomToast;
import com.solraren.tibetandroid.frame.view.SettingsSwitcher;
import com.solraren.tibetandroid.frame.volley.task.VolleyRequestTask;
import com.solraren.tibetandroid.module.base.BaseActivity;
import com.solraren.tibetandroid.module.drive.DriveVirtualFragment;
import com.solraren.tibetandroid.module.login.thirdparty.TencenQQLogin;
import com.solraren.tibetandroid.module.login.thirdparty.ThirdLoginActivity;
import com.solraren.tibetandroid.module.main.task.UpadateTask;
import com.solraren.tibetandroid.module.me.MeLoginActivity;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * 设置界面
 */
@ContentView(R.layout.activity_setting)
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Task ids and request codes both use 1 and 2, but they travel through separate callbacks, so
	 * they never collide.
	 */
	private static final int TASK_ID_UNBIND_THIRD_PARTY_ACCOUNT = 1;
	private static final int TASK_ID_CHECK_NEW_VERSION = 2;
	private static final int REQUEST_ID_BIND = 1;
	private static final int REQUEST_ID_LOGIN = 2;

	@InjectView(R.id.setting_menu_imageview_portrait)
	private CircleImageView mImageViewPortrait;
	@InjectView(R.id.setting_textview_version_name)
	private TextView mTextViewVersionNo;
	@InjectView(R.id.titleTxtView)
	private TextView mTextViewTitle;
	@InjectView(R.id.setting_menu_linearlayout_account)
	private LinearLayout mLayoutAccount;
	@InjectView(R.id.setting_menu_switcher_destination_push)
	private SettingsSwitcher mSwitcherPushMsg;
	@InjectView(R.id.setting_menu_switcher_altitude_remind)
	private SettingsSwitcher mSwitcherAltitude;
	private TextView mWeiboTip;
	private TextView mQQTip;
	/**
	 * Called once per menu item; each item becomes a row appended to mLayoutAccount by
	 * parseAccountMenu.
	 */
	private XmlMenuParser mMenuParser = new XmlMenuParser(this) {
		protected void parseItem(AttributeSet attrs) {
			SettingActivity.this.parseAccountMenu(attrs);
		}
	};

	public static void startActivity(Context ctx) {
		Intent i = new Intent(ctx, SettingActivity.class);
		ctx.startActivity(i);
	}

	public static void startActivityForResult(Activity ctx, int requestCode) {
		Intent i = new Intent(ctx, SettingActivity.class);
		ctx.startActivityForResult(i, requestCode);
	}

	@Override
	public void initUI(Bundle savedInstanceState) {
		mTextViewTitle.setText(getString(R.string.setting_title));

		// Must run before the lookups below, because the rows with these ids exist only after
		// parsing adds them.
		mMenuParser.parse(R.xml.setting_menu_list_account);
		mWeiboTip = (TextView) findViewById(R.id.setting_menu_item_sina_weibo).findViewById(R.id.setting_menu_item_account_value_tv);
		mQQTip = (TextView) findViewById(R.id.setting_menu_item_qq).findViewById(R.id.setting_menu_item_account_value_tv);

		// If the package lookup throws, version stays null and the label reads "version null".
		String version = null;
		PackageManager packageManager = getPackageManager();
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version = packInfo.versionName;
		} catch (Exception e) {
		}
		mTextViewVersionNo.setText("version " + version);

		setUserPortrait();
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		findViewById(R.id.setting_menu_item_sina_weibo).setOnClickListener(this);
		findViewById(R.id.setting_menu_item_qq).setOnClickListener(this);
		findViewById(R.id.setting_menu_item_exit).setOnClickListener(this);
		findViewById(R.id.setting_menu_item_check_version).setOnClickListener(this);

		mSwitcherPushMsg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferenceUtil.setPushMsgSetting(SettingActivity.this, isChecked);
			}
		});

		// The preference is saved before the service changes. A repeated startService re-enters
		// onStartCommand, where startLocation's null guard prevents a second location
		// registration.
		mSwitcherAltitude.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferenceUtil.setAltitudeNotifySetting(SettingActivity.this, isChecked);
				if (isChecked) {
					startService(new Intent(SettingActivity.this, AltitudeReportService.class));
				} else {
					stopService(new Intent(SettingActivity.this, AltitudeReportService.class));
				}
			}
		});
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		if (HLApplication.getOnlineUserInfo() != null) {
			mWeiboTip.setText(HLApplication.getOnlineUserInfo().getSina_name());
			mQQTip.setText(HLApplication.getOnlineUserInfo().getQq_name());
		} else {
			mWeiboTip.setText("\u672a\u7ed1\u5b9a");
			mQQTip.setText("\u672a\u7ed1\u5b9a");
		}

		mSwitcherAltitude.setChecked(PreferenceUtil.getAltitudeNotifySetting(this));
		mSwitcherPushMsg.setChecked(PreferenceUtil.getPushMsgSetting(this));

	}

	@Override
	public void refreshUI(int requestId, MSG msg) {
		// Dismissed for every result, before dispatch, so the spinners shown by unbind and version
		// check always close.
		dismissProgressDialog();
		switch (requestId) {
			case TASK_ID_UNBIND_THIRD_PARTY_ACCOUNT:
				if (msg.getIsSuccess()) {
					unbindSuccess((HLUser) msg.getObj());
				} else {
					CustomToast.toastShow(SettingActivity.this, msg.getMsg());
				}
				break;
			case TASK_ID_CHECK_NEW_VERSION:
				// Only failures produce feedback here; a successful check shows nothing from this
				// method.
				if (!msg.getIsSuccess()) {
					CustomToast.toastShow(this, msg.getMsg());
				}
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.setting_menu_item_sina_weibo:
				doUnbindSinaWeibo();
				break;
			case R.id.setting_menu_item_qq:
				doUnbindQQ();
				break;
			case R.id.setting_menu_item_exit:
				doExitLogin();
				break;
			case R.id.setting_menu_item_check_version:
				doCheckNewVersion();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any other result code leaves the screen unchanged. RESULT_FIRST_USER tells the caller
		// the account changed, which differs from the RESULT_OK used by logout. If no user is
		// online afterwards, the tips keep their old text.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case REQUEST_ID_BIND:
				case REQUEST_ID_LOGIN:
					setResult(RESULT_FIRST_USER);
					setUserPortrait();
					if (HLApplication.getOnlineUserInfo() != null) {
						mWeiboTip.setText(HLApplication.getOnlineUserInfo().getSina_name());
						mQQTip.setText(HLApplication.getOnlineUserInfo().getQq_name());
					}
					break;
			}
		}
	}

	private void setUserPortrait() {
		if (HLApplication.getOnlineUserInfo() != null) {
			// RGB_565 uses 2 bytes per pixel instead of 4, EXIF orientation is applied, and
			// downloaded images are cached on disk.
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true)
					.considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
			ImageLoader.getInstance().displayImage(HLApplication.getOnlineUserInfo().getAvatar(), mImageViewPortrait, options);
		} else {
			mImageViewPortrait.setImageResource(R.drawable.portrait_default);
		}
	}

	private void doCheckNewVersion() {
		showProgressDialog("", true);
		execuVolleyTask(new UpadateTask(TASK_ID_CHECK_NEW_VERSION));
	}

	/**
	 * The caller gets RESULT_OK only after the cached routes and the online user are cleared;
	 * finish then delivers that result.
	 */
	private void doExitLogin() {
		DriveVirtualFragment.removeTravelRoutesCache();
		HLApplication.setOnlineUserInfo(null);
		setResult(Activity.RESULT_OK);

		TencenQQLogin.doLogout(this);

		finish();
	}

	/**
	 * Not logged in leads to the login screen; logged in without a QQ name leads to binding. Both
	 * names set sends an unbind request. QQ as the only bound name shows a dialog instead of
	 * unbinding.
	 */
	private void doUnbindQQ() {
		if (HLApplication.getOnlineUserInfo() == null) {
			MeLoginActivity.startActivityForResult(this, REQUEST_ID_LOGIN);
		} else if (HLApplication.getOnlineUserInfo().getQq_name() == null) {
			doBindQQ();
		} else {
			if (HLApplication.getOnlineUserInfo().getSina_name() != null) {
				// parms is a shared map reused across requests, so earlier entries are cleared
				// before this request's token and provider are added.
				parms.clear();
				parms.put("token", HLApplication.getOnlineUserInfo().getToken());
				parms.put("provider", "qq");
				VolleyRequestTask<HLUser> volleyRequestTask = new VolleyRequestTask<HLUser>(TASK_ID_UNBIND_THIRD_PARTY_ACCOUNT, "tibet/v1/users/unbind", Request.Method.POST, parms, HLUser.class);
				execuVolleyTask(volleyRequestTask);
				showProgressDialog("", true);
			} else {
				// The cancel button is relabelled with the ok string and the ok text is set to
				// null.
				CustomConfirDialog dialog = CustomConfirDialog.show(SettingActivity.this, "\u6e29\u99a8\u63d0\u793a", getString(R.string.setting_can_not_unbind_info), null);
				dialog.setCancelBtnText(getString(R.string.ok));
				dialog.setOkBtnText(null);
			}
		}
	}

	private void doBindQQ() {
		ThirdLoginActivity.startActivityForResult(this, ThirdLoginActivity.THIRD_PARTY_ID_QQ, true, REQUEST_ID_BIND);
	}

	/**
	 * Unlike the QQ path, nothing happens when no user is logged in. Unbinding Sina requires a QQ
	 * name, mirroring the QQ rule.
	 */
	private void doUnbindSinaWeibo() {
		if (HLApplication.getOnlineUserInfo() != null) {
			if (HLApplication.getOnlineUserInfo().getSina_name() == null) {
				doBindSinaWeibo();
			} else {
				if (HLApplication.getOnlineUserInfo().getQq_name() != null) {
					parms.clear();
					parms.put("token", HLApplication.getOnlineUserInfo().getToken());
					parms.put("provider", "sina");
					VolleyRequestTask<HLUser> volleyRequestTask = new VolleyRequestTask<HLUser>(TASK_ID_UNBIND_THIRD_PARTY_ACCOUNT, "tibet/v1/users/unbind", Request.Method.POST, parms, HLUser.class);
					execuVolleyTask(volleyRequestTask);
					showProgressDialog("", true);
				} else {
					CustomConfirDialog dialog = CustomConfirDialog.show(SettingActivity.this, "\u6e29\u99a8\u63d0\u793a", getString(R.string.setting_can_not_unbind_info), null);
					dialog.setCancelBtnText(getString(R.string.ok));
					dialog.setOkBtnText(null);
				}
			}
		}
	}

	private void doBindSinaWeibo() {
		ThirdLoginActivity.startActivityForResult(this, ThirdLoginActivity.THIRD_PARTY_ID_SINA_WEIBO, true, REQUEST_ID_BIND);
	}

	private void unbindSuccess(HLUser user) {
		// The stored user and the tips change only when the response user exists; otherwise the
		// tap ends silently after the spinner closes.
		if (user != null && user.isIs_exist()) {
			HLApplication.setOnlineUserInfo(user);
			mWeiboTip.setText(HLApplication.getOnlineUserInfo().getSina_name());
			mQQTip.setText(HLApplication.getOnlineUserInfo().getQq_name());
		}
	}

	private void parseAccountMenu(AttributeSet attrs) {
		// Read below by index: 0 is the row id, 1 the label, 2 the separator flag, 3 the top-line
		// flag and 4 the bottom-gap flag.
		TypedArray typedArray = obtainStyledAttributes(attrs, R.styleable.SettingMenuItemAccount);
		LayoutInflater inflater = LayoutInflater.from(this);

		try {
			View itemView;

			int id = typedArray.getResourceId(0, 0);
			itemView = inflater.inflate(R.layout.view_setting_menu_item_account, null);
			// The id lets initUI find the row's tip text and lets onClick dispatch on the row.
			itemView.setId(id);

			/* 屏蔽新浪微博的绑定 */
			if (id == R.id.setting_menu_item_sina_weibo) {
				// The Weibo row is hidden but still added, so the Weibo lookup in initUI still
				// finds it.
				itemView.setVisibility(View.GONE);
			}
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.memenuheight));
			itemView.setLayoutParams(lp);
			mLayoutAccount.addView(itemView);

			if (itemView != null) {
				boolean isSeperate;
				boolean isTopline;
				boolean isBottomGap;
				String value;
				TextView textTV;

				isSeperate = typedArray.getBoolean(2, false);
				isTopline = typedArray.getBoolean(3, false);
				isBottomGap = typedArray.getBoolean(4, false);
				value = typedArray.getString(1);

				textTV = (TextView) itemView.findViewById(R.id.setting_menu_item_account_text_tv);
				textTV.setText(value);

				View topLine = itemView.findViewById(R.id.setting_menu_item_account_topline);
				if (isTopline) {
					topLine.setVisibility(View.VISIBLE);
				} else {
					topLine.setVisibility(View.INVISIBLE);
				}

				View seperaterView = itemView.findViewById(R.id.setting_menu_item_account_seperator);
				View bottomline = itemView.findViewById(R.id.setting_menu_item_account_bottomline);
				// Separator and bottom line are alternatives; INVISIBLE instead of GONE keeps the
				// row height the same either way.
				if (isSeperate) {
					seperaterView.setVisibility(View.VISIBLE);
					bottomline.setVisibility(View.INVISIBLE);
				} else {
					seperaterView.setVisibility(View.INVISIBLE);
					bottomline.setVisibility(View.VISIBLE);
				}

				if (isBottomGap) {
					View gap = new View(this);
					// The gap is a separate child added after the row, so it separates this row
					// from the next one.
					ViewGroup.LayoutParams lp1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.memenugapheight));
					gap.setLayoutParams(lp1);
					mLayoutAccount.addView(gap);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Recycling happens in finally so the TypedArray is released even when inflation or a
			// lookup throws.
			if (typedArray != null) {
				typedArray.recycle();
			}
		}
	}

}
