/*
 * Tests SimpleMapPanel with a 1000 by 1000 green root image and one 40 by 40 marker at (200, 200),
 * whose view is a red View from the adapter. The click listener stores the clicked options in
 * clicked, which starts null in each test because JUnit makes a new instance per test. Touches go
 * straight to the panel, so their coordinates are in the panel's own space. The tests check three
 * things: a drag scrolls the panel and moves where the marker is hit; rotation events scroll the
 * panel only while sensor scrolling is on; and a resize marks the path layer for redraw.
 */
package com.solraren.tibetandroid.frame.view.simplemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.solraren.tibetandroid.frame.view.simplemap.attrs.FloatPoint;
import com.solraren.tibetandroid.frame.view.simplemap.marker.SimpleMapMarkerAdapter;
import com.solraren.tibetandroid.frame.view.simplemap.marker.SimpleMapMarkerOptions;
import com.solraren.tibetandroid.frame.view.simplemap.path.PathOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;

/** The map control placed by a caller: touch pans it, a tap on a marker reaches the listener, a zoom redraws the paths. */
@RunWith(RobolectricTestRunner.class)
public class SimpleMapPanelTest {

	private Activity activity;
	private SimpleMapPanel panel;
	private SimpleMapMarkerOptions marker;
	private SimpleMapMarkerOptions clicked;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
		panel = new SimpleMapPanel(activity);
		activity.setContentView(panel);
		SimpleMap map = panel.getSimpleMap();
		map.setMarkerAdapter(new SimpleMapMarkerAdapter() {
			@Override
			public View getMarker(SimpleMapMarkerOptions options) {
				View view = new View(activity);
				view.setBackgroundColor(Color.RED);
				return view;
			}
		});
		// A tap must land in this marker's 40 by 40 box to reach the listener.
		marker = new SimpleMapMarkerOptions().setPosition(new FloatPoint(200, 200));
		marker.setWidth(40);
		marker.setHeight(40);
		map.addMarker(marker);
		map.setOnMarkerClickListener(options -> clicked = options);
		Bitmap image = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.GREEN);
		panel.setRootImage(image);
		idle(0);
	}

	@Test
	public void dragPansAndTapHitsTheMarkerWhereItNowIs() {
		long down = SystemClock.uptimeMillis();
		touch(down, down, MotionEvent.ACTION_DOWN, 300, 300);
		for (int i = 1; i <= 5; i++) {
			// Five moves of 20 pixels, 600 ms apart, drag 100 pixels to the left over 3 s. The 500
			// ms rest before the up keeps the release speed low, so the panel stops where the
			// finger does.
			touch(down, down + 600 * i, MotionEvent.ACTION_MOVE, 300 - 20 * i, 300); // too slow to fling
		}
		idle(500);
		touch(down, down + 3100, MotionEvent.ACTION_UP, 200, 300);
		idle(500);
		// Dragging 100 pixels to the left scrolls the content 100 pixels to the right.
		assertEquals(100, panel.getScrollX());

		// With scrollX at 100, the marker drawn at x 200 now appears at x 100. The old spot is
		// empty, and 100 hits the marker.
		tap(150, 200); // where the marker was before the pan: empty map now
		assertNull(clicked);
		tap(100, 200);
		assertSame(marker, clicked);
	}

	@Test
	public void turningTheDeviceScrollsWhileSensorScrollIsOn() {
		SensorManager sensors = (SensorManager) activity.getSystemService(Activity.SENSOR_SERVICE);
		Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
		shadowOf(sensors).addSensor(rotation);
		// Returns true because the rotation-vector sensor added to the shadow manager is present.
		assertTrue(panel.startSensorialRotation());
		// An event at 0 degrees and then one at 5 degrees give a change of bearing for the panel
		// to follow.
		turnTo(sensors, rotation, 0);
		turnTo(sensors, rotation, 5); // five degrees to the right
		int scrolled = panel.getScrollX();
		assertTrue("scrollX " + scrolled, scrolled > 0);

		panel.stopSensorrialRotation();
		turnTo(sensors, rotation, 20);
		// After stopSensorrialRotation, a turn to 20 degrees leaves scrollX where it was.
		assertEquals(scrolled, panel.getScrollX());
	}

	@Test
	public void zoomingRedrawsThePaths() {
		SimpleMap map = panel.getSimpleMap();
		ArrayList<FloatPoint> points = new ArrayList<FloatPoint>();
		points.add(new FloatPoint(100, 100));
		points.add(new FloatPoint(400, 300));
		map.addPath(new PathOptions().points(points));
		idle(0);
		// Child 1 of the panel's first child is taken as the path layer.
		View paths = ((ViewGroup) panel.getChildAt(0)).getChildAt(1);
		// Drawing once clears the view's dirty flag, so isDirty being true afterwards can only
		// come from the resize.
		paths.draw(new Canvas(Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888)));
		map.setExpectedRootImageWidth(1500);
		map.resizeSimpleMap();
		assertTrue(paths.isDirty());
	}

	/** A rotation vector for the device lying flat with its top at the given compass bearing. */
	private void turnTo(SensorManager sensors, Sensor rotation, double degrees) {
		// A turn by angle a about the vertical axis has the quaternion (0, 0, sin(a/2), cos(a/2)).
		// The angle is negated because a bearing increases clockwise seen from above, while a
		// positive turn about z is counterclockwise. So 5 here means the top turned 5 degrees to
		// the right.
		double half = Math.toRadians(-degrees) / 2;
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(rotation)
				.setValues(new float[] { 0, 0, (float) Math.sin(half), (float) Math.cos(half) }).build());
	}

	/**
	 * A tap on the panel sends down and up at one point 50 ms apart, then gives the marker click
	 * 500 ms to run.
	 */
	private void tap(float x, float y) {
		long down = SystemClock.uptimeMillis();
		touch(down, down, MotionEvent.ACTION_DOWN, x, y);
		touch(down, down + 50, MotionEvent.ACTION_UP, x, y);
		idle(500);
	}

	private void touch(long downTime, long time, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
		panel.dispatchTouchEvent(event);
		event.recycle();
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
