/*
 * Starts the library's TorteLioActivity, gives it an empty cubic panorama and a rotation listener,
 * then sends its surface a down, move and up sequence that drags 100 pixels left from the centre.
 * It checks that the rotate callback fires once, and that the camera ends with a positive yaw
 * equal to the reported one and a pitch of zero.
 */
package com.solraren.library.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.solraren.tibetandroid.AppRunner;
import com.tortelio.PLCamera;
import com.tortelio.PLCubicPanorama;
import com.tortelio.PLViewEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The library's panorama example: the viewer opens, and a drag on its surface turns the camera. */
@RunWith(RobolectricTestRunner.class)
public class TorteLioActivityTest {

	@Test
	public void dragOnSurfaceReachesListenerAndTurnsCamera() {
		TorteLioActivity activity = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), TorteLioActivity.class));
		View surface = activity.getSurfaceView();
		// The touch points below come from the surface size, so the surface must be laid out
		// before the drag means anything.
		assertTrue(surface.isShown() && surface.getWidth() > 0);

		// An empty panorama is enough, since only the camera is checked and no textures are
		// needed.
		activity.setPanorama(new PLCubicPanorama());
		final List<Float> yaws = new ArrayList<Float>();
		activity.setListener(new PLViewEventListener() {
			@Override
			public void onDidCameraRotate(PLCamera camera, float pitch, float yaw, float roll) {
				yaws.add(yaw);
			}
		});

		// A finger drags the scene to the left, so the view turns to the right.
		float x = surface.getWidth() / 2f;
		float y = surface.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// All three events share downTime t, which makes them one gesture; their event times are
		// 50 ms apart.
		surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Only x changes, by -100, so any change in pitch fails the last assertion.
		surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 100, y, 0));
		surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x - 100, y, 0));

		assertEquals(1, yaws.size());
		assertTrue(activity.getCamera().getYaw() > 0);
		// A delta of 0 means the reported yaw must equal the final yaw exactly, so the camera did
		// not turn after the callback.
		assertEquals(yaws.get(0), activity.getCamera().getYaw(), 0f);
		assertEquals(0f, activity.getCamera().getPitch(), 0f);
	}
}
