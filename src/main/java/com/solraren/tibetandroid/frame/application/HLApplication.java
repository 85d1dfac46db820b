/*
 * Application entry point that, on process start, records itself in a static field and sets up the
 * network manager. It copies display size and density into HLConstants, installs the crash handler
 * and configures the universal image loader. It also keeps the logged-in user in a static cache
 * that is backed by preferences as JSON: the setter writes both, and the getter fills the cache
 * from preferences on first use. Both user methods go through getHLApplication, so they need
 * onCreate to have run.
 */
package com.solraren.tibetandroid.frame.application;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.solraren.library.frame.application.CustomApplication;
import com.solraren.tibetandroid.frame.exception.CrashHandler;
import com.solraren.tibetandroid.frame.pojo.HLUser;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.solraren.tibetandroid.frame.util.HLConstants;
import com.solraren.tibetandroid.frame.util.PreferenceUtil;
import com.solraren.tibetandroid.frame.volley.task.VolleyManger;

/**
 * @className: HLApplication 
 */
public class HLApplication extends CustomApplication{

	private static HLApplication hlApplication;
	
	/**
	 * Cache of the logged-in user. Null means it is not loaded yet or the user is logged out, and
	 * getOnlineUserInfo then rereads preferences.
	 */
	private static HLUser onlineUser = null;
	
	public static CustomApplication getInstance() {
		return HLApplication.getHLApplication();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Set first so that getHLApplication returns this instance during the rest of setup;
		// before this line it returns null.
		hlApplication = this;
		
		initVolleryManager();

		//获取分辨率
		DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
		HLConstants.WIDTHPIXELS = dm.widthPixels;
		HLConstants.HEIGHTPIXELS = dm.heightPixels;
		HLConstants.DENSITYDPI = dm.densityDpi;
		HLConstants.DENSITY = dm.density;
		
		// A second size source, read from the default display rather than from resources; both
		// pairs are stored separately.
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		HLConstants.SCREEN_WIDTH = wm.getDefaultDisplay().getWidth();
		HLConstants.SCREEN_HEIGHT = wm.getDefaultDisplay().getHeight();

		//初始化异常处理机制
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
		
		//初始化universalimageloader
		initUniversalImageLoader(getApplicationContext());
	}
	
	/**
	 * @methodsName: initUniversalImageLoader 
	 * @description: init imageLoader Config
	 * @return void
	 */
	private void initUniversalImageLoader(Context context) {

		// NORM_PRIORITY - 2 is 3. The disk cache holds 50 * 1024 * 1024 = 52,428,800 bytes, and
		// LIFO serves the newest request first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024) // 50 Mb
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.build();
		ImageLoader.getInstance().init(config);

	}

	public  void initVolleryManager(){
		VolleyManger.getInstance(this,mHandler);
	}
	public static HLApplication getHLApplication() {
		return hlApplication;
	}

	/**
	 * 保存用户数值
	 * 
	 * @param user
	 */
	public static void setOnlineUserInfo(final HLUser user) {
		// A non-null user that fails isIs_exist is ignored, leaving the cache and preferences
		// unchanged. Null clears both and writes a null string to preferences.
		if (user == null || user.isIs_exist()) {
			onlineUser = user;
			String info = null;
			if (onlineUser != null) {
				Gson gson = new Gson();
				info = gson.toJson(onlineUser);
			}
			PreferenceUtil.setOnlineUser(HLApplication.getHLApplication().getApplicationContext(), info);
		}
	}
 
	/**
	 * 获取在线用户
	 * 
	 */
	public static HLUser getOnlineUserInfo() {
		if (null == onlineUser) {
			String info = PreferenceUtil.getOnlineUser(HLApplication.getHLApplication().getApplicationContext());
			if (info != null) {
				Gson gson = new Gson();
				onlineUser = gson.fromJson(info, HLUser.class);
			}
		}
		return onlineUser;
	}

}
