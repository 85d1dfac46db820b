/*
 * Robolectric tests drive the impressions screens through their views: the topic list on home, a
 * topic's photo pages in a PaperView, and the favourite flags that drop cached topic data. Each
 * test starts from AppRunner.fresh(). The helpers send real touch events or clicks, then poll with
 * AppRunner.idleUntil until the loads settle. System properties such as stub.fail and
 * stub.qq.openid steer what the requests return; they are set just before the action that needs
 * them. Results of finished activities are handed back by hand with receiveResult, innermost
 * activity first, so each caller sees what its callee returned.
 */
package com.solraren.tibetandroid.module.impression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Cache;
import com.solraren.tibetandroid.AppRunner;
import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.thirdshare.ShareActivity;
import com.solraren.tibetandroid.frame.util.PreferenceUtil;
import com.solraren.tibetandroid.frame.util.ServerInfo;
import com.solraren.tibetandroid.frame.view.PaperView;
import com.solraren.tibetandroid.frame.volley.task.VolleyManger;
import com.solraren.tibetandroid.module.me.MeLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** Impressions from home's third tile: the topics, a topic's photo pages, favourites. */
@RunWith(RobolectricTestRunner.class)
public class ImpressionTest {

	@Before
	public void setUp() throws Exception {
		AppRunner.fresh();
	}

	@After
	public void tearDown() {
		// Cleared after every test, even a failed one, so a property set midway can't make the
		// next test's requests fail or sign it in with an old openid.
		System.clearProperty("stub.fail");
		System.clearProperty("stub.qq.openid");
	}

	/** Home's impressions tile, with its topics loaded. */
	static Activity openHome() {
		Activity home = AppRunner.openTile(2);
		TextView topic = (TextView) home.findViewById(R.id.impression_textview_impression_topic);
		// A non-empty topic title is the sign that the topic list has been bound; the test fails
		// if that takes longer than 15 s.
		assertTrue(AppRunner.idleUntil(() -> topic.getText().length() > 0, 15000));
		return home;
	}

	/** The page a pager shows. */
	static View current(ViewPager pager) {
		// A ViewPager keeps neighbouring pages as children too, so the one on screen is the child
		// whose left edge equals the pager's scroll offset. For example, with 480 px pages and
		// item 1 current, scrollX is 480 and matches the child laid out at left 480.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		// Reached while the pager is still scrolling, when no child lines up; failing here avoids
		// clicking the wrong page.
		throw new AssertionError("no page on screen");
	}

	/** Signs in with QQ as openid on the sign-in page that caller has just opened. */
	static void signIn(Activity caller, String openid) {
		// Set before the QQ box is clicked, since the sign-in that click starts is the one meant
		// to use this openid.
		System.setProperty("stub.qq.openid", openid);
		Activity login = AppRunner.next(caller);
		login.findViewById(R.id.me_login_rlt_qq).performClick();
		Activity qq = AppRunner.next(login);
		// The QQ sign-in activity finishes by itself once it is done; its result is only read
		// after that.
		assertTrue(AppRunner.idleUntil(qq::isFinishing, 10000));
		// Results go back innermost first, QQ to the sign-in page and then the sign-in page to
		// caller, the order in which the activities close.
		back(login, qq);
		back(caller, login);
	}

