/*
 * Tests the panorama viewer reached from a spot's page. It covers the first panorama loading with
 * its title, the auto-turn stopping on a touch and resuming about 2 s later, bars hidden by a drag
 * and shown by a tap, switching panoramas through the gallery and through a hotspot, sharing, the
 * confirmation asked off wifi, and an empty id closing the screen. setUp opens spot 1's web view,
 * and each test starts the viewer from that page with a panorama id. The static helpers are public
 * so other tests can use them.
 */
package com.solraren.tibetandroid.module.scenic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import com.solraren.tibetandroid.AppRunner;
import com.solraren.tibetandroid.R;
import com.tortelio.PLTexture;
import com.tortelio.PLViewBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** A spot's panoramas, opened from the spot's page. */
@RunWith(RobolectricTestRunner.class)
public class ScenicPanoActivityTest {

	private ScenicWebViewActivity spot;

	@Before
	public void setUp() throws Exception {
		AppRunner.fresh();
		spot = AppRunner.start(ScenicWebViewActivityTest.spotIntent("1"));
	}

	@Test
	public void aSpotsPanorama() {
		UserSteps.network(true, true);
		ScenicWebViewActivityTest.page(spot).startScenicPanoramaActivity("s1");
		ScenicPanoActivity pano = AppRunner.next(spot);
		loaded(pano);
		assertEquals("纳木错湖畔的扎西半岛", title(pano));

		touch(pano, 0, 0); // a touch stops the turning; 2 s after it, it turns by itself again
		// The yaw is read just after the touch. It must stay the same at 1900 ms and have changed
		// by 2100 ms, which brackets the 2 s pause.
		float yaw = pano.getCamera().getYaw();
		AppRunner.idleFor(1900);
		assertEquals(yaw, pano.getCamera().getYaw(), 0f);
		AppRunner.idleFor(200);
		assertNotEquals(yaw, pano.getCamera().getYaw(), 0f);

		View bar = pano.findViewById(R.id.titleReLay);
		touch(pano, 0, 100); // a drag hides the bars
		AppRunner.idleFor(400);
		// Hidden means the bar has moved up by its full height, allowing 0.5 px.
		assertEquals(-bar.getHeight(), bar.getTranslationY(), 0.5f);
		touch(pano, 0, 0); // a tap shows them
		AppRunner.idleFor(400);
		assertEquals(0f, bar.getTranslationY(), 0.5f);

		// The gallery is found as the grandparent of an item's image view.
		Gallery gallery = (Gallery) pano.findViewById(R.id.imgView).getParent().getParent();
		gallery.performItemClick(gallery.getChildAt(1), 1, 1);
		loaded(pano);
		assertEquals("扎西半岛的石门", title(pano));
		// The second panorama opens at its camera's horizontal angle, 45 degrees.
		assertEquals(45f, pano.getCamera().getYaw(), 0.01f); // its camera's horizontal angle

		// Turns the view so that the next tap lands on the hotspot that leads back to s1.
		pano.getCamera().setInitialLookAt(-10, -90); // facing the hotspot back to s1
		touch(pano, 0, 0);
		loaded(pano);
		assertEquals("纳木错湖畔的扎西半岛", title(pano));

		pano.findViewById(R.id.rightImgBtn).performClick();
		UserSteps.shareOnQQ(pano);
		assertEquals("分享成功", toast());
	}

	@Test
	public void offWifiItAsksFirst() {
		UserSteps.network(false, true);
		ScenicWebViewActivityTest.page(spot).startScenicPanoramaActivity("s2");
		ScenicPanoActivity pano = AppRunner.next(spot);
		AppRunner.idleFor(100);
		Dialog ask = AppRunner.latestDialog();
		assertTrue(ask.isShowing());
		// The title stays empty until the question is confirmed, so nothing has loaded yet.
		assertEquals(null, title(pano));
		ask.findViewById(R.id.okBtn).performClick();
		loaded(pano);
		assertEquals("扎西半岛的石门", title(pano));
	}

	@Test
	public void anEmptyIdClosesWithItsToast() {
		UserSteps.network(true, true);
		ScenicPanoActivity pano = AppRunner.start(new Intent(spot, ScenicPanoActivity.class)
				.putExtra("panoList", new ArrayList<>(ScenicWebViewActivityTest.page(spot).getLandscapeDetail().getPanos())));
		AppRunner.idleFor(100);
		assertTrue(pano.isFinishing());
		assertEquals("加载失败,全景ID为空!", toast());
	}

	/** Runs until the panorama's faces are in and its loading dialog has gone. */
	public static void loaded(PLViewBase pano) {
		// Each poll idles 50 ms first. It then needs the first face texture present and not
		// recycled, no shown dialog still showing, and the surface fully opaque.
		assertTrue(AppRunner.idleUntil(() -> {
			AppRunner.idleFor(50);
			PLTexture face = pano.getPanorama().getTextures()[0];
			boolean showing = false;
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				// Any dialog ever shown that is still showing blocks the result, not just the
				// loading dialog.
				showing |= dialog.isShowing();
			}
			return face != null && !face.isRecycled() && !showing && pano.getSurfaceView().getAlpha() == 1f;
		}, 10000));
	}

	public static String title(PLViewBase pano) {
		CharSequence title = ((TextView) pano.findViewById(R.id.titleTxtView)).getText();
		// An empty title is returned as null, so tests can assert that nothing has loaded yet.
		return title.length() == 0 ? null : title.toString();
	}

	public static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastTxt)).getText().toString();
	}

	/** A finger down at the surface's centre, moved by dx, dy in two steps, and up. */
	public static void touch(PLViewBase pano, float dx, float dy) {
		View surface = pano.getSurfaceView();
		long t = SystemClock.uptimeMillis();
		float x = surface.getWidth() / 2f;
		float y = surface.getHeight() / 2f;
		surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The move is made in two halves, at 20 ms and 30 ms. With dx and dy both 0 the gesture is
		// a tap with no movement.
		surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
		surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}
}
