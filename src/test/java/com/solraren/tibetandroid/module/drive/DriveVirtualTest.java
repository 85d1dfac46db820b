/*
 * Exercises the virtual drive screen reached from the drive hub. It covers the FoldeView of three
 * route cards, unlocking a route by signing in and sharing, the section wheel leading to the guide
 * pager and the panoramas, downloading a route and playing it offline, server failures, and
 * pausing a download. openVirtual() sets the fields virtual and folde, which the card, touch, tap
 * and drag helpers read, so each test calls it first. Touches go straight to folde, with
 * coordinates relative to it, and waits run the main looper's clock through AppRunner. tearDown
 * clears the system properties a test sets.
 */
package com.solraren.tibetandroid.module.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.solraren.library.frame.util.MathUtil;
import com.solraren.stubserver.StubServer;
import com.solraren.tibetandroid.AppRunner;
import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.application.HLApplication;
import com.solraren.tibetandroid.frame.imageloader.ImageLoader;
import com.solraren.tibetandroid.frame.pojo.DriveRoad;
import com.solraren.tibetandroid.frame.pojo.DriveRoadSection;
import com.solraren.tibetandroid.frame.pojo.service.DriveRoadService;
import com.solraren.tibetandroid.frame.util.FileUtil;
import com.solraren.tibetandroid.frame.util.HLConstants;
import com.solraren.tibetandroid.frame.util.ServerInfo;
import com.solraren.tibetandroid.frame.view.FoldeView;
import com.solraren.tibetandroid.frame.view.SectorView;
import com.solraren.tibetandroid.frame.view.WheelView;
import com.solraren.tibetandroid.module.drive.adpter.RouteWheelAdapter;
import com.solraren.tibetandroid.module.me.MeMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The virtual drive: route cards, unlocking by a share, a section's guide, offline routes. */
@RunWith(RobolectricTestRunner.class)
public class DriveVirtualTest {

	/**
	 * The virtual drive activity last opened; each openVirtual() call replaces it.
	 */
	private Activity virtual;
	/**
	 * That activity's card view; tap() measures positions against it and touch() sends events to
	 * it.
	 */
	private FoldeView folde;

	@Before
	public void setUp() throws Exception {
		AppRunner.fresh();
	}

	@After
	public void tearDown() {
		System.clearProperty("stub.fail");
		System.clearProperty("stub.qq.openid");
	}

	/** Home's drive tile, then the virtual drive tile; true once the cards show. */
	private boolean openVirtual() {
		Activity hub = AppRunner.openTile(1);
		hub.findViewById(R.id.virtualRelay).performClick();
		virtual = AppRunner.next(hub);
		folde = (FoldeView) virtual.findViewById(R.id.foldeView);
		// Three children means all three route cards are laid out. The result is returned, not
		// asserted, so the reload test can call this when no card will come.
		return AppRunner.idleUntil(() -> folde.getChildCount() == 3, 5000);
	}

	/** True once every card shows its image. */
	private boolean imagesIn() {
		// All three card backgrounds must be BitmapDrawables, which is how each card's image shows
		// once it has arrived.
		return AppRunner.idleUntil(() -> folde.getChildAt(0).getBackground() instanceof BitmapDrawable
				&& folde.getChildAt(1).getBackground() instanceof BitmapDrawable
				&& folde.getChildAt(2).getBackground() instanceof BitmapDrawable, 5000);
	}

	/** The card in front. */
	private View card() {
		return folde.getCurrChildView();
	}

