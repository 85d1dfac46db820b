/*
 * Builds the "Me" tab: a header with the logged-in user's portrait, background, name and two
 * counters, over a column of menu rows built at runtime from an XML menu resource. initUI parses
 * that menu into row views, initListener binds clicks to the row ids it created, and initData
 * shows the stored user and requests favorites with the user's token. Network results come back
 * through refreshUI keyed by task id, and screens opened for result come back through
 * onActivityResult keyed by request code. Both paths refresh the same header views and the two
 * favorites lists. The Manual, SOS and Necessary rows share one lazily built full-screen dialog
 * filled from JSON asset files.
 */
package com.solraren.tibetandroid.module.me;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.solraren.library.frame.pojo.MSG;
import com.solraren.library.frame.util.JsonUtil;
import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.application.HLApplication;
import com.solraren.tibetandroid.frame.pojo.FavoritesAlbum;
import com.solraren.tibetandroid.frame.pojo.FavoritesData;
import com.solraren.tibetandroid.frame.pojo.HLUser;
import com.solraren.tibetandroid.frame.pojo.Landscape;
import com.solraren.tibetandroid.frame.portrait.PortraitGetActivity;
import com.solraren.tibetandroid.frame.thirdshare.ShareActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solraren.tibetandroid.frame.util.DialogUtil;
import com.solraren.tibetandroid.frame.util.FastBlur;
import com.solraren.tibetandroid.frame.util.FileUtil;
import com.solraren.tibetandroid.frame.util.HLConstants;
import com.solraren.tibetandroid.frame.util.XmlMenuParser;
import com.solraren.tibetandroid.frame.view.CircleImageView;
import com.solraren.tibetandroid.frame.view.CustomToast;
import com.solraren.tibetandroid.frame.volley.task.FormFile;
import com.solraren.tibetandroid.frame.volley.task.VolleyManger;
import com.solraren.tibetandroid.frame.volley.task.VolleyRequestTask;
import com.solraren.tibetandroid.module.base.BaseActivity;
import com.solraren.tibetandroid.module.me.adapter.ManualDialogAdapter;
import com.solraren.tibetandroid.module.setting.SettingActivity;
import com.solraren.tibetandroid.module.user.UserMainActivity;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;
import roboguice.util.Strings;

/**
 * 
 * Tab我
 * 
 */
@ContentView(R.layout.activity_me_main)
public class MeMainActivity extends BaseActivity implements View.OnClickListener {
	@InjectView(R.id.rightImgBtn)
	private ImageButton mImageButtonRight;
	@InjectView(R.id.backImgBtn)
	private ImageButton mImageButtnBack;
	@InjectView(R.id.titleTxtView)
	private TextView mTextViewTitle;

	@InjectView(R.id.me_main_menu_list)
	private LinearLayout mLayoutMenuList;

	// 上半部个人信息
	@InjectView(R.id.me_portrait_layout_bg)
	private RelativeLayout mLayoutPortrait;
	@InjectView(R.id.me_portrait_imageview_bg)
	private ImageView mImageViewBg;
	@InjectView(R.id.me_portrait_imageview_portrait)
	private CircleImageView mImageViewPortrait;
	@InjectView(R.id.me_portrait_textview_username)
	private TextView mTextVIewUserName;
	@InjectView(R.id.me_portrait_layout_favorites)
	private LinearLayout mLLayoutFavorites;
	@InjectView(R.id.me_portrait_textview_faovrites_num)
	private TextView mTextViewFavorites;
	@InjectView(R.id.me_portrait_layout_want_to_go)
	private LinearLayout mLLayoutWant;
	@InjectView(R.id.me_portrait_textview_want_num)
	private TextView mTextViewWantToGo;

	// TaskID
	private final static int TASK_ID_UPDATE_USER_PROFILE = 1;
	private final static int TASK_ID_LOAD_FAVORITES_DATA = 2;

	// RequestCode
	private final static int REQUEST_CODE_START_SETTING_ACTIVITY = 1;
	/**
	 * Request codes are matched only in onActivityResult, and task ids only in refreshUI, so
	 * sharing the numbers 1 and 2 with the task ids causes no clash. Within this group each code
	 * must stay distinct.
	 */
	private final static int REQUEST_CODE_CHANGE_USER_INFO = 2;
	private final static int REQUEST_CODE_GET_PORTRIAT_BACKGROUND = 3;
	private final static int REQUEST_CODE_SHARE = 4;
	private final static int REQUEST_CODE_LOGIN = 5;
	private final static int REQUEST_CODE_TO_FAVORITES = 6;
	private final static int REQUEST_CODE_TO_WANT = 7;

