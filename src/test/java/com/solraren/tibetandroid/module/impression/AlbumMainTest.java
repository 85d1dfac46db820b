/*
 * Tests AlbumMainActivity, reached from the impressions home or started with a topic id, and the
 * AlbumDetailActivity pages it starts. detail() builds the next started detail activity by hand
 * with an ActivityController, so its back press and new intents run without AppRunner.next.
 * ImpressionTest supplies current() for a pager's shown page and imageRes() for an image's
 * resource id, while album() and title() find pages and grid titles by name and position. The
 * tests cover read counts after visiting photos, favourites kept in step with the Me tab through a
 * signed-up user, and read marks taken from the database for each album.
 */
package com.solraren.tibetandroid.module.impression;

import static com.solraren.tibetandroid.module.impression.ImpressionTest.current;
import static com.solraren.tibetandroid.module.impression.ImpressionTest.imageRes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solraren.tibetandroid.AppRunner;
import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.application.HLApplication;
import com.solraren.tibetandroid.frame.pojo.AlbumItemReadStatus;
import com.solraren.tibetandroid.frame.pojo.service.AlbumItemReadStatusService;
import com.solraren.tibetandroid.module.me.MeMainActivity;
import com.solraren.tibetandroid.module.user.ServerUsers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A topic's albums: a page per album, its photos, read marks and favourites. */
@RunWith(RobolectricTestRunner.class)
public class AlbumMainTest {

	@Before
	public void setUp() throws Exception {
		AppRunner.fresh();
	}

	@After
	public void tearDown() {
		System.clearProperty("stub.qq.openid");
	}

	/** Home's impressions tile, then the first album of the humanity row, loaded. */
	private static Activity openHumanity() {
		Activity home = ImpressionTest.openHome();
		// current() gives the page the humanity pager shows, and clicking it opens that album's
		// topic.
		current((ViewPager) home.findViewById(R.id.impression_view_pager_humanity)).performClick();
		Activity albums = AppRunner.next(home);
		ViewPager pager = (ViewPager) albums.findViewById(R.id.album_view_pager);
		// The pager has no children until the albums load, so any child means the first album is
		// in.
		assertTrue(AppRunner.idleUntil(() -> pager.getChildCount() > 0, 10000));
		return albums;
	}

	/** The album photo pages that albums has just asked for. */
	private static ActivityController<AlbumDetailActivity> detail(Activity albums) {
		// setup().visible() runs the activity through its start and shows its window, so its views
		// can be clicked.
		return Robolectric.buildActivity(AlbumDetailActivity.class, shadowOf(albums).getNextStartedActivity()).setup().visible();
	}

	@Test
	public void albumsOpenTheirPhotosAndComeBackWithReadMarks() {
		Activity albums = openHumanity();
		ViewPager pager = (ViewPager) albums.findViewById(R.id.album_view_pager);
		String screen = AppRunner.describe(current(pager));
		assertTrue(screen, screen.contains("\"朝圣路上\"") && screen.contains("\"磕长头的人们。\"") && screen.contains("\"已读 0/3\"")
				&& screen.contains("\"长头\"") && screen.contains("\"摄影：次仁\""));

		// the read circle's second photo; from the last page, the topic's third album in place
		((ViewGroup) current(pager).findViewById(R.id.album_main_view_pager_circleview)).getChildAt(1).performClick();
		ActivityController<AlbumDetailActivity> detail = detail(albums);
		ViewPager photos = (ViewPager) detail.get().findViewById(R.id.album_detail_viewpager);
		photos.setCurrentItem(3, false);
		AppRunner.idleFor(500);
		ViewGroup topicAlbums = (ViewGroup) current(photos).findViewById(R.id.album_detail_page_circleview);
		// Three circles, one per album of the topic; index 2 is the third album.
		assertEquals(3, topicAlbums.getChildCount());
		topicAlbums.getChildAt(2).performClick();
		// The click's intent goes back to the same controller through newIntent, as a detail
		// screen already running would receive it.
		detail.newIntent(shadowOf(detail.get()).getNextStartedActivity());
		AppRunner.idleFor(500);
		assertTrue(AppRunner.describe(current(photos)).contains("\"藏香\""));
		// Back is pressed from page 1; the albums screen then shows the third album, index 2, read
		// 2 of 3.
		photos.setCurrentItem(1, false);
		detail.get().onBackPressed();
		AppRunner.idleFor(500);

		assertEquals(2, pager.getCurrentItem());
		assertEquals("市集", ((TextView) albums.findViewById(R.id.titleTxtView)).getText().toString());
		// album() finds the page by title, because the pager's smooth scroll does not run here and
		// the shown page need not be its third child.
		assertTrue(AppRunner.describe(album(pager, "市集")).contains("\"已读 2/3\""));
	}

