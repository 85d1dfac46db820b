/*
 * Checks AsyncFileDownload against a loopback HttpServer. The server answers a Range request with
 * 206 and the asked slice, or sends the whole file with 200 when no Range arrives. The listener
 * only counts onDownloadEnd calls. The test waits for that callback, then for isFinish, then
 * drains the main looper. Only then does it compare the saved file byte for byte, check that
 * progress is 100 and check that the end was reported exactly once.
 */
package com.solraren.tibetandroid.frame.net.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.solraren.tibetandroid.AppRunner;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/** A file fetched in byte ranges by several threads, from a loopback listener that serves ranges. */
@RunWith(RobolectricTestRunner.class)
public class AsyncFileDownloadTest {

	@Test
	public void aFileWhoseSizeDoesNotSplitEvenlyArrivesWholeAndEndsOnce() throws Exception {
		// 1003 does not divide by 2, 3, 4 or 5, so the ranges cannot all be equal in size. The
		// pattern i * 7 + 1 makes a shifted or repeated range show up as a mismatch.
		final byte[] content = new byte[1003];
		for (int i = 0; i < content.length; i++) {
			content[i] = (byte) (i * 7 + 1);
		}
		HttpServer listener = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		listener.createContext("/", exchange -> {
			String range = exchange.getRequestHeaders().getFirst("Range");
			int from = 0;
			int to = content.length - 1;
			if (range != null) {
				// Expects both ends, as in bytes=668-1005. The end is clamped to the last byte, so
				// that request gives from 668, to 1002, and a length of 335.
				String[] ends = range.substring("bytes=".length()).split("-");
				from = Integer.parseInt(ends[0]);
				to = Math.min(Integer.parseInt(ends[1]), to);
			}
			exchange.sendResponseHeaders(range == null ? 200 : 206, to - from + 1);
			exchange.getResponseBody().write(content, from, to - from + 1);
			exchange.close();
		});
		listener.start();
		try {
			// A one-element array lets the anonymous listener increment a count that the test
			// reads afterwards.
			final int[] ends = { 0 };
			File dir = Files.createTempDirectory("download").toFile();
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			final AsyncFileDownload download = new AsyncFileDownload(activity,
					"http://127.0.0.1:" + listener.getAddress().getPort() + "/route.bin", dir.getPath(),
					new AsyncFileDownload.OnDownloadListener() {
						public void onDownloadStart(String url) {
						}

						public void onDownloadProgress(String url, String fileName, int fileSize, int downloadSize, float progress) {
						}

						public void onDownloadEnd(String url, String fileName) {
							ends[0]++;
						}

						public void onDownloadStop(String url, String fileName) {
						}

						public void onDownloadError(Exception e) {
						}

						public void onDownloadPause(String url) {
						}
					});
			download.start();
			assertTrue(AppRunner.idleUntil(() -> ends[0] > 0, 10000));
			assertTrue(AppRunner.idleUntil(download::isFinish, 10000));
			shadowOf(Looper.getMainLooper()).idle(); // what the threads posted before they finished
			// The file is saved under the last segment of the URL's path, route.bin.
			assertArrayEquals(content, Files.readAllBytes(new File(dir, "route.bin").toPath()));
			assertEquals(100f, download.getProgress(), 0f);
			assertEquals(1, ends[0]);
		} finally {
			listener.stop(0);
		}
	}
}
