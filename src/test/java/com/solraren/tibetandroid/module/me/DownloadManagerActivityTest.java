/*
 * Drives the download manager screen: each test saves routes into the local route store, opens the
 * screen through the Me tab's downloads row, and then taps, swipes or scrolls rows of its
 * ListView. The row helpers read a row's state from its child views: the state icon's drawable
 * level, whether the load spinner is visible, and the progress bar's value. A finished download is
 * checked in three places: on screen, in the saved route progress, and for route 1 in the image
 * cache files that its saved panorama list names. AppRunner.fresh runs before each test and
 * tearDown clears the "stub.fail" property, so one test's offline setting does not reach the next.
 */
package com.solraren.tibetandroid.module.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.solraren.tibetandroid.AppRunner;
import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.pojo.DriveRoad;
import com.solraren.tibetandroid.frame.pojo.Panorama;
import com.solraren.tibetandroid.frame.pojo.PanoramaHotspots;
import com.solraren.tibetandroid.frame.pojo.service.DriveRoadService;
import com.solraren.tibetandroid.frame.util.FileUtil;
import com.solraren.tibetandroid.frame.util.HLConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The Me tab's download manager: saved routes, start and pause, delete. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerActivityTest {

	/**
	 * Set by openDownloads and read by every row helper, so the helpers work only after
	 * openDownloads has run in the same test.
	 */
	private ListView list;

	@Before
	public void setUp() throws Exception {
		AppRunner.fresh();
	}

	@After
	public void tearDown() {
		System.clearProperty("stub.fail");
	}

	/**
	 * The server's three routes saved as AsyncPanoDownload saves a route it starts, the last one
	 * part done; then the Me tab's downloads row.
	 */
	private Activity openDownloads() throws Exception {
		// The answer's "data" array is parsed directly into DriveRoad objects, in the order the
		// server lists them.
		String body = FavoritesActivityTest.api("GET", "tibet/v1/travel_routes", "device_id", "me3-device");
		List<DriveRoad> routes = new Gson().fromJson(JsonParser.parseString(body).getAsJsonObject().get("data"),
				new TypeToken<List<DriveRoad>>() {
				}.getType());
		// Saving row 2 at "40.0" is why its progress bar starts at 40 while rows 0 and 1 start at
		// 0.
		routes.get(2).setProgress("40.0");
		for (DriveRoad route : routes) {
			// Saved before the Me tab opens, so the download screen lists all three routes when it
			// starts.
			new DriveRoadService().addOrUpdateObj(route);
		}
		// Tile 3 of home is the Me tab, and AppRunner.next hands back the screen that the
		// downloads row starts.
		MeMainActivity me = AppRunner.openTile(3);
		me.findViewById(R.id.me_item_download).performClick();
		Activity downloads = AppRunner.next(me);
		list = (ListView) downloads.findViewById(R.id.downSwipeListView);
		return downloads;
	}

	private void tapRow(int row) {
		// The same index is passed as both position and id. getChildAt counts only the rows laid
		// out on screen, so this works only for rows that are visible now.
		list.performItemClick(list.getChildAt(row), row, row);
	}

	private ImageView stateIcon(int row) {
		return (ImageView) list.getChildAt(row).findViewById(R.id.downloadImgView);
	}

	private boolean showsStateIcon(int row, int level) {
		// A row counts as settled when its icon is visible at the expected level and its load
		// spinner is not visible. In these tests, level 0 is the idle or paused state and level 2
		// is finished.
		return stateIcon(row).getVisibility() == View.VISIBLE && stateIcon(row).getDrawable().getLevel() == level
				&& list.getChildAt(row).findViewById(R.id.loadProgress).getVisibility() != View.VISIBLE;
	}

	private int progress(int row) {
		return ((ProgressBar) list.getChildAt(row).findViewById(R.id.downloadProgressBar)).getProgress();
	}

	/** The cache files of every image of route 1, as its saved panorama list names them. */
	@SuppressWarnings("unchecked")
	private static List<File> cachedImagesOfRoute1() {
		List<String> urls = new ArrayList<>();
		// The path pattern is formatted with "1". Each panorama adds its thumbnail, all of its
		// images, and the image of every hotspot.
		for (Panorama pano : (List<Panorama>) FileUtil.readerObject(String.format(HLConstants.CACHE_DRIVE_ROAD_PANO_FILE_PATH, "1"))) {
			urls.add(pano.getThumb_url());
			urls.addAll(pano.getImages());
			for (PanoramaHotspots spot : pano.getHotspots()) {
				urls.add(spot.getImage());
			}
		}
		List<File> files = new ArrayList<>();
		for (String url : urls) {
			// Each URL maps to a file in CACHE_IMG named by its String.hashCode in decimal, so two
			// URLs with the same hash map to one file.
			files.add(new File(HLConstants.CACHE_IMG, String.valueOf(url.hashCode())));
		}
		return files;
	}

	@Test
	public void savedRoutesShowWithProgressAndATapDownloadsToTheEnd() throws Exception {
		Activity downloads = openDownloads();
		String shown = AppRunner.describe(downloads.getWindow().getDecorView());
		// The description holds quoted texts and list item counts. items=3, with no empty-state
		// text, shows that every saved route made a row.
		assertTrue(shown, shown.contains("\"下载管理\"") && shown.contains("items=3") && shown.contains("\"拉萨—纳木错\"")
				&& shown.contains("\"240 KM\"") && shown.contains("\"拉萨—林芝\"") && !shown.contains("暂无内容"));
		assertEquals(0, progress(0));
		assertEquals(40, progress(2));

		tapRow(0);
		// Allows up to 10 s for row 0 to reach level 2 with its spinner gone, and only then
		// expects the bar to read 100.
		assertTrue(AppRunner.idleUntil(() -> showsStateIcon(0, 2), 10000));
		assertEquals(100, progress(0));
		// The on-screen end can come before the stored one, so the saved progress of 100f is
		// polled separately.
		assertTrue(AppRunner.idleUntil(() -> AppRunner.savedProgress("1") == 100f, 5000));
		for (File file : cachedImagesOfRoute1()) {
			assertTrue(file.toString(), file.exists());
		}
	}

	@Test
	public void pauseStopsTheDownloadAndATapResumesIt() throws Exception {
		openDownloads();
		tapRow(0);
		// The second tap pauses the download before it has fetched anything. The saved progress
		// must stay 0 and the icon must return to level 0.
		tapRow(0); // before the panorama list arrives
		assertTrue(AppRunner.idleUntil(() -> AppRunner.savedProgress("1") == 0f, 5000));
		assertTrue(AppRunner.idleUntil(() -> showsStateIcon(0, 0), 5000));
		assertEquals(0, progress(0));

		// A third tap starts it again, and it must still reach the end and save 100.
		tapRow(0);
		assertTrue(AppRunner.idleUntil(() -> showsStateIcon(0, 2), 10000));
		assertTrue(AppRunner.idleUntil(() -> AppRunner.savedProgress("1") == 100f, 5000)); // saved after the row shows the end
	}

	@Test
	public void confirmedDeleteRemovesTheFilesAndTheRow() throws Exception {
		openDownloads();
		tapRow(0);
		assertTrue(AppRunner.idleUntil(() -> showsStateIcon(0, 2), 10000));
		// Collected before the delete, while the saved panorama list still exists to name the
		// files.
		List<File> files = cachedImagesOfRoute1();

		// Dialog text and button are checked first. Only the OK button performs the delete.
		FavoritesActivityTest.swipeAndTapDelete(list, 0);
		String dialog = AppRunner.describe(AppRunner.latestDialog().getWindow().getDecorView());
		assertTrue(dialog, dialog.contains("\"确定删除此路线吗？下载更省流量哦~\"") && dialog.contains("\"删除\""));
		AppRunner.latestDialog().findViewById(R.id.okBtn).performClick();
		// The list drops from 3 rows to 2, and the former second route becomes row 0.
		assertTrue(AppRunner.idleUntil(() -> list.getCount() == 2, 5000));
		assertEquals("拉萨—日喀则", ((TextView) list.getChildAt(0).findViewById(R.id.roadNameTxtView)).getText().toString());
		// The route must also be gone from the store, not just from the list.
		assertNull(new DriveRoadService().queryById("1"));
		for (File file : files) {
			assertFalse(file.toString(), file.exists());
		}
	}

	@Test
	public void aRowScrolledInForAnUnstartedRouteShowsIdle() throws Exception {
		// Routes 10 to 19 are added to the server's three, so there are more rows than fit on
		// screen. Route 10 is saved finished ("100") and the others at "0".
		for (int i = 10; i < 20; i++) { // more saved routes than the screen holds
			DriveRoad route = new Gson().fromJson("{\"id\":\"" + i + "\",\"name\":\"路线" + i + "\"}", DriveRoad.class);
			route.setProgress(i == 10 ? "100" : "0");
			new DriveRoadService().addOrUpdateObj(route);
		}
		openDownloads();
		assertTrue(list.getChildCount() < list.getCount());
		// Scrolling one row height plus a pixel pushes the first row off screen, so its view can
		// be reused for a row further down.
		list.scrollListBy(list.getChildAt(0).getHeight() + 1); // the finished first row leaves, its view comes in below
		AppRunner.idleFor(100);
		for (int row = 0; row < list.getChildCount(); row++) {
			String name = ((TextView) list.getChildAt(row).findViewById(R.id.roadNameTxtView)).getText().toString();
			// Only 路线10 may show level 2. Any other row at level 2 means a reused view kept the
			// finished state of the row it used to show.
			assertEquals(name, name.equals("路线10") ? 2 : 0, stateIcon(row).getDrawable().getLevel());
		}
	}

	@Test
	public void withNoNetworkTheRowComesBackToStartAndDeleteStillEnds() throws Exception {
		openDownloads();
		// With the property set to "offline", starting row 0 must fail with a toast and put the
		// row back to idle.
		System.setProperty("stub.fail", "offline");
		tapRow(0);
		assertTrue(AppRunner.idleUntil(() -> ShadowToast.getLatestToast() != null, 10000));
		assertEquals("URL链接失败", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastTxt)).getText().toString());
		assertTrue(showsStateIcon(0, 0));

		// started again and deleted while the panorama list is still on its way
		tapRow(0);
		// The delete is swiped straight after the second start, while the panorama request is
		// still pending. The row must still go and the dialog must close.
		FavoritesActivityTest.swipeAndTapDelete(list, 0);
		AppRunner.latestDialog().findViewById(R.id.okBtn).performClick();
		assertTrue(AppRunner.idleUntil(() -> list.getCount() == 2, 10000));
		assertFalse(AppRunner.latestDialog().isShowing());
	}
}
