/*
 * Covers home's scenic tile (tile 0): spots listed in one paged row per subject, a page opening
 * its spot's web view, the guide dialog that shows only once, the reload button after a failed
 * load, and reuse of row views on a small screen. openSpots waits until the list has at least one
 * row, so each test starts from a filled list. tearDown clears StubServer.FAIL, which the failure
 * test sets.
 */
package com.solraren.tibetandroid.module.scenic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.solraren.stubserver.StubServer;
import com.solraren.tibetandroid.AppRunner;
import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.pojo.Landscape;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Home's scenic tile: spots in one paged row per subject. */
@RunWith(RobolectricTestRunner.class)
public class ScenicActivityTest {

	@Before
	public void setUp() throws Exception {
		AppRunner.fresh();
	}

	@After
	public void tearDown() {
		System.clearProperty(StubServer.FAIL);
	}

	private static ListView openSpots(Activity scenic) {
		ListView list = (ListView) scenic.findViewById(R.id.scenicListView);
		assertTrue(AppRunner.idleUntil(() -> list.getChildCount() > 0, 5000));
		return list;
	}

	@Test
	public void spotsBySubjectAPageOpensItsSpotAndTheGuideShowsOnce() {
		Activity scenic = AppRunner.openTile(0);
		ListView list = openSpots(scenic);
		String screen = AppRunner.describe(scenic.getWindow().getDecorView());
		// The "\n" after each spot name ties the name to the end of a line in the description, not
		// to a longer text that contains it.
		assertTrue(screen, screen.contains("\"纳木错\"\n") && screen.contains("\"圣湖\"")
				&& screen.contains("\"布达拉宫\"\n") && screen.contains("\"寺庙\""));
		Dialog guide = AppRunner.latestDialog();
		assertTrue(guide.isShowing());
		guide.dismiss();

		// The clickable page is the title view's grandparent.
		View page = (View) list.getChildAt(0).findViewById(R.id.titleTxtView).getParent().getParent();
		page.performClick();
		Intent spot = shadowOf(scenic).getNextStartedActivity();
		assertEquals(ScenicWebViewActivity.class.getName(), spot.getComponent().getClassName());
		assertEquals("纳木错", ((Landscape) spot.getSerializableExtra("landscape")).getName());

		openSpots(AppRunner.openTile(0));
		// Opening the tile again must show no new dialog, so the latest dialog is still the first
		// guide.
		assertSame(guide, AppRunner.latestDialog());
	}

	@Test
	public void networkFailureShowsReloadWhichAsksAgain() {
		System.setProperty(StubServer.FAIL, "offline");
		Activity scenic = AppRunner.openTile(0);
		assertTrue(AppRunner.idleUntil(() -> scenic.findViewById(R.id.reLoadBtn) != null, 5000));
		// The failure is cleared before reload is tapped, so the second request succeeds. The
		// reload button must then be gone from the screen.
		System.clearProperty(StubServer.FAIL);
		scenic.findViewById(R.id.reLoadBtn).performClick();
		openSpots(scenic);
		assertNull(scenic.findViewById(R.id.reLoadBtn));
	}

	@Test
	@Config(qualifiers = "w320dp-h320dp")
	public void aRecycledRowShowsItsOwnSubject() {
		ListView list = openSpots(AppRunner.openTile(0));
		list.scrollListBy(2000);
		AppRunner.idleFor(500);
		String row = AppRunner.describe(list.getChildAt(list.getChildCount() - 1));
		// The last visible row must show its own subject and name, with no text left over from the
		// subject its view showed before.
		assertTrue(row, row.contains("\"珠穆朗玛峰\"") && row.contains("\"雪山\"") && !row.contains("圣湖"));
	}
}
