/*
 * Exercises a spot's page through the object registered on its WebView as ScenicJS, which the
 * shadow hands back. The tests call its bridge methods directly and check what each one does: the
 * javascript: URL loaded back into the page, the notice posted, the activity started or the dialog
 * shown. page waits until the last loaded URL is the local xz/index2.html before fetching the
 * bridge, so every test calls it before any bridge call. Tests that need network calls to fail set
 * stub.fail to offline, and tearDown clears it so a failed test leaves the next one online. The
 * first test walks a whole visit from the want-to-go list and back; the others isolate signing in,
 * a failed cancel, the bridge thread and reload.
 */
package com.solraren.tibetandroid.module.scenic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solraren.library.frame.view.imageviewzoom.ImageViewTouch;
import com.solraren.tibetandroid.AppRunner;
import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.imageloader.ImageLoader;
import com.solraren.tibetandroid.frame.pojo.Landscape;
import com.solraren.tibetandroid.frame.pojo.LandscapeDetail;
import com.solraren.tibetandroid.frame.util.HLConstants;
import com.solraren.tibetandroid.module.impression.ImpressionImageActivity;
import com.solraren.tibetandroid.module.me.FavoritesActivity;
import com.solraren.tibetandroid.module.me.MeLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A spot's page; its bridge is called the way xz/index2.html calls it (Robolectric runs no JavaScript). */
@RunWith(RobolectricTestRunner.class)
public class ScenicWebViewActivityTest {

	@Before
	public void setUp() throws Exception {
		AppRunner.fresh();
	}

	@After
	public void tearDown() {
		System.clearProperty("stub.fail");
	}

