/*
 * Tests what happens at start: the guide on first launch, the splash on later launches, each home
 * tile's target, the version-check dialog and how request failures reach a screen.
 * AppRunner.launch opens the launcher activity, and the home screens are built with
 * Robolectric.buildActivity. StubServer.LATEST_VERSION sets the version the server offers and is
 * cleared after each test. The last test registers an IUIController with TaskManager and sends
 * VolleyRequestTasks under its identification, which shows how a screen receives the results of
 * its requests.
 */
package com.solraren.tibetandroid.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.solraren.library.frame.pojo.MSG;
import com.solraren.library.frame.task.IUIController;
import com.solraren.library.frame.task.TaskManager;
import com.solraren.library.frame.view.DotMarksView;
import com.solraren.stubserver.StubServer;
import com.solraren.tibetandroid.AppRunner;
import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.pojo.AppVersion;
import com.solraren.tibetandroid.frame.volley.task.VolleyManger;
import com.solraren.tibetandroid.frame.volley.task.VolleyRequestTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The start: guide or splash, the home grid, the version check and the result path. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		AppRunner.fresh(); // a new process
	}

	@After
	public void tearDown() {
		System.clearProperty(StubServer.LATEST_VERSION);
	}

	@Test
	public void firstLaunchShowsTheGuideAndItsBlankLastPageOpensHome() {
		Activity guide = AppRunner.launch();
		assertTrue(guide instanceof GuideActivity);
		assertEquals(View.GONE, guide.findViewById(R.id.startImgView).getVisibility());
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guideViewPger);
		DotMarksView dots = (DotMarksView) guide.findViewById(R.id.guideDotMarksView);
		// There is one dot fewer than there are pages, because the last page is blank.
		assertEquals(pager.getAdapter().getCount() - 1, dots.getChildCount());

		// dragging cross-fades the backgrounds of the two pages in between
		FrameLayout bgs = (FrameLayout) guide.findViewById(R.id.guideFrameLay);
		// Negative offsets drag toward the next page; a quarter width leaves the pager between
		// pages 0 and 1.
		pager.beginFakeDrag();
		pager.fakeDragBy(-1);
		pager.fakeDragBy(-pager.getWidth() / 4f);
		// The second background's alpha follows the drag offset, and the first fades by the same
		// amount.
		float offset = bgs.getChildAt(1).getAlpha();
		assertTrue(offset > 0 && offset < 1);
		assertEquals(1 - offset, bgs.getChildAt(0).getAlpha(), 0.01);
		assertEquals(View.VISIBLE, bgs.getChildAt(1).getVisibility());
		// The third background stays hidden while only pages 0 and 1 are in view.
		assertEquals(View.INVISIBLE, bgs.getChildAt(2).getVisibility());
		pager.endFakeDrag();

		// Reaching the blank last page opens home.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		assertTrue(AppRunner.next(guide) instanceof MainActivity);
	}

	@Test
	public void laterLaunchOfTheSameVersionShowsTheSplashThenHome() {
		// A guide created and destroyed first, so the launch below is not the first one.
		ActivityController<GuideActivity> first = Robolectric.buildActivity(GuideActivity.class).setup();
		first.destroy();

		Activity guide = AppRunner.launch();
		assertEquals(View.VISIBLE, guide.findViewById(R.id.startImgView).getVisibility());
		// Nothing has started after 1 s, but home has opened by 1.5 s, so the splash ends
		// somewhere in between.
		AppRunner.idleFor(1000);
		assertNull(shadowOf(guide).peekNextStartedActivity());
		AppRunner.idleFor(500);
		assertTrue(AppRunner.next(guide) instanceof MainActivity);
	}

	@Test
	public void eachHomeTileOpensItsSection() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) home.findViewById(R.id.mainGridView);
		// Class names listed in the same order as the grid's positions.
		TypedArray classes = home.getResources().obtainTypedArray(R.array.main_menu_class);
		assertEquals(classes.length(), grid.getCount());
		for (int i = 0; i < grid.getCount(); i++) {
			grid.performItemClick(grid.getChildAt(i), i, i);
			assertEquals(classes.getString(i), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
		classes.recycle();
	}

	@Test
	public void versionCheckOffersANewerVersionOnly() {
		Robolectric.buildActivity(MainActivity.class).setup();
		// The condition is never true, so this idles for the full 1.5 s to give any dialog time to
		// appear.
		AppRunner.idleUntil(() -> false, 1500);
		assertNull(AppRunner.latestDialog());

		// A newer version than the app's, so the dialog is offered this time.
		System.setProperty(StubServer.LATEST_VERSION, "1.1");
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(AppRunner.idleUntil(() -> AppRunner.latestDialog() != null, 5000));
		Dialog dialog = AppRunner.latestDialog();
		assertTrue(AppRunner.describe(dialog.getWindow().getDecorView()).contains("1.1版本"));
		dialog.findViewById(R.id.okBtn).performClick();
		Intent browser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// OK opens the version's http link in a browser; cancel only closes the dialog.
		assertTrue(browser.getData().toString().startsWith("http://"));
		dialog.findViewById(R.id.cancelBtn).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void homeWorksWithoutTheServer() {
		// With the server stopped, home still shows its four tiles and no version dialog.
		StubServer.stop();
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppRunner.idleUntil(() -> false, 1500);
		assertNull(AppRunner.latestDialog());
		assertEquals(4, ((GridView) home.findViewById(R.id.mainGridView)).getCount());
	}

	/** A network failure and a server error each reach refreshUI once, as the screens read them. */
	@Test
	public void failuresReachRefreshUI() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		// An array so the anonymous controller can store the message it receives.
		MSG[] got = new MSG[1];
		IUIController screen = new IUIController() {
			@Override
			public void refreshUI(int taskId, MSG msg) {
				// Fails if a single failure calls refreshUI more than once, or with another task
				// id.
				assertNull(got[0]);
				assertEquals(7, taskId);
				got[0] = msg;
			}

			@Override
			public String getIdentification() {
				return "screen";
			}
		};
		TaskManager.getInstance().registerUIController(screen);

		// An unknown path gets an error answer from the server, which is reported as a failure
		// with a message but with no network-error flag.
		VolleyRequestTask<AppVersion> task = new VolleyRequestTask<AppVersion>(7, "tibet/v1/nothing", 0, AppVersion.class);
		task.setmIdentification("screen");
		VolleyManger.getInstance().addTask(task);
		assertTrue(AppRunner.idleUntil(() -> got[0] != null, 5000));
		assertFalse(got[0].getIsSuccess());
		assertNull(got[0].getIsNetworkError());
		assertNotNull(got[0].getMsg());

		got[0] = null;
		// With the server stopped the request can't connect, and the failure is flagged as a
		// network error.
		StubServer.stop();
		task = new VolleyRequestTask<AppVersion>(7, "tibet/v1/versions", 0, AppVersion.class);
		task.setmIdentification("screen");
		VolleyManger.getInstance().addTask(task);
		assertTrue(AppRunner.idleUntil(() -> got[0] != null, 5000));
		assertFalse(got[0].getIsSuccess());
		assertTrue(got[0].getIsNetworkError());
		// Unregistered so the controller gets no calls from later requests.
		TaskManager.getInstance().unRegisterUIController(screen);
	}
}
