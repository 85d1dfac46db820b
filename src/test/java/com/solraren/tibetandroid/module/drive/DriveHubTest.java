/*
 * Opens home tile 1 and recognises the drive hub by its three labels. It then clicks each of the
 * hub's two tiles in turn and checks the title of the activity each one starts. Both clicks are
 * made on the hub itself, with AppRunner.next asked after each for the activity that click
 * started.
 */
package com.solraren.tibetandroid.module.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.solraren.tibetandroid.AppRunner;
import com.solraren.tibetandroid.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Home's drive tile: the hub, whose tiles open the virtual drive and the diaries. */
@RunWith(RobolectricTestRunner.class)
public class DriveHubTest {

	@Before
	public void setUp() throws Exception {
		AppRunner.fresh();
	}

	@Test
	public void hubTilesOpenVirtualDriveAndDiaries() {
		Activity hub = AppRunner.openTile(1);
		String screen = AppRunner.describe(hub.getWindow().getDecorView());
		assertTrue(screen, screen.contains("\"西藏自驾\"") && screen.contains("\"虚拟自驾\"") && screen.contains("\"自驾日记\""));

		hub.findViewById(R.id.virtualRelay).performClick();
		Activity virtual = AppRunner.next(hub);
		assertEquals("虚拟自驾", ((TextView) virtual.findViewById(R.id.titleTxtView)).getText().toString());

		hub.findViewById(R.id.diaryRelay).performClick();
		Activity diaries = AppRunner.next(hub);
		// Only the diaries tile is also checked by class; the virtual drive is known by its title
		// alone.
		assertTrue(diaries instanceof DriveDiaryActivity);
		assertEquals("自驾日记", ((TextView) diaries.findViewById(R.id.titleTxtView)).getText().toString());
	}
}
