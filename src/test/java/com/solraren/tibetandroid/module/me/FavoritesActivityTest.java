/*
 * Tests the favourites and want-to-go screens reached from the Me tab, against the server at
 * ServerInfo.SERVER_URL. Each test creates its own user through open_signup and open_signin, adds
 * favourites by id on the server, and sets that user as the app's online user. It then waits for
 * the Me tab counts before opening a list. api and swipeAndTapDelete are package-level helpers
 * that DownloadManagerActivityTest also uses. A delete goes through a swipe, the delete button and
 * a confirm dialog, and is checked both on screen and on the server.
 */
package com.solraren.tibetandroid.module.me;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solraren.library.frame.pojo.MSG;
import com.solraren.tibetandroid.AppRunner;
import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.application.HLApplication;
import com.solraren.tibetandroid.frame.pojo.FavoritesData;
import com.solraren.tibetandroid.frame.pojo.HLUser;
import com.solraren.tibetandroid.frame.util.ServerInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** The Me tab's favourites and want-to-go lists: each item, swipe to delete, the counts. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest {

	@Before
	public void setUp() throws Exception {
		AppRunner.fresh();
	}

	/** Sends form fields to the stand-in server as VolleyRequestTask does; answers the body. */
	static String api(String method, String path, String... keyValues) throws Exception {
		StringBuilder form = new StringBuilder();
		// keyValues is read in pairs: a key at each even index, then its value, URL-encoded as
		// UTF-8; keys are not encoded. For ("a","x y","b","1") the form is a=x+y&b=1. An odd count
		// throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < keyValues.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		}
		boolean get = method.equals("GET");
		// For GET the form becomes the query string after "?". For other methods the URL is the
		// bare path and the form goes in the body.
		HttpURLConnection conn = (HttpURLConnection) new URL(ServerInfo.SERVER_URL + path + (get ? "?" + form : "")).openConnection();
		conn.setRequestMethod(method);
		if (!get) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(form.toString().getBytes(StandardCharsets.UTF_8));
			}
		}
		// HttpURLConnection throws from getInputStream on a status of 400 or more, so a failed
		// call fails the test instead of returning an error body.
		try (InputStream in = conn.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** A user of this test alone, with these favourites, signed in through open_signin. */
	private static HLUser signInWithFavorites(String... favoriteIds) throws Exception {
		// The random suffix gives each test a user of its own, so its counts start from its own
		// favourites alone.
		String uid = "me3-" + UUID.randomUUID();
		api("POST", "tibet/v1/users/open_signup", "provider", "qq", "uid", uid, "name", "收藏者");
		// The sign-in answer is parsed straight into HLUser. Its token is what every later
		// favourites call sends.
		HLUser user = new Gson().fromJson(api("POST", "tibet/v1/users/open_signin", "provider", "qq", "uid", uid), HLUser.class);
		for (String id : favoriteIds) {
			api("POST", "tibet/v1/favorites", "token", user.getToken(), "favorite_id", id);
		}
		// The app side is signed in only by setting this user as the online user; no sign-in
		// screen is involved.
		HLApplication.setOnlineUserInfo(user);
		return user;
	}

	/** Swipes a row to the left, then taps the delete button that shows; answers the row's scroll. */
	static int swipeAndTapDelete(ListView list, int row) {
		ViewGroup child = (ViewGroup) list.getChildAt(row);
		// The touch starts at the row's vertical centre, 20 px inside the list's right edge.
		float y = child.getTop() + child.getHeight() / 2f, x = list.getWidth() - 20;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			// Five moves of 80 px, 10 ms apart, take x left by 400 px over 50 ms. The up event at
			// 60 ms ends at the same x - 400.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 80, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - 400, y, 0));
		// Read before the click, so this is the offset the swipe opened. Callers treat a value
		// above 0 as an opened row.
		int open = child.getScrollX();
		((ViewGroup) child.getChildAt(1)).getChildAt(0).performClick();
		return open;
	}

	private static String screen(Activity activity) {
		return AppRunner.describe(activity.getWindow().getDecorView());
	}

	/**
	 * Waits up to 5 s for both count texts to match, which shows the Me tab has loaded this user's
	 * favourites. The screen description becomes the failure message.
	 */
	private static MeMainActivity meTab(String favorites, String wantToGo) {
		MeMainActivity me = AppRunner.openTile(3);
		TextView fav = (TextView) me.findViewById(R.id.me_portrait_textview_faovrites_num);
		TextView want = (TextView) me.findViewById(R.id.me_portrait_textview_want_num);
		assertTrue(screen(me), AppRunner.idleUntil(
				() -> fav.getText().toString().equals(favorites) && want.getText().toString().equals(wantToGo), 5000));
		return me;
	}

	@Test
	public void wantToGoListsEachSpotAndSwipeDeleteCancelsItOnTheServer() throws Exception {
		// With these ids the Me tab shows 1 favourite and 2 want-to-go, matching the one "m" id
		// and the two "l" ids.
		HLUser user = signInWithFavorites("m1", "l1", "l4");
		MeMainActivity me = meTab("1", "2");
		me.findViewById(R.id.me_portrait_layout_want_to_go).performClick();
		Activity want = AppRunner.next(me);
		ListView list = (ListView) want.findViewById(R.id.me_swipelistview_my_favorites);
		// Waits until both rows have an image drawable, so the list is filled before the screen is
		// described.
		assertTrue(AppRunner.idleUntil(() -> ((ImageView) list.getChildAt(0).findViewById(R.id.my_favorites_imageview)).getDrawable() != null
				&& ((ImageView) list.getChildAt(1).findViewById(R.id.my_favorites_imageview)).getDrawable() != null, 5000));
		String shown = screen(want);
		assertTrue(shown, shown.contains("\"我想去\"") && shown.contains("items=2") && shown.contains("\"布达拉宫\"")
				&& shown.contains("\"纳木错\"") && !shown.contains("暂无内容"));

		// A scroll above 0 shows the swipe opened the row before the delete button was tapped.
		assertTrue(swipeAndTapDelete(list, 0) > 0);
		String dialog = AppRunner.describe(AppRunner.latestDialog().getWindow().getDecorView());
		assertTrue(dialog, dialog.contains("\"确定取消收藏吗？\"") && dialog.contains("\"确定\""));
		AppRunner.latestDialog().findViewById(R.id.okBtn).performClick();
		assertTrue(AppRunner.idleUntil(() -> list.getCount() == 1, 5000));
		shown = screen(want);
		assertTrue(shown, shown.contains("\"纳木错\"") && !shown.contains("布达拉宫"));
		String onServer = api("GET", "tibet/v1/favorites", "token", user.getToken());
		// l1 remains on the server and l4 is gone, so the first row, 布达拉宫, was l4.
		assertTrue(onServer, onServer.contains("\"l1\"") && !onServer.contains("\"l4\""));
	}

	@Test
	public void wantToGoReloadTakesAnAnswerWithOnlyItsSpots() throws Exception {
		HLUser user = signInWithFavorites("l1", "l4");
		MeMainActivity me = meTab("0", "2");
		me.findViewById(R.id.me_portrait_layout_want_to_go).performClick();
		FavoritesActivity want = AppRunner.next(me);
		// l1 is cancelled on the server after the screen has opened, so the next answer holds only
		// l4.
		api("POST", "tibet/v1/favorites/cancel", "token", user.getToken(), "favorite_id", "l1");
		// the reload's answer as a server may give it for type=landscape: no album part
		FavoritesData reloaded = new Gson().fromJson(api("GET", "tibet/v1/favorites", "token", user.getToken(), "type", "landscape"), FavoritesData.class);
		// The material part is removed so the answer has only its spots. refreshUI must still show
		// the one spot and not the empty-state text.
		reloaded.setMaterial(null);
		// The answer is handed to refreshUI directly as a successful MSG, in place of a reload
		// from the network.
		want.refreshUI(2, new MSG(true, reloaded));
		AppRunner.idleFor(100);
		String shown = screen(want);
		assertTrue(shown, shown.contains("items=1") && shown.contains("\"布达拉宫\"") && !shown.contains("纳木错") && !shown.contains("暂无内容"));
	}

	@Test
	public void theMeTabCountFollowsWhenTheLastFavouriteIsCancelled() throws Exception {
		signInWithFavorites("m3");
		MeMainActivity me = meTab("1", "0");
		me.findViewById(R.id.me_portrait_layout_favorites).performClick();
		Activity favorites = AppRunner.next(me);
		ListView list = (ListView) favorites.findViewById(R.id.me_swipelistview_my_favorites);
		String shown = screen(favorites);
		assertTrue(shown, shown.contains("\"我的收藏\"") && shown.contains("\"羊湖之蓝\""));

		swipeAndTapDelete(list, 0);
		AppRunner.latestDialog().findViewById(R.id.okBtn).performClick();
		assertTrue(AppRunner.idleUntil(() -> list.getCount() == 0, 5000));
		assertTrue(screen(favorites).contains("\"暂无内容\""));

		// Back must finish the screen. receiveResult then passes the finished screen's result code
		// to the Me tab, which must refresh its favourite count to 0.
		favorites.findViewById(R.id.backImgBtn).performClick();
		assertTrue(favorites.isFinishing());
		shadowOf(me).receiveResult(favorites.getIntent(), shadowOf(favorites).getResultCode(), null);
		TextView count = (TextView) me.findViewById(R.id.me_portrait_textview_faovrites_num);
		assertTrue(AppRunner.idleUntil(() -> count.getText().toString().equals("0"), 5000));
	}
}
