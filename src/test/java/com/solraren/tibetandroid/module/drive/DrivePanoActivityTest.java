/*
 * Tests DrivePanoActivity as reached from the Me tab's download list once route 1 has been
 * downloaded in full. downloaded() fetches the routes from the server, caches them and stores
 * route 1 with progress 0, then taps its row and waits until the database shows 100; open() taps
 * the row again to reach the panoramas. The tests walk sections and panoramas online, replay from
 * the offline cache with the system property stub.fail set to offline, and cope with a cached
 * image that has gone. tearDown clears that property so later tests reach the server again.
 */
package com.solraren.tibetandroid.module.drive;

import static com.solraren.tibetandroid.module.scenic.ScenicPanoActivityTest.loaded;
import static com.solraren.tibetandroid.module.scenic.ScenicPanoActivityTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.solraren.tibetandroid.AppRunner;
import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.imageloader.ImageLoader;
import com.solraren.tibetandroid.frame.pojo.DriveRoad;
import com.solraren.tibetandroid.frame.pojo.Panorama;
import com.solraren.tibetandroid.frame.pojo.service.DriveRoadService;
import com.solraren.tibetandroid.frame.util.FileUtil;
import com.solraren.tibetandroid.frame.util.HLConstants;
import com.solraren.tibetandroid.frame.util.ServerInfo;
import com.solraren.tibetandroid.module.me.MeMainActivity;
import com.solraren.tibetandroid.module.scenic.ScenicPanoActivityTest;
import com.solraren.tibetandroid.module.scenic.UserSteps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** A downloaded route's panoramas, opened from the Me tab's downloads. */
@RunWith(RobolectricTestRunner.class)
public class DrivePanoActivityTest {

	@Before
	public void setUp() throws Exception {
		AppRunner.fresh();
	}

	@After
	public void tearDown() {
		System.clearProperty("stub.fail");
	}

	@Test
	public void aFinishedRouteFromTheDownloads() throws Exception {
		Activity downloads = downloaded();
		// The network is set only after the download has run; the offline tests below pass false,
		// false here instead.
		UserSteps.network(true, true);
		DrivePanoActivity pano = open(downloads);
		assertEquals("出拉萨城", title(pano));
		Gallery gallery = (Gallery) pano.findViewById(R.id.bottomGallery);
		// The first section has two panoramas, one gallery item each, and on the first section the
		// previous button stays hidden.
		assertEquals(2, gallery.getCount());
		View pre = pano.findViewById(R.id.preBtn);
		View next = pano.findViewById(R.id.nextBtn);
		assertEquals(View.INVISIBLE, pre.getVisibility());

		next.performClick(); // the route's next section with panoramas (the one between has none)
		loaded(pano);
		assertEquals("海拔5190米", title(pano));
		assertEquals(10f, pano.getCamera().getPitch(), 0.01f); // its camera's vertical angle
		// From the last section that has panoramas there is no next one, so its button hides;
		// going back shows it again.
		assertEquals(View.INVISIBLE, next.getVisibility());
		pre.performClick();
		loaded(pano);
		assertEquals("出拉萨城", title(pano));
		assertEquals(View.VISIBLE, next.getVisibility());

		gallery.performItemClick(gallery.getChildAt(1), 1, 1);
		loaded(pano);
		assertEquals("羊八井", title(pano));
		pano.getCamera().setInitialLookAt(-5, 0); // facing the hotspot on to r3
		// The touch lands on the hotspot the camera now faces, and the screen moves on to the
		// panorama it links to.
		ScenicPanoActivityTest.touch(pano, 0, 0);
		loaded(pano);
		assertEquals("海拔5190米", title(pano));

		pano.findViewById(R.id.rightImgBtn).performClick();
		// shareOnQQ completes the share the right button started; the toast then reports its
		// result.
		UserSteps.shareOnQQ(pano);
		assertEquals("分享成功", ScenicPanoActivityTest.toast());
	}

