/*
 * Shared helpers that take the app through screens no test here is about, driving views and
 * Robolectric shadows the way the system would. Results are moved by hand: finishTo feeds a
 * callee's result code and intent to the caller's receiveResult, and signIn and shareOnQQ use it
 * once their pages finish. Sign-in relies on a system property set only for the QQ step, and on
 * the stub server accepting favourites posted with the new token. rows and tapRow read a Me list
 * through its adapter, and notice reads the latest posted notification, which the spot tests use
 * to see how a toggle ended.
 */
package com.solraren.tibetandroid.module.scenic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solraren.tibetandroid.AppRunner;
import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.application.HLApplication;
import com.solraren.tibetandroid.frame.thirdshare.ShareActivity;
import com.solraren.tibetandroid.frame.util.ServerInfo;
import com.solraren.tibetandroid.module.me.FavoritesActivity;
import com.solraren.tibetandroid.module.me.MeMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Steps a user takes on the way to the pages: the Me tab's lists, signing in, sharing. */
public final class UserSteps {

	private UserSteps() {
	}

	/**
	 * Home → Me, signed in there as the server's known QQ user with these favourites, then the
	 * list behind the count with the given id (favourites or want-to-go).
	 */
	public static FavoritesActivity meList(int countLayoutId, String... favoriteIds) throws IOException {
		// Tile 3 of the home screen is the Me page; its portrait opens sign-in.
		MeMainActivity me = AppRunner.openTile(3);
		me.findViewById(R.id.me_portrait_imageview_portrait).performClick();
		signIn(me, favoriteIds);
		ViewGroup count = (ViewGroup) me.findViewById(countLayoutId);
		// Waits until the count's first child stops reading 0, so the list opens with the
		// favourites that signIn posted.
		AppRunner.idleUntil(() -> !"0".equals(((TextView) count.getChildAt(0)).getText().toString()), 10000);
		count.performClick();
		return AppRunner.next(me);
	}

	/**
	 * Signs in with QQ as qq-1001 on the sign-in page caller has just opened, adds the favourites
	 * on the server, and hands the sign-in result back to caller.
	 */
	public static void signIn(Activity caller, String... favoriteIds) throws IOException {
		// The property picks the QQ openid and is cleared once the third-party page finishes, so
		// later sign-ins don't inherit it.
		System.setProperty("stub.qq.openid", "qq-1001");
		Activity login = AppRunner.next(caller);
		login.findViewById(R.id.me_login_rlt_qq).performClick();
		Activity third = AppRunner.next(login);
		AppRunner.idleUntil(third::isFinishing, 10000);
		System.clearProperty("stub.qq.openid");
		for (String favoriteId : favoriteIds) {
			// Favourites are posted straight to the server with the signed-in user's token, before
			// the sign-in result goes back, so the caller reloads with them.
			HttpURLConnection http = (HttpURLConnection) new URL(ServerInfo.SERVER_URL + "tibet/v1/favorites").openConnection();
			http.setRequestMethod("POST");
			http.setDoOutput(true);
			try (OutputStream out = http.getOutputStream()) {
				out.write(("favorite_id=" + favoriteId + "&token=" + HLApplication.getOnlineUserInfo().getToken())
						.getBytes(StandardCharsets.UTF_8));
			}
			// Reading the response makes the request happen and throws on an error status, so a
			// rejected favourite fails the test.
			http.getInputStream().close();
		}
		// Results go back innermost first: the third-party page to sign-in, then sign-in to the
		// caller.
		finishTo(login, third);
		finishTo(caller, login);
	}

	/** Shares on QQ from the share page caller has just opened, and hands its result back. */
	public static void shareOnQQ(Activity caller) {
		// The share page is built from the intent the caller started, with the caller set as its
		// calling activity, as a page started for a result would have.
		ActivityController<ShareActivity> controller = Robolectric.buildActivity(ShareActivity.class,
				shadowOf(caller).getNextStartedActivity());
		shadowOf(controller.get()).setCallingActivity(caller.getComponentName());
		ShareActivity share = controller.setup().get();
		((ViewGroup) share.findViewById(R.id.shareLinLay)).getChildAt(0).performClick();
		AppRunner.idleUntil(share::isFinishing, 5000);
		finishTo(caller, share);
	}

	/** Hands callee's result back to caller, as the system does when callee finishes. */
	public static void finishTo(Activity caller, Activity callee) {
		// The callee's own starting intent is passed so that receiveResult can match it to the
		// request the caller made.
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	/** The rows' texts of a Me list, as its adapter holds them now. */
	public static String rows(FavoritesActivity list) {
		ListView rows = (ListView) list.findViewById(R.id.me_swipelistview_my_favorites);
		StringBuilder sb = new StringBuilder();
		// Asks the adapter for a fresh view for each row instead of reading on-screen children, so
		// every row counts; each text ends with ';', and an empty list gives "".
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			sb.append(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.my_favorites_textview)).getText()).append(';');
		}
		return sb.toString();
	}

	/** Taps the row of a Me list that reads text. */
	public static void tapRow(FavoritesActivity list, String text) {
		ListView rows = (ListView) list.findViewById(R.id.me_swipelistview_my_favorites);
		// Matches a whole row text; the adapter position is then used as the on-screen child
		// index, which holds only while the list is scrolled to the top.
		int position = java.util.Arrays.asList(rows(list).split(";")).indexOf(text);
		if (position < 0) {
			throw new AssertionError("no row " + text + " in " + rows(list));
		}
		rows.performItemClick(rows.getChildAt(position), position, position);
	}

	/** Connects or disconnects Wi-Fi and the mobile network. */
	public static void network(boolean wifi, boolean mobile) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Each network type gets its own NetworkInfo, connected or disconnected, and both are
		// marked available.
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				wifi ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				mobile ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, mobile ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	/** The text of the status-bar message on show, or null. */
	public static String notice() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> all = shadowOf(manager).getAllNotifications();
		// Takes the last of all posted notifications, by its EXTRA_TEXT; String.valueOf turns a
		// missing text into "null", not null.
		return all.isEmpty() ? null : String.valueOf(all.get(all.size() - 1).extras.getCharSequence(Notification.EXTRA_TEXT));
	}
}