	/** Hands callee's result to caller, as the system does when callee finishes. */
	static void back(Activity caller, Activity callee) {
		// Passes callee's own start intent so the shadow can match the result to the request
		// caller made.
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	/**
	 * Reads the text from the toast's own layout (toastTxt) rather than the toast's message, and
	 * returns null when no toast has been shown.
	 */
	static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toastTxt)).getText().toString();
	}

	/**
	 * The resource id the image's drawable was created from, so an icon's state can be compared
	 * with R.drawable ids.
	 */
	static int imageRes(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private static void touch(Activity activity, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// A single-pointer event stamped with the current uptime, sent to the decor view so it
		// passes through the real view tree, PaperView's touch handling included; it is recycled
		// once dispatched.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.getWindow().getDecorView().dispatchTouchEvent(event);
		event.recycle();
	}

	/** A finger's tap on the middle of view, at its place on screen, once the pages are still. */
	private static void tap(Activity activity, View view) {
		View paper = activity.findViewById(R.id.impression_page_pager_view_container);
		// A tap made while the container is still animating would land where the view is
		// mid-animation, not where it comes to rest.
		assertTrue(AppRunner.idleUntil(() -> paper.getAnimation() == null, 5000));
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		// The centre of view in screen coordinates; a 40x40 view at (20, 300) is tapped at (40,
		// 320).
		touch(activity, MotionEvent.ACTION_DOWN, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
		touch(activity, MotionEvent.ACTION_UP, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
		shadowOf(Looper.getMainLooper()).idle(); // a view that took the touch posts its click
	}

	@Test
	public void homeShowsTheTopicsAfterAReloadAndOpensThem() {
		// Offline, so the first load of topics fails and the reload button is shown.
		System.setProperty("stub.fail", "offline");
		Activity home = AppRunner.openTile(2);
		assertTrue(AppRunner.idleUntil(() -> home.findViewById(R.id.reLoadBtn) != null, 15000));
		// Cleared before the reload click so the second request succeeds.
		System.clearProperty("stub.fail");
		home.findViewById(R.id.reLoadBtn).performClick();
		ImageView cover = (ImageView) home.findViewById(R.id.impression_imageview_impression);
		// The cover's drawable being set is the sign that the reloaded topics are bound.
		assertTrue(AppRunner.idleUntil(() -> cover.getDrawable() != null, 10000));
		String screen = AppRunner.describe(home.getWindow().getDecorView());
		// All four topic titles must appear somewhere in the described view tree; the description
		// is the failure message.
		assertTrue(screen, screen.contains("\"西藏百页\"") && screen.contains("\"百页西藏\"")
				&& screen.contains("\"朝圣路上\"") && screen.contains("\"唐卡\""));

		cover.performClick();
		Intent photos = shadowOf(home).getNextStartedActivity();
		assertEquals(ImpressionPageActivity.class.getName(), photos.getComponent().getClassName());
		// The cover opens topic 1's photo pages.
		assertEquals(1, photos.getIntExtra("topicid", 0));
		ViewPager culture = (ViewPager) home.findViewById(R.id.impression_view_pager_culture);
		// Moves to item 1 without animation, then idles so the pager settles and current() can
		// find the page by its scroll offset.
		culture.setCurrentItem(1, false);
		AppRunner.idleFor(500);
		current(culture).performClick();
		Intent albums = shadowOf(home).getNextStartedActivity();
		assertEquals(AlbumMainActivity.class.getName(), albums.getComponent().getClassName());
		// The second culture page opens albums with topicsid 3 and pageno 1; note that this key
		// differs from the topicid used above.
		assertEquals(3, albums.getIntExtra("topicsid", 0));
		assertEquals(1, albums.getIntExtra("pageno", 0));
	}

	@Test
	public void photoPagesGrowPanFavouriteShareLinkZoomAndShrink() {
		// The rotation-vector sensor is registered before the page opens, so the photo page has a
		// sensor to listen to once a photo fills the screen.
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
		shadowOf(sensors).addSensor(rotation);
		Activity home = openHome();
		home.findViewById(R.id.impression_imageview_impression).performClick();
		Activity page = AppRunner.next(home);
		PaperView paper = (PaperView) page.findViewById(R.id.impression_page_pager_view_container);
		// Five pages laid out while the container is still scaled below 1 means the thumbnail
		// strip is showing.
		assertTrue(AppRunner.idleUntil(() -> paper.getChildCount() == 5 && paper.getScaleY() < 1, 10000));

		// drag the strip of thumbnails up: the first photo fills the screen and pans as the device turns
		touch(page, MotionEvent.ACTION_DOWN, 55, 440);
		// Moves from y 380 up to 80 in 60 px steps (380, 320, 260, 200, 140, 80), dragging the
		// strip 360 px up from the touch-down at 440.
		for (int y = 380; y >= 80; y -= 60) {
			touch(page, MotionEvent.ACTION_MOVE, 55, y);
		}
		touch(page, MotionEvent.ACTION_UP, 55, 80);
		// A registered sensor listener marks that the photo has grown to full screen.
		assertTrue(AppRunner.idleUntil(() -> !shadowOf(sensors).getListeners().isEmpty(), 10000));
		assertEquals(1f, paper.getScaleY(), 0);
		assertTrue((page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		View photo = paper.getChildAt(0);
		SeekBar seekBar = (SeekBar) photo.findViewById(R.id.impression_page_adapter_seekbar);
		// The progress before any turn is the baseline for the panning check.
		int middle = seekBar.getProgress();
		// The first event at bearing 0 gives a starting heading; the turn to 10 degrees must then
		// move the seek bar above the baseline.
		turnTo(sensors, rotation, 0);
		turnTo(sensors, rotation, 10);
		assertTrue("seek bar " + seekBar.getProgress(), seekBar.getProgress() > middle);

		// a finger on favourite, signed out: sign in first; then unfavourite
		ImageView favorite = (ImageView) photo.findViewById(R.id.impression_page_adapter_imageview_favorites);
		tap(page, favorite);
		// Peeked rather than taken, so the intent stays queued for signIn's AppRunner.next to
		// open.
		assertEquals(MeLoginActivity.class.getName(), shadowOf(page).peekNextStartedActivity().getComponent().getClassName());
		signIn(page, "qq-1001");
		// After sign-in the favourite that was asked for goes through, and the icon switches to
		// the favourited one.
		assertTrue(AppRunner.idleUntil(() -> imageRes(favorite) == R.drawable.icon_favorites_already, 10000));
		tap(page, favorite);
		assertTrue(AppRunner.idleUntil(() -> imageRes(favorite) == R.drawable.icon_favorites, 10000));
		// Unfavouriting while signed in opens nothing further.
		assertNull(shadowOf(page).getNextStartedActivity());

		tap(page, photo.findViewById(R.id.impression_page_adapter_imageview_share));
		assertEquals(ShareActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		// The 8p label opens the album for this photo, album 201.
		tap(page, photo.findViewById(R.id.impression_page_adapter_textview_8p));
		Intent album = shadowOf(page).getNextStartedActivity();
		assertEquals(AlbumMainActivity.class.getName(), album.getComponent().getClassName());
		assertEquals(201, album.getIntExtra("albumid", 0));
		tap(page, photo.findViewById(R.id.impression_page_adapter_imageview_image));
		Intent zoom = shadowOf(page).getNextStartedActivity();
		assertEquals(ImpressionImageActivity.class.getName(), zoom.getComponent().getClassName());
		// Zooming opens the first photo's image, m1.png.
		assertTrue(zoom.getStringExtra("imageurl").endsWith("/m1.png"));

		// BACK shrinks the photo back into the strip before it leaves
		page.onBackPressed();
		// BACK scales the container back below 1 instead of finishing the page.
		assertTrue(AppRunner.idleUntil(() -> paper.getScaleY() < 1, 5000));
		assertFalse(page.isFinishing());
		assertEquals(0, page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/** A rotation vector for the device lying flat with its top at the given compass bearing. */
	private static void turnTo(SensorManager sensors, Sensor rotation, double degrees) {
		// Half the angle, negated so that a clockwise bearing becomes the counter-clockwise z
		// rotation a rotation vector uses. The x and y parts are 0 (the device lies flat), so the
		// values form the unit quaternion (0, 0, sin, cos). For 10 degrees, half is about -0.0873
		// rad, giving (0, 0, -0.0872, 0.9962).
		double half = Math.toRadians(-degrees) / 2;
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(rotation)
				.setValues(new float[] { 0, 0, (float) Math.sin(half), (float) Math.cos(half) }).build());
	}

	@Test
	public void aSecondFavouriteWaitsForTheFirst() {
		// Opened directly with topicid 1, without going through home.
		Activity page = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), ImpressionPageActivity.class).putExtra("topicid", 1));
		PaperView paper = (PaperView) page.findViewById(R.id.impression_page_pager_view_container);
		// At least two pages are needed to click two different favourites.
		assertTrue(AppRunner.idleUntil(() -> paper.getChildCount() > 1, 15000));
		View favorite = paper.getChildAt(0).findViewById(R.id.impression_page_adapter_imageview_favorites);
		favorite.performClick(); // signed out: the sign-in page opens
		Intent login = shadowOf(page).getNextStartedActivity();
		assertEquals(MeLoginActivity.class.getName(), login.getComponent().getClassName());
		// Asking for a second favourite while the first is waiting on sign-in is refused with a
		// queue toast, and no second sign-in page opens.
		paper.getChildAt(1).findViewById(R.id.impression_page_adapter_imageview_favorites).performClick();
		assertEquals("收藏尚未完成，要排队哦", toast());
		assertNull(shadowOf(page).getNextStartedActivity());

		// the sign-in given up, a favourite may be asked for again
		shadowOf(page).receiveResult(login, Activity.RESULT_CANCELED, null);
		// After the cancelled sign-in nothing is pending, so the same click opens the sign-in page
		// again.
		favorite.performClick();
		assertNotNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void favouritesChangedFlagsDropTheCachedTopic() {
		Context app = RuntimeEnvironment.getApplication();
		Cache cache = VolleyManger.getInstance().getRequestQueue().getCache();
		// The cached entries for topics 2 and 3 are put under these keys; the asserts after
		// openHome show that home removes topic 2's entry and keeps topic 3's.
		String two = "0:" + ServerInfo.SERVER_URL + "tibet/v1/topics/2";
		String three = "0:" + ServerInfo.SERVER_URL + "tibet/v1/topics/3";
		Cache.Entry entry = new Cache.Entry();
		// An empty body is enough, as only the entry's presence is checked.
		entry.data = new byte[0];
		cache.initialize(); // its folder, before the queue's cache thread may have made it
		cache.put(two, entry);
		cache.put(three, entry);
		// Only topic two is flagged, so only its entry should be dropped.
		PreferenceUtil.setTopicTwoFavoritesChangedStatus(app, true);

		Activity home = openHome();
		assertNull(cache.get(two));
		assertNotNull(cache.get(three));
		assertFalse(PreferenceUtil.getTopicTwoFavoritesChangedStatus(app));

		// changed while home was away: dropped when it shows again
		PreferenceUtil.setTopicThreeFavoritesChangedStatus(app, true);
		// A pause followed by a resume stands for leaving home and coming back; the flag set in
		// between is acted on when home resumes.
		new Instrumentation().callActivityOnPause(home);
		new Instrumentation().callActivityOnResume(home);
		assertNull(cache.get(three));
		assertFalse(PreferenceUtil.getTopicThreeFavoritesChangedStatus(app));
	}
}