	@Test
	public void favouritesStayInStepWithTheAlbumsAndTheMeTab() throws Exception {
		// a user of this test's own: the server keeps each user's favourites from test to test
		ServerUsers.signUp("qq", "album-main-1", "相册");
		// Signed out after signing up, so the favourite click below has to go through sign-in.
		HLApplication.setOnlineUserInfo(null);
		Activity albums = openHumanity();
		GridView grid = (GridView) current((ViewPager) albums.findViewById(R.id.album_view_pager)).findViewById(R.id.album_main_view_pager_gridview);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		ActivityController<AlbumDetailActivity> detail = detail(albums);
		detail.get().findViewById(R.id.album_detail_page_layout_favorites).performClick();
		// Once signIn finishes as album-main-1, the favourite is saved and the icon turns.
		ImpressionTest.signIn(detail.get(), "album-main-1");
		ImageView favorite = (ImageView) detail.get().findViewById(R.id.album_detail_page_imageview_favorites);
		assertTrue(AppRunner.idleUntil(() -> imageRes(favorite) == R.drawable.icon_favorites_already, 10000));
		detail.get().onBackPressed();
		AppRunner.idleFor(500);

		// the Me tab lists it
		MeMainActivity me = AppRunner.openTile(3);
		TextView count = (TextView) me.findViewById(R.id.me_portrait_textview_faovrites_num);
		// The count text changes only after the favourites load, so it is polled until it reads 1.
		assertTrue(AppRunner.idleUntil(() -> count.getText().toString().equals("1"), 10000));
		me.findViewById(R.id.me_portrait_layout_favorites).performClick();
		Activity list = AppRunner.next(me);
		assertTrue(AppRunner.idleUntil(() -> AppRunner.describe(list.getWindow().getDecorView()).contains("\"长头\""), 10000));

		// the photo opened again shows it; removed there, it shows so the next time
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		detail = detail(albums);
		ImageView again = (ImageView) detail.get().findViewById(R.id.album_detail_page_imageview_favorites);
		assertEquals(R.drawable.icon_favorites_already, imageRes(again));
		detail.get().findViewById(R.id.album_detail_page_layout_favorites).performClick();
		assertTrue(AppRunner.idleUntil(() -> imageRes(again) == R.drawable.icon_favorites, 10000));
		detail.get().onBackPressed();
		AppRunner.idleFor(500);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// The icon is read as soon as the page is built, with no wait, so the removal has to show
		// at once.
		assertEquals(R.drawable.icon_favorites, imageRes((ImageView) detail(albums).get().findViewById(R.id.album_detail_page_imageview_favorites)));
	}

	@Test
	public void readMarksComeFromTheDatabaseForEachAlbum() {
		AlbumItemReadStatusService service = new AlbumItemReadStatusService();
		// Marks are kept per album and photo pair, with the album id first.
		service.addOrUpdate(read(201, 7));
		service.addOrUpdate(read(202, 8)); // another album's mark for photo 8: not this album's
		// Started directly with topicsid 2, not from the impressions home.
		Activity albums = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), AlbumMainActivity.class).putExtra("topicsid", 2));
		ViewPager pager = (ViewPager) albums.findViewById(R.id.album_view_pager);
		assertTrue(AppRunner.idleUntil(() -> pager.getChildCount() > 0, 10000));
		assertTrue(AppRunner.describe(current(pager)).contains("\"已读 1/3\""));
		GridView grid = (GridView) current(pager).findViewById(R.id.album_main_view_pager_gridview);
		// A short idle lets the grid's title colours be set before they are read.
		AppRunner.idleFor(100);
		// Position 1 takes #0092FE and position 2 #666666, while the only mark for this album is
		// on a single photo.
		assertEquals(Color.parseColor("#0092FE"), title(grid, 1).getCurrentTextColor());
		assertEquals(Color.parseColor("#666666"), title(grid, 2).getCurrentTextColor());
	}

	/** The pager's page of the album of that name (a smooth scroll to it does not run here). */
	private static View album(ViewPager pager, String name) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			TextView title = (TextView) pager.getChildAt(i).findViewById(R.id.album_main_view_pager_title);
			// contentEquals compares with whatever CharSequence the TextView holds, whatever its
			// type.
			if (name.contentEquals(title.getText())) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError(name + " is not among the pages");
	}

	private static AlbumItemReadStatus read(int albumId, int itemId) {
		AlbumItemReadStatus status = new AlbumItemReadStatus();
		status.setAlbumId(albumId);
		status.setItemId(itemId);
		status.setRead(true);
		return status;
	}

	private static TextView title(GridView grid, int position) {
		return (TextView) grid.getChildAt(position).findViewById(R.id.album_main_gridview_textview_title);
	}
}
