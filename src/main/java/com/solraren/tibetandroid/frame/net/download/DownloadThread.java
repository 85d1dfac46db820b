package com.solraren.tibetandroid.frame.net.download;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one byte range of a URL with an HTTP Range header and writes it into the shared file at
 * startPos, reporting each chunk to AsyncFileDownload.append. It stops at end of stream, on pause,
 * on cancel or on an exception, and always marks itself finished and closes its resources.
 * downloadLength starts from the saved value and grows with each chunk; saveDownloadLength reads
 * it to persist resume points.
 */
public class DownloadThread extends Thread {
	private AsyncFileDownload asyncFileDownload;
	private String urlStr;
	private int startPos;
	private int endPos;
	private volatile int downloadLength;
	private volatile boolean isFinish = false;
	private String savePath;
	private volatile boolean isCancel = false;
	
	
	public DownloadThread(AsyncFileDownload asyncFileDownload, String urlStr, String savePath, int downloadLength,
			int startPos, int endPos){
		this.asyncFileDownload = asyncFileDownload;
		this.urlStr = urlStr;
		this.downloadLength = downloadLength;
		this.savePath = savePath;
		this.startPos = startPos;
		this.endPos = endPos;
	}
	
	@Override
	public void run() {
		this.isFinish = false;
		HttpURLConnection conn = null;
		RandomAccessFile raf = null;
		InputStream inStream = null;
		try {
			URL url = new URL(urlStr);
			conn = (HttpURLConnection) url.openConnection();  
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			// Both ends of the range are inclusive, matching the end values computed by
			// download().
			conn.addRequestProperty("Range", "bytes=" + (startPos) + "-" + endPos);
			inStream = conn.getInputStream();
			if (inStream == null) {
				this.isFinish = true;
				asyncFileDownload.error(new RuntimeException("没有返回流"));
				return;
			}
			if (isCancel) {
				return;
			}
			byte[] buffer = new byte[1024*4];
			raf = new RandomAccessFile(this.savePath, "rw");
			// startPos already includes the previously saved length, so writing resumes just after
			// the saved bytes.
			raf.seek(startPos);
			while(true) {
				int len = inStream.read(buffer);
				if (len == -1) {
					break;
				}
				// Checked before writing so that no bytes are written once cancel is set.
				if (isCancel) {
					break;
				}
				raf.write(buffer, 0, len);
				this.downloadLength += len;
				asyncFileDownload.append(len);
				if (asyncFileDownload.isPause() || isCancel) {
					break;
				}
			}
		} catch(Exception e) {
			asyncFileDownload.error(e);
		} finally {
			// Set in finally so that isFinish() in AsyncFileDownload becomes true however the loop
			// ends.
			this.isFinish = true;
			try {
				if (inStream != null) {
					inStream.close();
				}
				if (raf != null) {
					raf.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (IOException e) {
			}
		}
	}
	
	public int getDownloadLength() {
		return this.downloadLength;
	}
	
	public boolean isFinish() {
		return isFinish;
	}

	public void setCancel(boolean isCancel) {
		this.isCancel = isCancel;
	}
}