	@Test
	public void aSpotFromTheWantToGoList() throws Exception {
		FavoritesActivity list = UserSteps.meList(R.id.me_portrait_layout_want_to_go, "l1", "l4");
		UserSteps.tapRow(list, "布达拉宫");
		// Peeked rather than taken, so AppRunner.next can still take the same started intent.
		int wantToGo = shadowOf(list).peekNextStartedActivityForResult().requestCode;
		ScenicWebViewActivity spot = AppRunner.next(list);
		ScenicWebViewActivity js = page(spot);
		LandscapeDetail detail = js.getLandscapeDetail();
		assertTrue(detail.isIs_favorite());
		String photoUrl = first(detail.getPhotosJsonStr()).get("image").getAsString();
		ImageLoader.getLocalImageFile(photoUrl, HLConstants.CACHE_IMG).delete();
		assertEquals(photoUrl, js.getImageUrl(photoUrl)); // the network link while it is being cached
		assertTrue(AppRunner.idleUntil(() -> js.getImageUrl(photoUrl).startsWith("file:///"), 10000));

		js.favorites(); // the page's favourite button, on a favourite
		AppRunner.idleFor(2500);
		assertTrue(AppRunner.idleUntil(() -> "取消收藏成功".equals(UserSteps.notice()), 10000));
		AppRunner.idleFor(1000);
		// After the cancel, the bridge loads unFavorites() into the page so the page's button
		// shows the new state.
		assertEquals("javascript:unFavorites();", lastUrl(spot));

		spot.findViewById(R.id.rightImgBtn).performClick();
		// The title's right button opens the share page; shareOnQQ completes it and returns its
		// result here, which posts 分享成功.
		UserSteps.shareOnQQ(spot);
		assertEquals("分享成功", UserSteps.notice());

		js.showPlayRuleAdviceDialog("游玩守则");
		Dialog rules = AppRunner.latestDialog();
		// For 游玩守则 the dialog lists three entries on a bitmap background.
		assertEquals(3, ((ListView) rules.findViewById(R.id.ruleListView)).getCount());
		assertTrue(rules.findViewById(R.id.ruleRelay).getBackground() instanceof BitmapDrawable);
		AppRunner.idleFor(700);
		rules.findViewById(R.id.closeImgBtn).performClick();
		AppRunner.idleFor(400);
		assertFalse(rules.isShowing());
		// The same Dialog object is reused: opened again for 门票费用, it shows a single text, 200元,
		// in the scroll view.
		js.showPlayRuleAdviceDialog("门票费用");
		assertEquals("200元", ((TextView) rules.findViewById(R.id.ruleContentTxtView)).getText().toString());
		assertEquals(View.VISIBLE, rules.findViewById(R.id.ruleContentScrollView).getVisibility());

		JsonObject cover = first(detail.getCoversJsonStr());
		// readMore opens the cover page with the cover's title in its title bar and loads its link
		// into a WebView with the same id.
		js.readMore(cover.get("title").getAsString(), cover.get("link_url").getAsString());
		ScenicCoverWebActivity more = AppRunner.next(spot);
		assertEquals("雪域宫殿", ((TextView) more.findViewById(R.id.titleTxtView)).getText().toString());
		assertEquals(cover.get("link_url").getAsString(), lastUrl(more));

		// A recommendation opens another spot page, whose detail is 大昭寺.
		js.startRecomScenicActivity(first(detail.getRecommendsJsonStr()).get("to_landscape_id").getAsString());
		assertEquals("大昭寺", page(AppRunner.next(spot)).getLandscapeDetail().getName());

		js.showImg(photoUrl);
		ImpressionImageActivity photo = AppRunner.next(spot);
		ImageViewTouch image = (ImageViewTouch) photo.findViewById(R.id.impression_imageview_image);
		assertTrue(AppRunner.idleUntil(() -> image.getDrawable() != null, 10000));
		// The first tap starts the gesture. The second tap, 150 later, falls within the double-tap
		// window and zooms to scale 2.
		tap(image, 0);
		tap(image, 150); // a double tap zooms in
		AppRunner.idleFor(400);
		assertEquals(2f, image.getScale(), 0.01f);
		// A lone tap after the zoom settles finishes the photo page.
		tap(image, 0);
		AppRunner.idleFor(400);
		assertTrue(photo.isFinishing());

		js.startScenicPanoramaActivity(first(detail.getPanosJsonStr()).get("pano_id").getAsString());
		// The panorama start is checked by its intent only: the chosen pano_id s4 and a list of
		// two panoramas.
		Intent pano = shadowOf(spot).getNextStartedActivity();
		assertEquals("s4", pano.getStringExtra("panoId"));
		assertEquals(2, ((List<?>) pano.getSerializableExtra("panoList")).size());

		// Back finishes the spot with the result code the list reads; the favourite cancelled
		// above drops 布达拉宫 from the reloaded list while 纳木错 stays.
		spot.backClick(null);
		// by the list's own request code: the recommended spot's later start hides it from receiveResult
		shadowOf(list).callOnActivityResult(wantToGo, shadowOf(spot).getResultCode(), null);
		assertTrue(AppRunner.idleUntil(() -> !UserSteps.rows(list).contains("布达拉宫"), 10000));
		assertTrue(UserSteps.rows(list), UserSteps.rows(list).contains("纳木错"));
	}

	@Test
	public void favouriteSignedOutSignsInFirst() throws Exception {
		// Spot 2 is opened directly, with no one signed in.
		ScenicWebViewActivity spot = AppRunner.start(spotIntent("2"));
		ScenicWebViewActivity js = page(spot);

		js.favorites();
		Activity login = AppRunner.next(spot);
		assertEquals(MeLoginActivity.class, login.getClass());
		UserSteps.finishTo(spot, login); // left without signing in
		AppRunner.idleFor(1000);
		// Leaving sign-in unsigned still tells the page that the spot is not a favourite.
		assertEquals("javascript:unFavorites();", lastUrl(spot));

		js.favorites();
		// The second try signs in, and the favourite call goes ahead on return, ending with
		// favorites() loaded into the page.
		UserSteps.signIn(spot);
		AppRunner.idleFor(2500);
		assertTrue(AppRunner.idleUntil(() -> "收藏成功".equals(UserSteps.notice()), 10000));
		AppRunner.idleFor(1000);
		assertEquals("javascript:favorites();", lastUrl(spot));
	}

