/*
 * Starts AltitudeReportService through a ServiceController, feeds it GPS fixes through the
 * location manager's shadow, and counts toasts and reads the vibration pattern to see when it
 * alerts. Time moves on only through AppRunner.idleFor, including the 6 s wait inside each fix.
 * That is how the 30-minute repeat is pinned: idling 29 minutes stays short of it and one more
 * minute passes it.
 */
package com.solraren.tibetandroid.module.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.widget.TextView;

import com.solraren.tibetandroid.AppRunner;
import com.solraren.tibetandroid.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** The altitude alert: a GPS fix at or above 3000 m alerts, and again every 30 minutes. */
@RunWith(RobolectricTestRunner.class)
public class AltitudeReportServiceTest {

	private static final long MINUTE = 60 * 1000;

	/**
	 * Moved 0.01 north by each fix, so no two fixes share a position.
	 */
	private double latitude = 29.65;

	@Before
	public void setUp() throws Exception {
		AppRunner.fresh();
	}

	@Test
	public void alertsAtOrAbove3000mThenEvery30MinutesWhileHigh() {
		// create then startCommand, as starting the service does; the controller is kept so the
		// service can be destroyed at the end.
		ServiceController<AltitudeReportService> service = Robolectric.buildService(AltitudeReportService.class).create().startCommand(0, 1);
		// 2999 stays quiet and 3000 alerts at once, so the threshold is inclusive.
		fix(2999);
		assertEquals(0, ShadowToast.shownToastCount());
		fix(3000);
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("当前海拔高度：3000.0米", toast());
		Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		assertArrayEquals(new long[] { 800, 50, 400, 30 }, shadowOf(vibrator).getPattern());

		fix(3500); // a later high fix alerts only through the 30-minute check
		assertEquals(1, ShadowToast.shownToastCount());
		// The 3000 alert starts the 30 minutes. The 3500 fix, then 29 minutes, then the 3600 fix
		// reach about 29 min 12 s, still short; one more minute passes it, and the latest
		// altitude, 3600, is reported.
		AppRunner.idleFor(29 * MINUTE);
		fix(3600);
		assertEquals(1, ShadowToast.shownToastCount());
		AppRunner.idleFor(MINUTE);
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("当前海拔高度：3600.0米", toast());

		fix(2800); // down again: the next check keeps quiet
		AppRunner.idleFor(30 * MINUTE);
		assertEquals(2, ShadowToast.shownToastCount());

		// High again, but destroying the service stops the checks before the next one is due.
		fix(3100);
		service.destroy(); // switched off: no more checks
		AppRunner.idleFor(60 * MINUTE);
		assertEquals(2, ShadowToast.shownToastCount());
	}

	/** A GPS fix at the altitude, a little further on, after the 5 s the service asks between fixes. */
	private void fix(double altitude) {
		// 6000 rather than 5000 leaves a margin over the interval between fixes.
		AppRunner.idleFor(6000);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		latitude += 0.01;
		location.setLatitude(latitude);
		location.setLongitude(91.1);
		location.setAltitude(altitude);
		location.setTime(System.currentTimeMillis());
		// Current wall-clock and elapsed-realtime stamps make the fix a fresh one.
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(location);
		// A short idle lets the location delivery run before the test counts toasts.
		AppRunner.idleFor(10);
	}

	private static String toast() {
		// The toast has a custom view, so its text is read from toastTxt.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastTxt)).getText().toString();
	}
}