	@Test
	public void withNoNetworkItPlaysFromTheOfflineCache() throws Exception {
		Activity downloads = downloaded();
		UserSteps.network(false, false);
		// Set only after downloaded(), which still needs the server; the gallery's two items can
		// then only come from what the download cached.
		System.setProperty("stub.fail", "offline");
		DrivePanoActivity pano = open(downloads);
		assertEquals("出拉萨城", title(pano));
		assertEquals(2, ((Gallery) pano.findViewById(R.id.bottomGallery)).getCount());
	}

	@Test
	public void offlineAFirstImageMissingFromTheCacheLeavesTheGalleryToTap() throws Exception {
		Activity downloads = downloaded();
		@SuppressWarnings("unchecked")
		Panorama first = ((List<Panorama>) FileUtil.readerObject(String.format(HLConstants.CACHE_DRIVE_ROAD_PANO_FILE_PATH, "1"))).get(0);
		ImageLoader.getLocalImageFile(first.getImages().get(0), HLConstants.CACHE_IMG).delete();
		UserSteps.network(false, false);
		System.setProperty("stub.fail", "offline");
		ListView rows = (ListView) downloads.findViewById(R.id.downSwipeListView);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		DrivePanoActivity pano = AppRunner.next(downloads);
		// No loaded() here, since it would wait for a panorama that cannot load; instead the clock
		// runs in 50 ms steps until the dialog is closed and the progress message is hidden.
		assertTrue(AppRunner.idleUntil(() -> {
			AppRunner.idleFor(50);
			return !AppRunner.latestDialog().isShowing() && !pano.findViewById(R.id.progress_message).isShown();
		}, 10000));
		assertEquals("加载全景图片失败,请检查网络!", ScenicPanoActivityTest.toast());

		Gallery gallery = (Gallery) pano.findViewById(R.id.bottomGallery);
		// The second panorama's image is still cached, so tapping its item loads it without the
		// network.
		gallery.performItemClick(gallery.getChildAt(1), 1, 1);
		loaded(pano);
		assertEquals("羊八井", title(pano));
	}

	/**
	 * Me → downloads, with route 1 as the virtual drive leaves it when its download was started
	 * and paused at once; the row tapped, the download runs to its end.
	 */
	private static Activity downloaded() throws Exception {
		// The route list is read straight from the server's travel_routes answer and written to
		// the cache path the routes are kept at, so the download list has a route whose sections
		// are known.
		List<DriveRoad> routes = new Gson().fromJson(JsonParser.parseReader(new InputStreamReader(new URL(
				ServerInfo.SERVER_URL + "tibet/v1/travel_routes").openStream(), StandardCharsets.UTF_8))
				.getAsJsonObject().getAsJsonArray("data"), new TypeToken<List<DriveRoad>>() {
				}.getType());
		FileUtil.writeObject(HLConstants.CACHE_DRIVE_ROAD_FILE_PATH, routes);
		// Progress 0 is stored as a string, like every progress value here; the row tap below
		// carries the download on from there.
		routes.get(0).setProgress("0");
		new DriveRoadService().addOrUpdateObj(routes.get(0));

		MeMainActivity me = AppRunner.openTile(3);
		me.findViewById(R.id.me_item_download).performClick();
		Activity downloads = AppRunner.next(me);
		ListView rows = (ListView) downloads.findViewById(R.id.downSwipeListView);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		// The wait ends once the saved progress parses to 100 or more, allowing up to 30 seconds
		// for every image to arrive.
		assertTrue(AppRunner.idleUntil(() -> Float.parseFloat(new DriveRoadService().queryById("1").getProgress()) >= 100, 30000));
		return downloads;
	}

	/** Taps the finished route: its panoramas, loaded. */
	private static DrivePanoActivity open(Activity downloads) {
		ListView rows = (ListView) downloads.findViewById(R.id.downSwipeListView);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		DrivePanoActivity pano = AppRunner.next(downloads);
		loaded(pano);
		return pano;
	}
}
