// Stand-in for the ixming utility library's PreferenceUtils (no registry serves it): the calls the
// app makes, kept in Android's own SharedPreferences.
package org.ixming.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {

	private static SharedPreferences prefs(Context ctx, String node) {
		return ctx.getSharedPreferences(node, Context.MODE_PRIVATE);
	}

	public static String getValue(Context ctx, String node, String key, String defValue) {
		return prefs(ctx, node).getString(key, defValue);
	}

	public static boolean getValue(Context ctx, String node, String key, boolean defValue) {
		return prefs(ctx, node).getBoolean(key, defValue);
	}

	public static void saveValue(Context ctx, String node, String key, String value) {
		prefs(ctx, node).edit().putString(key, value).commit();
	}

	public static void saveValue(Context ctx, String node, String key, boolean value) {
		prefs(ctx, node).edit().putBoolean(key, value).commit();
	}
}