	private String name() {
		return ((TextView) card().findViewById(R.id.routeNameTxtView)).getText().toString();
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		folde.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** A finger's tap on a card's view, where the screen shows it. */
	private void tap(View target) {
		int[] at = new int[2];
		int[] origin = new int[2];
		target.getLocationInWindow(at);
		folde.getLocationInWindow(origin);
		// Both locations are window coordinates, so their difference is target's place inside
		// folde, and half the size aims at its centre. A 40 by 40 view at window 120,500 in a
		// folde at 0,300 is tapped at 140,220.
		float x = at[0] - origin[0] + target.getWidth() / 2f;
		float y = at[1] - origin[1] + target.getHeight() / 2f;
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** A finger's drag over the cards by dy, then the turn's animation. */
	private void drag(float dy) {
		// The drag starts low for an upward move and high for a downward one, so both cover the
		// same band: dy -200 runs from 300 to 100, and dy 200 from 100 to 300.
		float y = dy < 0 ? 300 : 100;
		touch(MotionEvent.ACTION_DOWN, 100, y);
		// Ten equal moves, 20 pixels each for a dy of 200, so the view sees a gradual drag rather
		// than a single jump.
		for (int i = 1; i <= 10; i++) {
			touch(MotionEvent.ACTION_MOVE, 100, y + dy * i / 10);
		}
		touch(MotionEvent.ACTION_UP, 100, y + dy);
		// One second of looper time lets the turning animation end before the front card is read.
		AppRunner.idleFor(1000);
	}

	/** Runs the main looper with its clock (delayed posts, animations) until cond holds. */
	private static boolean until(BooleanSupplier cond) {
		return AppRunner.idleUntil(() -> {
			// Each check first advances 50 ms of clock, so posted delays and animations move on;
			// the whole wait gives up after 8 seconds.
			AppRunner.idleFor(50);
			return cond.getAsBoolean();
		}, 8000);
	}

	/** Hands a finished child's result back to the activity that started it. */
	private static void back(Activity child, Activity parent) {
		// The child's result code and data reach the parent as a delivered result; the sign-in and
		// share chain passes its results back through this, child to parent, one step at a time.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	@Test
	public void routesShowAsFoldingCardsThatTurnAndWrap() {
		assertTrue(openVirtual());
		assertTrue(imagesIn());
		AppRunner.idleFor(1000); // each image's arrival plays the cards' rebound
		String screen = AppRunner.describe(card());
		assertTrue(screen, screen.contains("#routeNameTxtView \"拉萨—纳木错\"") && screen.contains("\"240 KM\"")
				&& screen.contains("#fromNameTxtView \"拉萨\"") && screen.contains("#toNameTxtView \"纳木错\"")
				&& screen.contains("\"从拉萨出发，翻越那根\n拉山口，抵达天湖纳木错。\""));

		// Each upward drag brings the next card, three of them wrap round to the first, and a
		// downward drag goes back one.
		drag(-200);
		assertEquals("拉萨—日喀则", name());
		drag(-200);
		assertEquals("拉萨—林芝", name());
		drag(-200);
		assertEquals("拉萨—纳木错", name());
		drag(200);
		assertEquals("拉萨—林芝", name());
	}

	@Test
	public void lockedRouteUnlocksBySharingAfterSignIn() {
		System.setProperty("stub.qq.openid", "qq-1001");
		assertTrue(openVirtual());
		assertTrue(imagesIn()); // a card image that comes in later lays the cards out afresh
		drag(-200);
		// The card one drag away is the locked one here, and its lock overlay shows.
		View lock = card().findViewById(R.id.lockRelay);
		assertEquals(View.VISIBLE, lock.getVisibility());

		// tap sends the touch through folde, as a finger would, rather than clicking the image
		// view directly.
		tap(lock.findViewById(R.id.lockImgView));
		Dialog ask = AppRunner.latestDialog();
		assertTrue(AppRunner.describe(ask.getWindow().getDecorView()).contains("\"分享后，可以随时查看哦~\""));
		// Confirming leads to sign-in first; the share screen only comes after the login result
		// has been passed back.
		ask.findViewById(R.id.okBtn).performClick();
		Activity login = AppRunner.next(virtual);
		login.findViewById(R.id.me_login_rlt_qq).performClick();
		Activity qq = AppRunner.next(login);
		// The sign-in activity finishes itself once it is done; its result must then travel back
		// to login, and from login to virtual.
		assertTrue(AppRunner.idleUntil(qq::isFinishing, 5000));
		back(qq, login);
		back(login, virtual);

		Activity share = AppRunner.next(virtual);
		// The share screen's extras carry the route's name, checked as the text of the whole
		// Bundle.
		assertTrue(share.getIntent().getExtras().toString(), share.getIntent().getExtras().toString().contains("拉萨—日喀则"));
		((ViewGroup) share.findViewById(R.id.shareLinLay)).getChildAt(0).performClick(); // QQ
		assertTrue(AppRunner.idleUntil(share::isFinishing, 5000));
		back(share, virtual);
		// The lock does not go at once when the share result comes back, so until() keeps the
		// clock moving while it waits.
		assertTrue(until(() -> lock.getVisibility() == View.INVISIBLE));

		// the server keeps it open for this device, signed out too; another device still sees the lock
		HLApplication.setOnlineUserInfo(null);
		assertTrue(openVirtual());
		drag(-200);
		assertEquals(View.INVISIBLE, card().findViewById(R.id.lockRelay).getVisibility());
		// Another device_id in the default preferences makes the next openVirtual() ask as a
		// different device.
		PreferenceManager.getDefaultSharedPreferences(virtual).edit().putString("device_id", "drive-other").commit();
		assertTrue(openVirtual());
		drag(-200);
		assertEquals(View.VISIBLE, card().findViewById(R.id.lockRelay).getVisibility());
	}

	@Test
	public void sectionWheelOpensTheGuideThenThePanoramas() {
		assertTrue(openVirtual());
		// The round image on the front card opens the wheel of its route's sections.
		tap(card().findViewById(R.id.roundImgView));
		Dialog wheel = AppRunner.latestDialog();
		assertTrue(wheel.isShowing());
		RouteWheelAdapter sections = (RouteWheelAdapter) ((WheelView) wheel.findViewById(R.id.wheelView)).getAdapter();
		assertEquals(3, sections.getItemsCount());
		// The first card's route has three sections, and item 2 is the name of the third.
		assertEquals("当雄—纳木错", sections.getItem(2));
		wheel.findViewById(R.id.okBtn).performClick();

		Activity guide = AppRunner.next(virtual);
		ViewPager pages = (ViewPager) guide.findViewById(R.id.driveRoadViewPager);
		AppRunner.idleFor(1000);
		String screen = AppRunner.describe(guide.getWindow().getDecorView());
		assertTrue(screen, screen.contains("\"路段介绍\"") && screen.contains("\"沿青藏公路北行。\""));
		assertEquals(3, ((ViewGroup) guide.findViewById(R.id.driveRoadDotMarksView)).getChildCount());
		pages.setCurrentItem(3);
		AppRunner.idleFor(1000);
		screen = AppRunner.describe(guide.getWindow().getDecorView());
		assertTrue(screen, screen.contains("\"注意事项\"") && screen.contains("\"注意限速。\""));

		// a swipe past the last page
		long down = SystemClock.uptimeMillis();
		// Eleven events of one gesture sharing a down time: a down at x 250, nine moves 20 pixels
		// left each, and an up at x 50, with 16 ms of clock between them so the pager sees a
		// fling.
		for (int i = 0; i <= 10; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			pages.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 250 - 20 * i, 200, 0));
			AppRunner.idleFor(16);
		}
		for (int frame = 0; frame < 60; frame++) { // what drawing the frames does: the pager settles
			// Nothing draws frames here, so computeScroll is called by hand; sixty calls 16 ms
			// apart give the pager about a second to settle, and the swipe past the end starts the
			// panoramas.
			pages.computeScroll();
			AppRunner.idleFor(16);
		}
		Activity panoramas = AppRunner.next(guide);
		assertTrue(panoramas instanceof DrivePanoActivity);
		// The section and the route reach DrivePanoActivity as serializable extras.
		assertEquals("11", ((DriveRoadSection) panoramas.getIntent().getSerializableExtra("driveRoadSection")).getId());
		assertEquals("1", ((DriveRoad) panoramas.getIntent().getSerializableExtra("driveRoad")).getId());
	}

	@Test
	public void theWheelColoursARouteOfMoreThanTenSections() {
		List<DriveRoadSection> sections = new ArrayList<DriveRoadSection>();
		for (int i = 0; i < 12; i++) {
			sections.add(new DriveRoadSection());
		}
		// With twelve sections the adapter still gives a colour for index 10, which is black.
		assertEquals(Color.BLACK, new RouteWheelAdapter(sections).getItemColor(10));
	}

	@Test
	public void downloadFillsTheSectorAndTheRoutePlaysOfflineFromDownloads() {
		assertTrue(openVirtual());
		ImageButton download = (ImageButton) card().findViewById(R.id.downloadBtn);
		SectorView sector = (SectorView) card().findViewById(R.id.sectorView);
		// The download is started through folde as a finger tap; the button's tag reads finish
		// once it ends.
		tap(download);
		assertTrue(AppRunner.idleUntil(() -> "finish".equals(download.getTag()), 10000));
		assertEquals(100f, sector.getCurrProgress(), 0f);
		assertEquals(2, download.getDrawable().getLevel());
		// The progress saved for route 1 reaches 100 apart from the view, so it is waited for on
		// its own.
		assertTrue(AppRunner.idleUntil(() -> AppRunner.savedProgress("1") == 100f, 5000));

		MeMainActivity me = AppRunner.openTile(3);
		me.findViewById(R.id.me_item_download).performClick();
		Activity downloads = AppRunner.next(me);
		ListView list = (ListView) downloads.findViewById(R.id.downSwipeListView);
		assertTrue(AppRunner.describe(list).contains("\"拉萨—纳木错\""));
		System.setProperty("stub.fail", "offline"); // and the phone has no network
		// Clearing the mobile network info in the shadow ConnectivityManager means the app sees no
		// connection, on top of the failing server.
		shadowOf((ConnectivityManager) virtual.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity pano = AppRunner.next(downloads);
		TextView title = (TextView) pano.findViewById(R.id.titleTxtView);
		assertTrue(until(() -> "出拉萨城".equals(title.getText().toString()))); // the first panorama, from the cache
	}

	@Test
	public void serverFailureShowsTheCachedRoutesAndWithoutThemTheReloadView() {
		assertTrue(openVirtual()); // the list is cached
		// With a 500 from the server, the second open still shows the first card, taken from the
		// file the first open cached.
		System.setProperty("stub.fail", "500");
		assertTrue(openVirtual());
		assertEquals("拉萨—纳木错", name());

		// With no cache file and the server offline there is nothing to show, so the reload view
		// takes the place of the cards.
		new File(HLConstants.CACHE_DRIVE_ROAD_FILE_PATH).delete();
		System.setProperty("stub.fail", "offline");
		// Its result is ignored: no card will arrive, and the reload button is waited for instead.
		openVirtual();
		assertTrue(AppRunner.idleUntil(() -> virtual.findViewById(R.id.reLoadBtn) != null, 5000));
		assertEquals(0, folde.getChildCount());
		System.clearProperty("stub.fail");
		// Once the property is cleared, a reload click fetches the three routes again, and the
		// reload view leaves the view tree.
		virtual.findViewById(R.id.reLoadBtn).performClick();
		assertTrue(AppRunner.idleUntil(() -> folde.getChildCount() == 3, 5000));
		assertNull(virtual.findViewById(R.id.reLoadBtn));
	}

	@Test
	public void aSecondTapPausesTheDownloadAndTheNextResumes() throws Exception {
		// Every cached image is deleted first, so only the thumbnail copied below is already on
		// the phone.
		for (File image : FileUtil.getDirectory(HLConstants.CACHE_IMG).listFiles()) {
			image.delete();
		}
		// the route's first image (the first panorama's thumbnail) is on the phone already
		Files.copy(Paths.get("stubs/server/data/media/pr1.png"),
				ImageLoader.getLocalImageFile(ServerInfo.SERVER_URL + "media/pr1.png", HLConstants.CACHE_IMG).toPath());
		assertTrue(openVirtual());
		assertTrue(imagesIn()); // their requests done, the server is free to hold
		ImageButton download = (ImageButton) card().findViewById(R.id.downloadBtn);
		SectorView sector = (SectorView) card().findViewById(R.id.sectorView);
		tap(download);
		AppRunner.idleFor(300); // the button's fade; then the route's panorama list is asked for
		// Waits in real time, up to 250 times 20 ms, while the main looper has nothing queued, and
		// stops once a task is posted to it.
		for (int wait = 0; wait < 250 && shadowOf(Looper.getMainLooper()).isIdle(); wait++) {
			Thread.sleep(20); // until its answer waits on the main thread
		}
		// While the socket is held the server cannot answer, so the download stops after the first
		// image and the tap pauses it there; closing the socket frees the server.
		try (Socket hold = holdServer()) {
			assertTrue(until(() -> sector.getCurrProgress() > 0)); // the first image counts; the next waits on the server
			tap(download);
			assertEquals(0, download.getDrawable().getLevel());
		}
		// The saved progress may not yet be numeric, hence the isNumber check before it is parsed.
		assertTrue(until(() -> MathUtil.isNumber(new DriveRoadService().queryById("1").getProgress())
				&& Float.parseFloat(new DriveRoadService().queryById("1").getProgress()) > 0));
		AppRunner.idleFor(50); // the paused image's progress, posted before it was saved
		float paused = Float.parseFloat(new DriveRoadService().queryById("1").getProgress());
		assertTrue(paused + "", paused < 100);
		// The sector shows the same value as the database, within 0.01.
		assertEquals(paused, sector.getCurrProgress(), 0.01f);

		// A third tap resumes the download and runs it to its end.
		tap(download);
		assertTrue(until(() -> "finish".equals(download.getTag())));
		assertEquals(100f, sector.getCurrProgress(), 0f);
	}

	/** Keeps the stand-in server, which answers one request at a time, busy on a body that never comes. */
	private static Socket holdServer() throws Exception {
		Socket socket = new Socket("127.0.0.1", StubServer.start().port());
		// The header promises a 9-byte body that is never sent, so the server stays on this
		// request, reading it.
		socket.getOutputStream().write("POST /tibet/v1/users/bind HTTP/1.1\r\nHost: x\r\nContent-Length: 9\r\n\r\n"
				.getBytes(StandardCharsets.US_ASCII));
		socket.getOutputStream().flush();
		// Each probe is a request with a 300 ms read timeout. A timeout shows the server is stuck
		// on the held request, and if all 20 probes are answered the test fails.
		for (int probe = 0; probe < 20; probe++) { // until a request waits: the server is on the held one
			HttpURLConnection request = (HttpURLConnection) new URL(ServerInfo.SERVER_URL + "tibet/v1/diaries").openConnection();
			request.setReadTimeout(300);
			try {
				request.getResponseCode();
			} catch (SocketTimeoutException held) {
				return socket;
			}
		}
		socket.close();
		throw new AssertionError("the server still answers");
	}
}
