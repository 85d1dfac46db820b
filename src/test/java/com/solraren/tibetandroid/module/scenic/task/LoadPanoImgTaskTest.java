/*
 * Runs LoadPanoImgTask.doTask directly on a PLCubicPanorama that records each hotspot added to it,
 * then checks the returned MSG, the face textures and the image cache. The first test fetches
 * panorama s1 from the stub server and clears its images from the cache, so the task must download
 * them. The second writes 8×8 PNGs into the cache for made-up URLs and stops the server, so only
 * the cache can serve them; the third has neither. panorama(name) makes those URLs unique with
 * System.nanoTime, so no file cached by another test or run is found.
 */
package com.solraren.tibetandroid.module.scenic.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.solraren.library.frame.pojo.MSG;
import com.solraren.stubserver.StubServer;
import com.solraren.tibetandroid.frame.imageloader.ImageLoader;
import com.solraren.tibetandroid.frame.pojo.HLPLHotspot;
import com.solraren.tibetandroid.frame.pojo.Panorama;
import com.solraren.tibetandroid.frame.pojo.PanoramaHotspots;
import com.solraren.tibetandroid.frame.util.HLConstants;
import com.solraren.tibetandroid.frame.util.ServerInfo;
import com.tortelio.PLCubicPanorama;
import com.tortelio.PLTexture;
import com.tortelio.hotspots.PLHotspot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The cube faces of both panorama screens: from the offline cache first, else from the server. */
@RunWith(RobolectricTestRunner.class)
public class LoadPanoImgTaskTest {

	/** Records the hotspots the task adds. */
	private final List<PLHotspot> hotspots = new ArrayList<PLHotspot>();
	/**
	 * Records each hotspot, then delegates, so the panorama still holds it.
	 */
	private final PLCubicPanorama target = new PLCubicPanorama() {
		@Override
		public void addHotspot(PLHotspot hotspot) {
			hotspots.add(hotspot);
			super.addHotspot(hotspot);
		}
	};

	@Test
	public void facesAndHotspotsComeFromTheServerAndStayInTheCache() throws Exception {
		StubServer.start();
		// The panorama is read as the app receives it: the first entry of the response's data
		// array.
		Panorama panorama = new Gson().fromJson(JsonParser.parseReader(new InputStreamReader(new URL(
				ServerInfo.SERVER_URL + "tibet/v1/panoramas/s1").openStream(), StandardCharsets.UTF_8))
				.getAsJsonObject().getAsJsonArray("data").get(0), Panorama.class);
		for (String url : panorama.getImages()) {
			// Deleted so that the task has to download every face, which the exists() checks below
			// show it then cached.
			ImageLoader.getLocalImageFile(url, HLConstants.CACHE_IMG).delete();
		}

		// doTask runs on the test thread, so its result is ready on return.
		MSG msg = new LoadPanoImgTask(1, panorama, null, target).doTask();

		assertTrue(msg.getMsg(), msg.getIsSuccess());
		assertNull(msg.getIsNetworkError()); // DrivePanoActivity reads any non-null as a failure
		List<?> result = (List<?>) msg.getObj();
		// The result list hands back the same target and panorama objects, at positions 0 and 1.
		assertSame(target, result.get(0));
		assertSame(panorama, result.get(1));
		assertFaces();
		for (String url : panorama.getImages()) {
			assertTrue(ImageLoader.getLocalImageFile(url, HLConstants.CACHE_IMG).exists());
		}
		assertEquals(1, hotspots.size());
		// s1 has one hotspot, leading to s2, carried as the HLPLHotspot's PanoramaHotspots tag.
		assertEquals("s2", ((PanoramaHotspots) ((HLPLHotspot) hotspots.get(0)).getTag()).getTo_pano_id());
	}

	@Test
	public void facesComeFromTheCacheWithTheServerStopped() throws Exception {
		StubServer.stop();
		Panorama panorama = panorama("cached");
		for (String url : panorama.getImages()) {
			FileOutputStream out = new FileOutputStream(ImageLoader.getLocalImageFile(url, HLConstants.CACHE_IMG));
			// Any decodable image serves as a face; assertFaces checks only that each texture
			// exists and is not recycled.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}

		MSG msg = new LoadPanoImgTask(1, panorama, null, target).doTask();

		assertTrue(msg.getMsg(), msg.getIsSuccess());
		assertFaces();
	}

	@Test
	public void neitherCacheNorServerIsANetworkError() throws Exception {
		StubServer.stop();

		MSG msg = new LoadPanoImgTask(1, panorama("missing"), null, target).doTask();

		assertFalse(msg.getIsSuccess());
		// Boolean.TRUE exactly, not just any non-null value.
		assertEquals(Boolean.TRUE, msg.getIsNetworkError());
	}

	/** A panorama of six images on the server's host that no other test has cached. */
	private static Panorama panorama(String name) {
		// Each URL is the name plus nanoTime and a '-', followed by 1.png to 6.png.
		String base = ServerInfo.SERVER_URL + "media/" + name + System.nanoTime() + "-";
		return new Gson().fromJson("{\"pano_id\":\"x\",\"images\":[\"" + base + "1.png\",\"" + base + "2.png\",\"" + base
				+ "3.png\",\"" + base + "4.png\",\"" + base + "5.png\",\"" + base + "6.png\"]}", Panorama.class);
	}

	private void assertFaces() {
		for (PLTexture texture : target.getTextures()) {
			assertNotNull(texture);
			assertFalse(texture.isRecycled());
		}
	}
}
