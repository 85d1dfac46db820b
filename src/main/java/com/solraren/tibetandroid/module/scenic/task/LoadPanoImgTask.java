/*
 * Runs as an ITask. doTask checks that the panorama has at least six face images, then for each
 * face in FACES order makes sure the file is cached, decodes it and sets it as that face's texture
 * on target. Hotspots are added only after all six faces succeed. The first face that fails stops
 * the load with a failure MSG, and the faces already set stay on target. Hotspot images are best
 * effort and never fail the load.
 */
package com.solraren.tibetandroid.module.scenic.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.solraren.library.frame.pojo.MSG;
import com.solraren.library.frame.task.ITask;
import com.solraren.library.frame.util.MathUtil;
import com.solraren.tibetandroid.frame.imageloader.ImageLoader;
import com.solraren.tibetandroid.frame.pojo.HLPLHotspot;
import com.solraren.tibetandroid.frame.pojo.Panorama;
import com.solraren.tibetandroid.frame.pojo.PanoramaHotspots;
import com.solraren.tibetandroid.frame.util.HLConstants;
import com.solraren.tibetandroid.frame.util.LogUtil;
import com.tortelio.PLCubicPanorama;
import com.tortelio.PLImage;
import com.tortelio.PLTexture;
import com.tortelio.enumeration.PLCubeFaceOrientation;

import java.io.File;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import roboguice.util.Strings;

/**
 * Fills a cube panorama's six faces and its hotspots from a Panorama. Each image is read from the
 * image cache (where AsyncPanoDownload saves a route for offline use) and downloaded into it only
 * when missing. Success: MSG obj = LinkedList {PLCubicPanorama, Panorama}.
 */
public class LoadPanoImgTask extends ITask {

	/** The faces in the order of Panorama.getImages(): front, back, left, right, up, down. */
	private static final PLCubeFaceOrientation[] FACES = { PLCubeFaceOrientation.PLCubeFaceOrientationFront,
			PLCubeFaceOrientation.PLCubeFaceOrientationBack, PLCubeFaceOrientation.PLCubeFaceOrientationLeft,
			PLCubeFaceOrientation.PLCubeFaceOrientationRight, PLCubeFaceOrientation.PLCubeFaceOrientationUp,
			PLCubeFaceOrientation.PLCubeFaceOrientationDown };

	private Panorama panorama;

	private PLCubicPanorama target;

	/**
	 * @param gl the surface's GL context; the textures here are made without it
	 * @param target the panorama that receives the faces and hotspots
	 */
	public LoadPanoImgTask(int taskId, Panorama panorama, GL10 gl, PLCubicPanorama target) {
		super(taskId);
		this.panorama = panorama;
		this.target = target;
	}

	@Override
	public MSG doTask() {
		List<String> images = panorama.getImages();
		// More than six images are accepted: with seven, only indexes 0 to 5 are used.
		if (images == null || images.size() < FACES.length) {
			return new MSG(false, "加载失败,全景图片不全!");
		}
		for (int i = 0; i < FACES.length; i++) {
			// Both toCache and the decode below use this path, derived from the URL and
			// HLConstants.CACHE_IMG.
			File file = ImageLoader.getLocalImageFile(images.get(i), HLConstants.CACHE_IMG);
			// A failed download ends the whole load at this face.
			if (!toCache(images.get(i), file)) {
				MSG msg = new MSG(false, "加载全景图片失败,请检查网络!");
				// Only this failure is flagged as a network error; the other two concern the image
				// content.
				msg.setIsNetworkError(true);
				return msg;
			}
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			if (bitmap == null) {
				// Not an image: dropped so that the next load downloads it again.
				file.delete();
				return new MSG(false, "加载失败,全景图片无法读取!");
			}
			// Index i pairs images.get(i) with FACES[i], so the list order decides which face each
			// image covers.
			target.setTexture(new PLTexture(new PLImage(bitmap)), FACES[i]);
		}
		addHotspots();
		// A list of mixed types: a receiver must read index 0 as the PLCubicPanorama and index 1
		// as the Panorama.
		LinkedList<Object> result = new LinkedList<Object>();
		result.add(target);
		result.add(panorama);
		return new MSG(true, result);
	}

	/**
	 * One hotspot per entry with a numeric position, tagged with its PanoramaHotspots. Its image is
	 * optional: without one the hotspot still answers taps.
	 */
	private void addHotspots() {
		// Without a hotspot list the panorama still loads, with no hotspots.
		if (panorama.getHotspots() == null) {
			return;
		}
		// Ids count only the hotspots actually added: for entries A (valid), B (atv "abc") and C
		// (valid), A gets 0 and C gets 1.
		long id = 0;
		for (PanoramaHotspots panoramaHotspots : panorama.getHotspots()) {
			// Both angles pass MathUtil.isNumber before Float.parseFloat, so a bad value skips the
			// entry instead of throwing.
			if (!MathUtil.isNumber(panoramaHotspots.getAtv()) || !MathUtil.isNumber(panoramaHotspots.getAth())) {
				continue;
			}
			float atv = Float.parseFloat(panoramaHotspots.getAtv());
			float ath = Float.parseFloat(panoramaHotspots.getAth());
			Bitmap bitmap = null;
			if (!Strings.isEmpty(panoramaHotspots.getImage())) {
				File file = ImageLoader.getLocalImageFile(panoramaHotspots.getImage(), HLConstants.CACHE_IMG);
				// A failed download or decode leaves bitmap null. Unlike a face file, a hotspot
				// file that fails to decode is not deleted.
				if (toCache(panoramaHotspots.getImage(), file)) {
					bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
				}
			}
			// A null bitmap selects the constructor without an image.
			HLPLHotspot hotspot = bitmap == null ? new HLPLHotspot(id, atv, ath) : new HLPLHotspot(id, new PLImage(
					bitmap), atv, ath);
			hotspot.setTag(panoramaHotspots);
			target.addHotspot(hotspot);
			id++;
		}
	}

	/**
	 * Whether the image is in its cache file, downloading it there when it is not yet.
	 */
	private boolean toCache(String url, File file) {
		// Any existing file counts as cached, whatever its content; doTask deletes an undecodable
		// face file so this check fails on the next load.
		if (file.exists()) {
			return true;
		}
		try {
			// A malformed address throws from new URL and is caught below like a failed download.
			ImageLoader.saveImageFromUrl(new URL(url), file, null);
			return true;
		} catch (Exception e) {
			LogUtil.logDebug("Pano image not loaded " + url, e);
			return false;
		}
	}
}
