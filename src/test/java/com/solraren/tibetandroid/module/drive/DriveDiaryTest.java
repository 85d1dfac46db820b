/*
 * Drives DriveDiaryActivity through AppRunner against the server StubServer runs. It covers the
 * list of two diaries, the reload path while that server is down, and one diary's day list with
 * its catalog dialog and read marks. Every check of a list waits up to five seconds in
 * AppRunner.idleUntil rather than reading the rows at once. Each test starts from
 * AppRunner.fresh().
 */
package com.solraren.tibetandroid.module.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.solraren.stubserver.StubServer;
import com.solraren.tibetandroid.AppRunner;
import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.pojo.service.DriveDiarySegmentsService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The travel diaries: the list, then a diary day by day with its catalog and read marks. */
@RunWith(RobolectricTestRunner.class)
public class DriveDiaryTest {

	@Before
	public void setUp() throws Exception {
		AppRunner.fresh();
	}

	private static Activity openDiaries() {
		return AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), DriveDiaryActivity.class));
	}

	@Test
	public void diariesListEveryDiary() {
		Activity list = openDiaries();
		ListView listView = (ListView) list.findViewById(R.id.driveDiaryListView);
		// Two rows, one per diary the server returns; the screen dump then checks both titles and
		// a line of one diary's text.
		assertTrue(AppRunner.idleUntil(() -> listView.getCount() == 2, 5000));
		String screen = AppRunner.describe(list.getWindow().getDecorView());
		assertTrue(screen, screen.contains("\"青藏线七日\"") && screen.contains("\"川藏南线\"") && screen.contains("从成都出发"));
	}

	@Test
	public void networkFailureShowsReloadWhichAsksAgain() throws Exception {
		// With the server stopped before the activity opens, its first load fails, and that
		// failure is what brings up the reload button.
		StubServer.stop();
		Activity list = openDiaries();
		assertTrue(AppRunner.idleUntil(() -> list.findViewById(R.id.reLoadBtn) != null, 5000));
		// The server is brought back before the click, so the repeated request can succeed.
		AppRunner.server();
		list.findViewById(R.id.reLoadBtn).performClick();
		ListView listView = (ListView) list.findViewById(R.id.driveDiaryListView);
		assertTrue(AppRunner.idleUntil(() -> listView.getCount() == 2, 5000));
		// A successful reload takes the button out of the view tree, so findViewById returns null
		// rather than a hidden view.
		assertEquals(null, list.findViewById(R.id.reLoadBtn));
	}

	@Test
	public void aDiaryByDayWithItsCatalogAndReadMarks() {
		Activity list = openDiaries();
		ListView listView = (ListView) list.findViewById(R.id.driveDiaryListView);
		assertTrue(AppRunner.idleUntil(() -> listView.getCount() == 2, 5000));
		// Position 0 opens the first diary; AppRunner.next then hands back the activity that click
		// started.
		listView.performItemClick(listView.getChildAt(0), 0, 0);
		Activity diary = AppRunner.next(list);
		ListView days = (ListView) diary.findViewById(R.id.pinnedHeaderListView);
		assertTrue(AppRunner.idleUntil(() -> days.getCount() > 0, 5000));
		String screen = AppRunner.describe(diary.getWindow().getDecorView());
		assertTrue(screen, screen.contains("\"DAY 1\"") && screen.contains("\"西宁出发\""));

		// scrolling stops with the first places on screen: they are read
		days.smoothScrollBy(10, 0);
		// A second of looper time lets the scroll settle before the database is asked for the read
		// mark of the first day's first place.
		AppRunner.idleFor(1000);
		assertNotNull(new DriveDiarySegmentsService().queryByDatePlace("2014-07-01", "西宁"));

		diary.findViewById(R.id.catalogImgBtn).performClick();
		AppRunner.idleFor(1000);
		Dialog catalog = AppRunner.latestDialog();
		ListView places = (ListView) catalog.findViewById(R.id.catalogListView);
		// Catalog rows are reached by position; their text colour is how the catalog tells read
		// places from places not yet read.
		TextView xining = (TextView) places.getChildAt(1).findViewById(R.id.addressTxtView);
		assertEquals("西宁", xining.getText().toString());
		assertEquals(android.graphics.Color.BLACK, xining.getCurrentTextColor()); // shown read
		TextView kunlun = (TextView) places.getChildAt(4).findViewById(R.id.addressTxtView);
		assertEquals(android.graphics.Color.WHITE, kunlun.getCurrentTextColor()); // not yet

		// a place in the catalog jumps to its day
		places.performItemClick(places.getChildAt(4), 4, 4);
		// The wait lets the day list move to that place's day before the screen is dumped again.
		AppRunner.idleFor(1000);
		assertTrue(AppRunner.describe(diary.getWindow().getDecorView()).contains("\"DAY 2\""));
	}
}