	@Test
	public void aCancelCutOffByTheNetworkKeepsTheFavouriteAndLetsItBeTriedAgain() throws Exception {
		ScenicWebViewActivity spot = AppRunner.start(spotIntent("2"));
		ScenicWebViewActivity js = page(spot);
		js.favorites();
		UserSteps.signIn(spot);
		AppRunner.idleFor(2500);
		assertTrue(AppRunner.idleUntil(() -> "收藏成功".equals(UserSteps.notice()), 10000));
		AppRunner.idleFor(1000);

		// With offline set the cancel fails and the page is told the spot is still a favourite;
		// once the property is cleared, a retry cancels.
		System.setProperty("stub.fail", "offline");
		js.favorites();
		AppRunner.idleFor(2500);
		assertTrue(AppRunner.idleUntil(() -> "取消收藏失败".equals(UserSteps.notice()), 10000));
		AppRunner.idleFor(1000);
		assertEquals("javascript:favorites();", lastUrl(spot));
		System.clearProperty("stub.fail");
		js.favorites();
		AppRunner.idleFor(2500);
		assertTrue(AppRunner.idleUntil(() -> "取消收藏成功".equals(UserSteps.notice()), 10000));
	}

	@Test
	public void theRulesOpenWhenThePageCallsOnTheBridgeThread() throws Exception {
		ScenicWebViewActivity js = page(AppRunner.start(spotIntent("1")));
		// An array, so the lambda can hand a throwable back to the test thread.
		Throwable[] thrown = new Throwable[1];
		// Calls from a plain thread, as a WebView does for bridge methods, so the bridge has to
		// pass the dialog work to the main thread, which the later poll lets run.
		Thread bridge = new Thread(() -> {
			try {
				js.showPlayRuleAdviceDialog("门票费用");
			} catch (Throwable e) {
				thrown[0] = e;
			}
		});
		bridge.start();
		bridge.join();
		// After join, a null here shows that the call itself did not throw off the main thread.
		assertNull(thrown[0]);
		assertTrue(AppRunner.idleUntil(() -> AppRunner.latestDialog() != null && AppRunner.latestDialog().isShowing(), 10000));
		assertEquals("120元", ((TextView) AppRunner.latestDialog().findViewById(R.id.ruleContentTxtView)).getText().toString());
	}

	@Test
	public void aNetworkFailureShowsTheReloadView() {
		// Set before the start, so the first load already fails and the reload button appears.
		System.setProperty("stub.fail", "offline");
		ScenicWebViewActivity spot = AppRunner.start(spotIntent("1"));
		assertTrue(AppRunner.idleUntil(() -> spot.findViewById(R.id.reLoadBtn) != null, 10000));
		System.clearProperty("stub.fail");
		// The property is cleared first, so the reload reaches the server and loads spot 1, 纳木错.
		spot.findViewById(R.id.reLoadBtn).performClick();
		assertEquals("纳木错", page(spot).getLandscapeDetail().getName());
	}

	/** The spot as the want-to-go list hands it on. */
	static Intent spotIntent(String id) {
		// Only the id is set; the activity fetches the rest of the detail itself.
		Landscape landscape = new Gson().fromJson("{\"id\":\"" + id + "\"}", Landscape.class);
		return new Intent(RuntimeEnvironment.getApplication(), ScenicWebViewActivity.class).putExtra("landscape", landscape);
	}

	/** The bridge the local page talks to, once the page is loaded. */
	static ScenicWebViewActivity page(Activity spot) {
		AppRunner.idleUntil(() -> "file:///android_asset/xz/index2.html".equals(lastUrl(spot)), 10000);
		return (ScenicWebViewActivity) shadowOf((WebView) spot.findViewById(R.id.scenicWebView)).getJavascriptInterface("ScenicJS");
	}

	static String lastUrl(Activity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.scenicWebView)).getLastLoadedUrl();
	}

	/** The first entry of one of the detail's JSON lists, as the page reads it. */
	private static JsonObject first(String json) {
		// Each of the detail's lists is a JSON array string; get(0) throws if the array is empty.
		return JsonParser.parseString(json).getAsJsonArray().get(0).getAsJsonObject();
	}

	/** A finger down and up at the view's centre, after ms. */
	private static void tap(View view, long afterMs) {
		// The events are stamped afterMs ahead of now, with the up 50 later, so two taps 150 apart
		// read as a double tap.
		long t = SystemClock.uptimeMillis() + afterMs;
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}