	// 收藏数据
	private ArrayList<Landscape> mFavoritesLandscapeList = new ArrayList<Landscape>();// 要去的数据，用户首页数量显示
	/**
	 * Both lists are refilled in place by processFavoritesData and passed to FavoritesActivity as
	 * intent extras. Their sizes are what the two header counters display.
	 */
	private ArrayList<FavoritesAlbum> mFavoritesAlbumList = new ArrayList<FavoritesAlbum>();// 收藏的H5数据，用于收藏列表显示

	// XMLParser
	private XmlMenuParser mMenuInflater = new XmlMenuParser(this) {

		// Called for each menu item in R.xml.me_menu_list. It inflates one row, appends it to
		// mLayoutMenuList, and optionally appends a spacer after it, so rows appear in XML order.
		@Override
		protected void parseItem(AttributeSet attributeSet) {
			// The styleable values are read by index: 0 is the row id, 1 the icon, 2 the label, 3
			// the separator flag, 4 the top-line flag and 5 the bottom-gap flag. The array is
			// recycled in finally even when a read throws.
			TypedArray array = MeMainActivity.this.obtainStyledAttributes(attributeSet, R.styleable.MeMenuItem);
			LayoutInflater inflater = LayoutInflater.from(MeMainActivity.this);
			try {
				int itemId = array.getResourceId(0, 0);
				View itemView = inflater.inflate(R.layout.view_me_menu_item, null);
				// Giving the row the id from the XML is what lets initListener and onClick find
				// and recognise it, for example R.id.me_item_sos.
				itemView.setId(itemId);
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MeMainActivity.this.getResources().getDimensionPixelSize(R.dimen.memenuheight));
				itemView.setLayoutParams(lp);
				mLayoutMenuList.addView(itemView);
				if (itemView != null) {
					boolean itemSeparator = array.getBoolean(3, false);
					boolean itemTopLine = array.getBoolean(4, false);
					boolean bottomGap = array.getBoolean(5, false);
					String itemStr = array.getString(2);
					Drawable itemDrawable = array.getDrawable(1);
					ImageView icon = (ImageView) itemView.findViewById(R.id.me_menu_item_left_iv);
					icon.setImageDrawable(itemDrawable);
					TextView txt = (TextView) itemView.findViewById(R.id.me_menu_item_text_tv);
					txt.setText(itemStr);
					View topLine = itemView.findViewById(R.id.me_menu_item_topline);
					if (itemTopLine) {
						topLine.setVisibility(View.VISIBLE);
					} else {
						topLine.setVisibility(View.INVISIBLE);
					}
					View seperator = itemView.findViewById(R.id.me_menu_item_seperator);
					View bottomLine = itemView.findViewById(R.id.me_menu_item_bottomline);
					// The separator and the bottom line are mutually exclusive. INVISIBLE rather
					// than GONE keeps their space, so every row keeps the same height.
					if (itemSeparator) {
						seperator.setVisibility(View.VISIBLE);
						bottomLine.setVisibility(View.INVISIBLE);
					} else {
						seperator.setVisibility(View.INVISIBLE);
						bottomLine.setVisibility(View.VISIBLE);
					}
					// 特定项目设置
					View specTipView = itemView.findViewById(R.id.me_menu_item_sepctip_iv);
					specTipView.setVisibility(View.GONE);
					// The spacer is added right after this row, so it separates this item from the
					// next one in the column.
					if (bottomGap) {
						View gapView = new View(MeMainActivity.this);
						ViewGroup.LayoutParams gaplp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MeMainActivity.this.getResources().getDimensionPixelSize(R.dimen.memenugapheight));
						gapView.setLayoutParams(gaplp);
						mLayoutMenuList.addView(gapView);

					}

				}
			} catch (Exception e) {
				// A failing item is only logged. Any views already added for it stay in the list,
				// and parsing of the remaining items is left to the parser.
				e.printStackTrace();
			} finally {
				if (array != null) {
					array.recycle();
				}
			}
		}
	};

	/**
	 * Created on the first call to showPlayRuleAdviceDialog and reused after that. Its
	 * close-button listener is therefore bound only once.
	 */
	private Dialog manualDialog;

	/**
	 * Opens this screen with a plain intent, no extras and no result expected.
	 */
	public static void startActivity(Context context) {
		Intent intent = new Intent(context, MeMainActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void initUI(Bundle savedInstanceState) {
		// The parse must run before initListener, because the row views and ids it creates are
		// what initListener looks up by id.
		mMenuInflater.parse(R.xml.me_menu_list);
		mTextViewTitle.setText(getString(R.string.me_menu_title));
		mImageButtnBack.setImageResource(R.drawable.btn_home_normal);
		mImageButtonRight.setImageResource(R.drawable.btn_setting);
		mImageButtonRight.setVisibility(View.VISIBLE);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		mImageButtonRight.setOnClickListener(this);
		mImageViewBg.setOnClickListener(this);
		mImageViewPortrait.setOnClickListener(this);
		mLayoutPortrait.setOnClickListener(this);
		mLLayoutFavorites.setOnClickListener(this);
		mLLayoutWant.setOnClickListener(this);

		// These ids exist only on rows that initUI's parse inflated. If this ran before initUI,
		// findViewById would return null and setOnClickListener would throw.
		findViewById(R.id.me_item_download).setOnClickListener(this);
		findViewById(R.id.me_item_thing).setOnClickListener(this);
		findViewById(R.id.me_item_sos).setOnClickListener(this);
		findViewById(R.id.me_item_manual).setOnClickListener(this);
		findViewById(R.id.me_item_share_app).setOnClickListener(this);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// 初始化数据显示
		setUserInfo();
		// Fetches the counters only when a user is logged in. Otherwise they keep whatever the
		// layout shows.
		loadFavoritesData();
	}

	@Override
	public void refreshUI(int id, MSG msg) {
		// The progress dialog is dismissed for every task id, including the favorites load, which
		// never showed one.
		dismissProgressDialog();
		switch (id) {
		case TASK_ID_UPDATE_USER_PROFILE: {
			// The returned HLUser must be stored before setUserInfo runs, because setUserInfo
			// reads the user back from HLApplication rather than from msg.
			if (msg.getIsSuccess()) {
				// 保存新的用户数据
				HLApplication.setOnlineUserInfo((HLUser) msg.getObj());
				// 设置用户显示
				setUserInfo();
			} else {
				CustomToast.toastShow(this, msg.getMsg());
			}
			break;
		}
		case TASK_ID_LOAD_FAVORITES_DATA: {
			if (msg.getIsSuccess()) {
				processFavoritesData((FavoritesData) msg.getObj());
			} else {
				CustomToast.toastShow(this, msg.getMsg());
			}
			break;
		}
		}
	}

	@Override
	public void onClick(View v) {
		// Menu rows and header views share this one listener. Ids not listed here are ignored.
		switch (v.getId()) {
		case R.id.me_item_download: {
			gotoDownload();
			break;
		}
		case R.id.me_item_thing: {
			gotoNecessary();
			break;
		}
		case R.id.me_item_sos: {
			gotoSos();
			break;
		}
		case R.id.me_item_manual: {
			gotoManual();
			break;
		}
		case R.id.me_item_share_app: {
			gotoShareApp();
			break;
		}
		case R.id.rightImgBtn: {// 进入设置界面
			gotoSetting();
			break;
		}
		// Tapping the background image or its enclosing layout both start the background picker;
		// only tapping the round portrait goes to the user screen.
		case R.id.me_portrait_imageview_bg:// 头像背景
		case R.id.me_portrait_layout_bg:
		{// 获取头像
			doGetNewPortrait();
			break;
		}
		case R.id.me_portrait_imageview_portrait: {// 进入用户详情或用户登录
			gotoUser();
			break;
		}
		case R.id.me_portrait_layout_favorites: {// 去我的收藏界面
			gotoFavorites();
			break;
		}
		case R.id.me_portrait_layout_want_to_go: {// 去我的想去
			gotoMeWantToGo();
			break;
		}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_CHANGE_USER_INFO: {// 修改用户信息后返回
				setUserInfo();
				break;
			}
			// An OK result from settings is treated as a logout, so the header and counters are
			// reset to the logged-out look.
			case REQUEST_CODE_START_SETTING_ACTIVITY: {// 从设置退出登录，更新到未登录显示
				clearUserInfoInView();
				break;
			}
			case REQUEST_CODE_LOGIN: {// 登录后返回
				// 信息更新为登录用户信息
				setUserInfo();
				// 重新加载数据
				loadFavoritesData();
				break;
			}
			case REQUEST_CODE_GET_PORTRIAT_BACKGROUND: {// 得到新的背景
				if (data != null) {
					String filepath = data.getStringExtra("filepath");
					onNewPortraitBgGet(filepath);
				}
				break;
			}
			// Favorites may have changed on that screen, so both counters are refetched.
			case REQUEST_CODE_TO_FAVORITES:// 去收藏
			case REQUEST_CODE_TO_WANT: {// 去想去
				// 重新加载数据
				loadFavoritesData();
				break;
			}
			case REQUEST_CODE_SHARE: {
				CustomToast.toastShow(this, getString(R.string.third_share_success));
				break;
			}
			}
		} else if (requestCode == REQUEST_CODE_START_SETTING_ACTIVITY || resultCode == RESULT_CANCELED) {
			switch (requestCode) {
			case REQUEST_CODE_START_SETTING_ACTIVITY: {// 从设置返回
				// 重新加载数据
				setUserInfo();
				loadFavoritesData();
				break;
			}
			case REQUEST_CODE_SHARE: {
				CustomToast.toastShow(this, getString(R.string.third_share_fail));
				break;
			}
			}
		}
	}

	// 加载收藏数据
	private void loadFavoritesData() {
		// Without a user nothing is requested and the counters are not touched.
		// clearUserInfoInView is what zeroes them.
		HLUser loginUser = HLApplication.getOnlineUserInfo();
		if (loginUser != null) {
			// 加载收藏UI数据
			parms.clear();
			parms.put("token", loginUser.getToken());
			VolleyRequestTask<FavoritesData> volleyTask = new VolleyRequestTask<FavoritesData>(TASK_ID_LOAD_FAVORITES_DATA, "tibet/v1/favorites", Request.Method.GET, parms, FavoritesData.class);
			execuVolleyTask(volleyTask);
		}
	}

	// 处理收藏数据
	private void processFavoritesData(FavoritesData data) {
		// A null payload leaves both lists and both counters as they were.
		if (data != null) {
			// 数据更新
			mFavoritesAlbumList.clear();
			if (data.getMaterial() != null) {
				for (FavoritesAlbum tempAlbum : data.getMaterial()) {
					mFavoritesAlbumList.add(tempAlbum);
				}
			}
			mFavoritesLandscapeList.clear();
			if (data.getLandscape() != null) {
				for (Landscape tempLandscape : data.getLandscape()) {
					mFavoritesLandscapeList.add(tempLandscape);
				}
			}
			// UI显示数据更新
			mTextViewFavorites.setText(String.valueOf(mFavoritesAlbumList.size() > 0 ? mFavoritesAlbumList.size() : 0));
			mTextViewWantToGo.setText(String.valueOf(mFavoritesLandscapeList.size() > 0 ? mFavoritesLandscapeList.size() : 0));
			// 移除请求缓存
			parms.clear();
			if (HLApplication.getOnlineUserInfo() != null) {
				parms.put("token", HLApplication.getOnlineUserInfo().getToken());
			}
			VolleyManger.getInstance().removeCache("tibet/v1/favorites", Request.Method.GET, parms);
		}
	}

	// 重置收藏数据为空
	private void resetFavoritesData() {
		// The lists are cleared in place, not replaced, because these same objects are what the
		// goto methods put into intents.
		mFavoritesAlbumList.clear();
		mFavoritesLandscapeList.clear();
		mTextViewFavorites.setText(String.valueOf(0));
		mTextViewWantToGo.setText(String.valueOf(0));
	}

	// 清空用户信息显示
	private void clearUserInfoInView() {
		// 清空收藏数据
		resetFavoritesData();
		mImageViewBg.setImageResource(R.drawable.bg_me);
		mImageViewPortrait.setImageResource(R.drawable.portrait_default);
		mTextVIewUserName.setText("");
	}

	private void setUserInfo() {
		HLUser hlUser = HLApplication.getOnlineUserInfo();
		// When logged out, only the portrait is reset; the background and name are left as they
		// are. clearUserInfoInView is the method that resets all three.
		if (hlUser == null) {
			// 当前未登录，显示默认头像
			mImageViewPortrait.setImageResource(R.drawable.portrait_default);
		} else {
			// RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4, halving bitmap memory.
			// Disk caching lets the avatar and background reload without refetching.
			DisplayImageOptions displayImageOption = new DisplayImageOptions.Builder().cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
			ImageLoader.getInstance().displayImage(hlUser.getAvatar(), mImageViewPortrait, displayImageOption);
			ImageLoader.getInstance().displayImage(hlUser.getBackground_image(), mImageViewBg, displayImageOption);
			mTextVIewUserName.setText(hlUser.getName());
		}
	}

	/**
	 * 
	 * 处理新的头像背景数据上传--结果在TASK_ID_UPDATE_USER_PROFILE中处理
	 * 
	 */
	private void onNewPortraitBgGet(String newBgPath) {
		// Any failed guard (no user, null path, missing file) returns silently, with no request
		// and no progress dialog.
		if (HLApplication.getOnlineUserInfo() != null) {
			if (newBgPath != null) {
				File bgFile = new File(newBgPath);
				if (bgFile.exists()) {// 更新背景
					parms.clear();
					parms.put("token", HLApplication.getOnlineUserInfo().getToken());
					// The picked file is sent as a multipart part named "background_image",
					// alongside the token in parms.
					FormFile formFile = new FormFile();
					formFile.setFileParamName("background_image");
					formFile.setUploadFile(bgFile);
					List<FormFile> formFiles = new ArrayList<FormFile>();
					formFiles.add(formFile);
					VolleyRequestTask<HLUser> volleyTask = new VolleyRequestTask<HLUser>(TASK_ID_UPDATE_USER_PROFILE, "tibet/v1/users/update_profile", Request.Method.POST, parms, formFiles, HLUser.class);
					execuVolleyTask(volleyTask);
					// The dialog shown here is closed by refreshUI when
					// TASK_ID_UPDATE_USER_PROFILE returns, whether it succeeded or failed.
					showProgressDialog("", true);
				}
			}
		}
	}

	/**
	 * 
	 * 进入个人界面
	 * 
	 */
	private void gotoUser() {
		// When no user is stored, the login screen opens instead. Its REQUEST_CODE_LOGIN result
		// reloads the header and favorites.
		if (HLApplication.getOnlineUserInfo() != null) {
			UserMainActivity.startActivityForResult(this, REQUEST_CODE_CHANGE_USER_INFO);
		} else {
			// 当前没有用户登录,进入登录页面
			MeLoginActivity.startActivityForResult(this, REQUEST_CODE_LOGIN);
		}
	}

	private void gotoSetting() {
		// 进入设置
		SettingActivity.startActivityForResult(this, REQUEST_CODE_START_SETTING_ACTIVITY);
	}

	private void gotoDownload() {
		Intent intent = new Intent(this, DownloadManagerActivity.class);
		startActivity(intent);
	}

	/**
	 * Type 2 makes the dialog show one checkbox row per asset entry instead of a list.
	 */
	private void gotoNecessary() {
		List<String> list = readAssetsListData("necessary");
		showPlayRuleAdviceDialog(getString(R.string.me_menu_thing), list, 2);
	}

	/**
	 * Type 1 and type 0 below both use the adapter-backed ListView.
	 */
	private void gotoSos() {
		List<String> list = readAssetsListData("sos");
		showPlayRuleAdviceDialog(getString(R.string.me_menu_sos), list, 1);
	}

	private void gotoManual() {
		List<String> list = readAssetsListData("manual");
		showPlayRuleAdviceDialog(getString(R.string.me_menu_manual), list, 0);
	}

	private void gotoShareApp() {
		// The app icon is written as a PNG into the image cache directory once. Later shares reuse
		// the existing file without re-encoding it.
		File shareFile = new File(FileUtil.getDirectory(HLConstants.CACHE_IMG), "app_icon");
		FileOutputStream fos = null;
		Bitmap bmp = null;
		try {
			if (!shareFile.exists()) {
				shareFile.createNewFile();
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
				fos = new FileOutputStream(shareFile);
				bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception ex) {
				}
			}
		}
		// When the icon file could not be created, a null image path is passed. The share's
		// outcome returns as REQUEST_CODE_SHARE.
		ShareActivity.startActivityForResult(this, REQUEST_CODE_SHARE, getString(R.string.app_name), getString(R.string.me_app_share_description), getString(R.string.me_app_share_link), null, shareFile.exists() ? shareFile.getAbsolutePath() : null);
	}

	private void gotoFavorites() {
		Intent intent = new Intent(this, com.solraren.tibetandroid.module.me.FavoritesActivity.class);
		// The albums go under "favoriteslist" as a parcelable list. The want-to-go screen below
		// uses the same activity with a different key, "wanttolist", which tells the two uses
		// apart.
		intent.putParcelableArrayListExtra("favoriteslist", mFavoritesAlbumList);
		startActivityForResult(intent, REQUEST_CODE_TO_FAVORITES);
	}

	private void gotoMeWantToGo() {
		Intent intent = new Intent(this, com.solraren.tibetandroid.module.me.FavoritesActivity.class);
		// Here the landscape list is passed through the generic putExtra rather than as a
		// parcelable list.
		intent.putExtra("wanttolist", mFavoritesLandscapeList);
		startActivityForResult(intent, REQUEST_CODE_TO_WANT);
	}

	/**
	 * 
	 * 获取新的头像背景
	 * 
	 */
	private void doGetNewPortrait() {
		// Nothing happens when logged out. The picker returns its file path via
		// REQUEST_CODE_GET_PORTRIAT_BACKGROUND.
		if (HLApplication.getOnlineUserInfo() != null) {
			// 弹出拍照或相册选择
			ArrayList<String> strList = new ArrayList<String>();
			strList.add(getString(R.string.user_registry_capture_with_camera));
			strList.add(getString(R.string.user_registry_choose_from_album));
			DialogUtil.bottomConfirDialog(this, strList, true, new DialogUtil.OnDialogClick() {

				@Override
				public void onClickCallback(boolean isLeftOrOk, int position, String textStr) {
					// Positions follow the order of strList: 0 is the camera entry and 1 the album
					// entry.
					switch (position) {
					case 0:
						// 拍照
						PortraitGetActivity.startActivity(MeMainActivity.this, REQUEST_CODE_GET_PORTRIAT_BACKGROUND, PortraitGetActivity.GET_PORTRAIT_FROM_CAMERA, 640, 640);
						break;
					case 1:
						// 相册选择
						PortraitGetActivity.startActivity(MeMainActivity.this, REQUEST_CODE_GET_PORTRIAT_BACKGROUND, PortraitGetActivity.GET_PORTRAIT_FROM_ALBUM, 640, 640);
						break;
					default:
						break;
					}
				}
			});
		}
	}

	// 读取assets中的列表数据
	private List<String> readAssetsListData(String resourcename) {
		List<String> dataList = null;
		try {
			// The asset named by resourcename is parsed as a JSON array of strings under the
			// "content" key.
			InputStream inputStream = this.getAssets().open(resourcename);
			JsonUtil<String> jsonUtil = new JsonUtil<String>("content", new TypeToken<List<String>>() {
			}.getType());
			dataList = jsonUtil.readArrayJsonByStream(inputStream);
			inputStream.close();
		} catch (Exception e) {
		}
		// Any failure yields null. showPlayRuleAdviceDialog then returns early, so the row tap
		// shows nothing.
		return dataList;
	}

	private Dialog getDialog(int resLayId) {
		Dialog mCustomDialog = new Dialog(this, R.style.NoTitleDialogStyle);
		mCustomDialog.setContentView(resLayId);
		mCustomDialog.getWindow().setWindowAnimations(R.style.AlphaWindowAnimStyle);
		WindowManager m = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)); // 获得窗口管理器
		// Width is the full display. Height is the display plus the status bar height, so the
		// dialog also covers the status bar strip.
		mCustomDialog.getWindow().getAttributes().width = m.getDefaultDisplay().getWidth(); // 设置dialog的宽度
		int statusbarHeight = FastBlur.getStatusBarHeight(this);
		mCustomDialog.getWindow().getAttributes().height = m.getDefaultDisplay().getHeight() + statusbarHeight; // 设置dialog的高度
		return mCustomDialog;
	}

	public void showPlayRuleAdviceDialog(String catelogs, List<String> list, int type) {
		// An empty title or a null list, for example from a failed asset read, leaves the dialog
		// unshown.
		if (Strings.isEmpty(catelogs) || list == null) {
			return;
		}
		if (manualDialog == null) {
			manualDialog = getDialog(R.layout.dialog_manual);
			final ImageButton closeImgBtn = (ImageButton) manualDialog.findViewById(R.id.closeImgBtn);
			closeImgBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The button rotates back from 180 to 0 degrees, and the dialog is dismissed
					// only when that 300 ms animation ends, so the rotation stays visible.
					ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(closeImgBtn, "rotation", 180, 0);
					objectAnimator.setDuration(300);
					objectAnimator.addListener(new Animator.AnimatorListener() {

						@Override
						public void onAnimationStart(Animator animation) {
						}

						@Override
						public void onAnimationRepeat(Animator animation) {
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							manualDialog.dismiss();
						}

						@Override
						public void onAnimationCancel(Animator animation) {
						}
					});
					objectAnimator.start();
				}
			});
		}
		// A fresh blurred snapshot of the current screen becomes the background on each show. If
		// the snapshot is null, the previous background stays.
		Bitmap bitmap = FastBlur.takeCurrBlur(this);
		RelativeLayout rootRlt = (RelativeLayout) manualDialog.findViewById(R.id.rootrelativelayout);
		if (bitmap != null && rootRlt != null) {
			rootRlt.setBackgroundDrawable(new BitmapDrawable(this.getResources(), bitmap));
		}

		TextView catalogTxtView = (TextView) manualDialog.findViewById(R.id.catalogTxtView);
		catalogTxtView.setText(catelogs);

		ListView manualListView = (ListView) manualDialog.findViewById(R.id.manualListView);
		LinearLayout checkboxLinearLayout = (LinearLayout) manualDialog.findViewById(R.id.checkboxLinearLayout);
		ScrollView linearlayoutscrollview = (ScrollView) manualDialog.findViewById(R.id.scrollviewLinearlayot);
		// Types 0 and 1 show the ListView. Any other type, here 2, hides it and shows the
		// scrollable checkbox column.
		if (type == 0 || type == 1) {

			linearlayoutscrollview.setVisibility(View.GONE);
			manualListView.setVisibility(View.VISIBLE);

			ManualDialogAdapter manualDialogAdapter;
			// The adapter is created on the first list show and reused after that. Its data is
			// replaced wholesale, so switching between the manual and SOS lists swaps the content.
			if (manualListView.getAdapter() == null) {
				manualDialogAdapter = new ManualDialogAdapter(this);
				manualListView.setAdapter(manualDialogAdapter);
			} else {
				manualDialogAdapter = (ManualDialogAdapter) manualListView.getAdapter();
			}
			manualDialogAdapter.getDataList().clear();
			manualDialogAdapter.getDataList().addAll(list);
			manualDialogAdapter.notifyDataSetChanged();

		} else {
			linearlayoutscrollview.setVisibility(View.VISIBLE);
			manualListView.setVisibility(View.GONE);
			// The old checkbox rows are removed first, so reopening the dialog doesn't stack a
			// second copy of the list.
			checkboxLinearLayout.removeAllViews();
			LayoutInflater inflater = LayoutInflater.from(this);
			for (String item : list) {
				View view = inflater.inflate(R.layout.view_necessary_checkbox_item, null);
				TextView txtview = (TextView) view.findViewById(R.id.necessary_textview);
				txtview.setText(item);
				checkboxLinearLayout.addView(view);
			}

		}
		manualDialog.show();

		// 300 ms after showing, the close button turns from 0 to 180 degrees. Its click handler
		// reverses that turn before dismissing.
		final ImageButton closeImgBtn = (ImageButton) manualDialog.findViewById(R.id.closeImgBtn);
		closeImgBtn.postDelayed(new Runnable() {

			@Override
			public void run() {
				ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(closeImgBtn, "rotation", 0, 180);
				objectAnimator.setDuration(300);
				objectAnimator.start();
			}
		}, 300);
	}
}
