/*
 * Stores and reads the app's persisted settings through PreferenceUtils, all under the single node
 * SHARE_NODE_MAIN. Each setting has a private key constant plus a static getter and setter pair
 * that pass the same node and key. The getters pass null as the default argument for the logged-in
 * user string and false for every boolean flag. Because every call goes through these fixed node
 * and key strings, any code reading or writing the same setting sees the same stored value.
 */
package com.solraren.tibetandroid.frame.util;

import android.content.Context;

import org.ixming.android.utils.PreferenceUtils;

public class PreferenceUtil {
	
	/**
	 * Name of the preference node every key below is stored under; renaming it would leave values
	 * saved under the old node unread.
	 */
	private static final String SHARE_NODE_MAIN ="com_solraren_tibet_main";
	private static final String SHARE_KEY_LOGIN_USER_INFO = "SHARE_KEY_LOGIN_USER_INFO";
	/**
	 * These three stored key strings differ from their constant names; they must stay exactly as
	 * written, or flags saved earlier are no longer found.
	 */
	private static final String SHARE_KEY_TOPIC_TWO_ALBUM_FAVORITES_CHANGED = "SHARE_KEY_TOPIC_TWO_FAVORTIES_CHANGED";
	private static final String SHARE_KEY_TOPIC_THREE_ALBUM_FAVORITES_CHANGED = "SHARE_KEY_TOPIC_THREE_FAVORTIES_CHANGED";
	private static final String SHARE_KEY_TOPIC_100_PAGE_FAVORITES_CHANGED = "SHARE_KEY_100_PAGE_FAVORTIES_CHANGED";
	private static final String SHARE_KEY_ALTITUDE_NOTIFY = "SHARE_KEY_ALTITUDE_NOTIFY";
	private static final String SHARE_KEY_RECEIVE_PUSH_MSG = "SHARE_KEY_RECEIVE_PUSH_MSG";

	/**
	 * Returns the saved login user string, passing null as the default argument for when nothing
	 * has been stored.
	 */
	public static String getOnlineUser(Context ctx){
		return PreferenceUtils.getValue(ctx, SHARE_NODE_MAIN, SHARE_KEY_LOGIN_USER_INFO, null);
	}

	public static void setOnlineUser(Context ctx, String value){
		PreferenceUtils.saveValue(ctx, SHARE_NODE_MAIN, SHARE_KEY_LOGIN_USER_INFO, value);
	}

	/**
	 * Every boolean getter passes false as its default, so a flag that was never written is read
	 * with false as the fallback value.
	 */
	public static boolean getTopicTwoFavoritesChangedStatus(Context ctx){
		return PreferenceUtils.getValue(ctx, SHARE_NODE_MAIN, SHARE_KEY_TOPIC_TWO_ALBUM_FAVORITES_CHANGED, false);
	}

	public static void setTopicTwoFavoritesChangedStatus(Context ctx, boolean value){
		PreferenceUtils.saveValue(ctx, SHARE_NODE_MAIN, SHARE_KEY_TOPIC_TWO_ALBUM_FAVORITES_CHANGED, value);
	}

	public static boolean getTopicThreeFavoritesChangedStatus(Context ctx){
		return PreferenceUtils.getValue(ctx, SHARE_NODE_MAIN, SHARE_KEY_TOPIC_THREE_ALBUM_FAVORITES_CHANGED, false);
	}

	public static void setTopicThreeFavoritesChangedStatus(Context ctx, boolean value){
		PreferenceUtils.saveValue(ctx, SHARE_NODE_MAIN, SHARE_KEY_TOPIC_THREE_ALBUM_FAVORITES_CHANGED, value);
	}

	public static boolean get100PageFavoritesChangedStatus(Context ctx){
		return PreferenceUtils.getValue(ctx, SHARE_NODE_MAIN, SHARE_KEY_TOPIC_100_PAGE_FAVORITES_CHANGED, false);
	}

	public static void set100PageFavoritesChangedStatus(Context ctx, boolean value){
		PreferenceUtils.saveValue(ctx, SHARE_NODE_MAIN, SHARE_KEY_TOPIC_100_PAGE_FAVORITES_CHANGED, value);
	}
	
	public static boolean getAltitudeNotifySetting(Context ctx){
		return PreferenceUtils.getValue(ctx, SHARE_NODE_MAIN, SHARE_KEY_ALTITUDE_NOTIFY, false);
	}

	public static void setAltitudeNotifySetting(Context ctx, boolean value){
		PreferenceUtils.saveValue(ctx, SHARE_NODE_MAIN, SHARE_KEY_ALTITUDE_NOTIFY, value);
	}
	
	/**
	 * The push message setting also passes false as its default, so it is not on until
	 * setPushMsgSetting(ctx, true) has been saved.
	 */
	public static boolean getPushMsgSetting(Context ctx){
		return PreferenceUtils.getValue(ctx, SHARE_NODE_MAIN, SHARE_KEY_RECEIVE_PUSH_MSG, false);
	}

	public static void setPushMsgSetting(Context ctx, boolean value){
		PreferenceUtils.saveValue(ctx, SHARE_NODE_MAIN, SHARE_KEY_RECEIVE_PUSH_MSG, value);
	}
}
