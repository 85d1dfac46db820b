/*
 * Runs the app from its launcher activity to the screen that follows, the way a user would. It
 * prints each screen's view tree through AppRunner.describe and saves PNG files under target. The
 * server is started before launch so that the first activity's requests reach it.
 */
package com.solraren.tibetandroid;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): launches the manifest's launcher with the stand-in server up, goes
 * on to the home screen as a user would, prints what the screen shows and writes a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

	@Test
	public void start() throws Exception {
		AppRunner.server();
		Activity guide = AppRunner.launch();
		System.out.println("== " + guide.getClass().getSimpleName() + " ==\n" + AppRunner.describe(guide.getWindow().getDecorView()));
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guideViewPger);
		if (pager.getVisibility() == android.view.View.VISIBLE && pager.getAdapter() != null) {
			// the guide of a version's first run: page on to the blank last page
			for (int i = 1; i < pager.getAdapter().getCount(); i++) {
				// Paging starts at item 1 because the pager opens on item 0. Each page change gets
				// 400 ms of looper time to settle.
				pager.setCurrentItem(i);
				AppRunner.idleFor(400);
			}
		} else {
			AppRunner.idleFor(1500);
		}
		Activity home = AppRunner.next(guide);
		// Waits up to 3 s for a dialog over the home screen. If none appears, the home screen is
		// still printed and saved, and the dialog step below is skipped.
		AppRunner.idleUntil(() -> AppRunner.latestDialog() != null, 3000);
		System.out.println("== " + home.getClass().getSimpleName() + " ==\n" + AppRunner.describe(home.getWindow().getDecorView()));
		AppRunner.screenshot(home.getWindow().getDecorView(), "target/screen-home.png");
		Dialog dialog = AppRunner.latestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog ==\n" + AppRunner.describe(dialog.getWindow().getDecorView()));
			AppRunner.screenshot(dialog.getWindow().getDecorView(), "target/screen-dialog.png");
		}
		System.out.println("screenshot: target/screen-home.png");
	}
}
