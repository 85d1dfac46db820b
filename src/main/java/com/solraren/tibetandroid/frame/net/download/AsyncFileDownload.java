/*
 * Downloads one URL into a file under savePath using threadNum (5) DownloadThread workers that
 * each fetch one byte range, and keeps each worker's progress in SharedPreferences so a later
 * instance for the same URL can resume. The constructor loads any saved per-thread lengths.
 * start() first probes the file size and name on a background thread when fileSize is still 0,
 * then download() preallocates the file and launches the workers. Workers report back through
 * append, error and isPause. Progress is saved as a comma-separated list of thread lengths keyed
 * by the URL, and listener callbacks are posted to the UI thread.
 */
package com.solraren.tibetandroid.frame.net.download;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AsyncFileDownload {
	
	/**
	 * These suffixes are appended to the download URL to form preference keys, while the bare URL
	 * key holds the per-thread length list.
	 */
	public static final String DOWNLOAD_FILE_NAME_KEY = "_file_name";
	public static final String DOWNLOAD_SIZE_KEY = "_size";
	
	/**
	 * 文件大小
	 */
	private int fileSize = 0;
	/**
	 * 下载大小
	 */
	private int downloadSize;
	/**
	 * 保存路径
	 */
	private String savePath;
	/**
	 * 线程数
	 */
	private int threadNum = 5;
	/**
	 * 下载线程
	 */
	private DownloadThread[] threads;
	/**
	 * 页面
	 */
	private Activity context;
	/**
	 * 循环块长度
	 */
	private int block;
	/**
	 * 文件名
	 */
	private String fileName;
	/**
	 * 下载的地址
	 */
	private String downloadUrl;
	/**
	 * 各线程历史下载的长度
	 */
	private int[] downloadLeng;
	/**
	 * 下载设置信息，设置文件名，字节大小
	 */
	private static final String DOWNLOAD_SETTING_XML = "download_xml";
	/**
	 * 保存文件的preference
	 */
	private SharedPreferences preferences;
	private volatile boolean isPause = false;
	private OnDownloadListener onDownloadListener;

	/**
	 *
	 * @param context 
	 * @param downloadUrl
	 * @param savePath
	 * 			缓存路径
	 * @param onDownloadListener
	 * 			下载监听
	 */
	public AsyncFileDownload(Activity context, String downloadUrl, String savePath, OnDownloadListener onDownloadListener) {
		this.context = context;
		this.downloadUrl = downloadUrl;
		this.savePath = savePath;
		this.onDownloadListener = onDownloadListener;
		init();
	}
	
	/**
	 * 初始化
	 */
	private void init() {
		// threads is still null during construction, so isFinish() returns true here and
		// initialisation always runs.
		if (isFinish()) {
			if (downloadUrl == null || "".equals(downloadUrl)) {
				throw new RuntimeException("下载地址为Null.");
			}
			if (onDownloadListener != null) {
				onDownloadListener.onDownloadStart(downloadUrl);
			}
			initDownloadLength();
		}
	}
	
	/**
	 * 初始化已下载长度
	 */
	private void initDownloadLength() {
		preferences = context.getSharedPreferences(DOWNLOAD_SETTING_XML, Context.MODE_PRIVATE);
		fileName = preferences.getString(this.downloadUrl + DOWNLOAD_FILE_NAME_KEY, "");
		// Saved lengths are loaded when no file name is recorded, or when the recorded file still
		// exists on disk; a record whose file is gone is wiped by cancel(), which also resets the
		// counters.
		if (fileName == null || "".equals(fileName) || getFile().exists()) {
			downloadLeng = new int[threadNum];
			/**下载的连接*/
			String downloadStr = preferences.getString(downloadUrl, "");
			if (downloadStr != null && !"".equals(downloadStr)) {
				String[] downLens = downloadStr.split(",");
				//如果下载线程大于新增线程，不处理
				if (downLens.length > downloadLeng.length) {
					return;
				}
				// For example, "3000,2000" gives lengths [3000,2000,0,0,0] and a downloadSize of
				// 5000; entries failing isNumber stay 0.
				for (int i=0;i<downLens.length;i++) {
					if (isNumber(downLens[i])) {
						downloadLeng[i] = Integer.parseInt(downLens[i]);
						downloadSize += downloadLeng[i];
					}
				}
			}
		} else {
			cancel();
		}
	}
	
	/**
	 *  初始化连接、文件
	 */
	private void initConnFile() {
		// The probe request runs on its own thread so the network call is kept off the caller's
		// thread; download() is then started from that thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL url = new URL(downloadUrl);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();  
					conn.setConnectTimeout(5 * 1000);
					conn.setRequestMethod("GET");
					int code = conn.getResponseCode();
					if (code != HttpURLConnection.HTTP_OK) {
						RuntimeException exception = new RuntimeException("下载服务器未响应.");
						error(exception);
						return;
					}
					//设置文件大小
					fileSize = conn.getContentLength();
					// getContentLength returns -1 when the server sends no length, so ranges could
					// not be split.
					if (fileSize <= 0) {
						RuntimeException exception = new RuntimeException("未知的文件大小.");
						error(exception);
						return;
					}
					fileName = getFileName(conn);
					conn.disconnect();
					//每块大小
					block = fileSize / threadNum;
					download();
				} catch (Exception e) {
					error(e);
				}
			}
		}).start();
	}
	
	/**
	 * 获取下载得文件名
	 * @param conn
	 * @return
	 */
	private String getFileName(HttpURLConnection conn) {
		// The URL's last path segment is preferred; Content-Disposition and then a random .tmp
		// name are used only when that segment is blank.
		String filename = downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1);
		if(filename == null || "".equals(filename.trim())){
		    for (int i = 0;; i++) {
			    String headerValue = conn.getHeaderField(i);
			    if (headerValue == null) break;
			    // 状态行的键为null
			    String key = conn.getHeaderFieldKey(i);
			    if(key != null && "content-disposition".equals(key.toLowerCase())){
			        // The header value is lowercased before matching, so a name taken from it is
			        // lowercase; baseName drops any directory part, and blank, "." or ".." names
			        // are rejected.
			        Matcher m = Pattern.compile(".*filename=\"?([^\";]*)").matcher(headerValue.toLowerCase());
			        if(m.find()) {
			        	String name = baseName(m.group(1));
			        	if (!"".equals(name.trim()) && !".".equals(name.trim()) && !"..".equals(name.trim())) {
			        		return name;
			        	}
			        }
			    }
		    }
		    filename = UUID.randomUUID() + ".tmp";//默认取一个文件名  
		}
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString(this.downloadUrl + DOWNLOAD_FILE_NAME_KEY, filename);
		edit.commit();
		return filename;
	}
	
	/**
	 * 去掉文件名中的目录部分
	 */
	private String baseName(String name) {
		int index = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		return name.substring(index + 1);
	}
	
	private File getFile() {
		File savePathFile = new File(this.savePath);
		if (!savePathFile.exists()) {
			savePathFile.mkdirs();
		}
		String saveFilePath = (this.savePath.endsWith("/") ? this.savePath : this.savePath + "/") + this.fileName;
		return new File(saveFilePath);
	}
	
	/**
	 * 下载
	 */
	private void download() {
		try {
			File file = getFile();
			// Setting the full length up front lets each worker seek to its own offset and write
			// independently.
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			raf.setLength(fileSize);
			raf.close();
			//设置下载线程  
			this.threads = new DownloadThread[threadNum];
			for (int i = 0; i < threads.length; i++) {
				// Thread i resumes at block*i plus its saved length and ends just before the next
				// block (or at fileSize-1 for the last); e.g. block 200, i=1, saved 50 gives bytes
				// 250..399.
				threads[i] = new DownloadThread(
						this, this.downloadUrl, 
						file.getAbsolutePath(), 
						this.downloadLeng[i], 
						block * i + this.downloadLeng[i], 
						(i == threads.length - 1 ? fileSize : block * (i + 1)) - 1);
				threads[i].setName("下载线程" + i);
				threads[i].start();
			}
		} catch(Exception e) {
			error(e);
		}
	}
	
	/**
	 * 添加下载字节数
	 * @param size
	 */
	synchronized protected void append(int size) {
		downloadSize += size;
		final int downloadSize = this.downloadSize;
		if (onDownloadListener != null) {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onDownloadListener.onDownloadProgress(downloadUrl, fileName, fileSize, downloadSize, getProgress());
					if (downloadSize >= fileSize) {
						onDownloadListener.onDownloadEnd(downloadUrl, fileName);
					}
				}
			});
		}
		if (isPause || downloadSize >= fileSize) {
			saveDownloadLength();
		}
	}
	
	public float getProgress() {
		int fileSizeTmp = fileSize;
		if (fileSizeTmp == 0) {
			fileSizeTmp = preferences.getInt(this.downloadUrl + DOWNLOAD_SIZE_KEY, 0);
		}
		// Rounds to one decimal place: 1234 of 5000 gives 24.68, then round(246.8)=247, then 24.7.
		return fileSizeTmp == 0 ? 0 : Math.round((downloadSize * 1f / fileSizeTmp) * 100 * 10 ) / 10f;
	}
	
	/**
	 * 保存当前下载长度
	 */
	synchronized private void saveDownloadLength() {
		// Nothing is saved before download() has created the workers.
		if (this.threads != null) {
			String downloadPositions = "";
			for (int i =0;i<threads.length;i++) {
				downloadLeng[i] = threads[i].getDownloadLength();
				downloadPositions += threads[i].getDownloadLength();
				if (i != threads.length - 1) {
					downloadPositions +=",";
				}
			}
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(this.downloadUrl, downloadPositions);
			editor.putInt(this.downloadUrl + DOWNLOAD_SIZE_KEY, fileSize);
			editor.putString(this.downloadUrl + DOWNLOAD_FILE_NAME_KEY, this.fileName);
			editor.commit();
		}
	}
	
	/**
	 * 暂停下载
	 */
	public void pause() {
		// Only sets the flag; each worker checks it after every chunk it writes and then stops.
		isPause = true;
	}
	
	/**
	 * 启动下载 
	 */
	public void start() {
		if (isFinish()) {
			isPause = false;
			if (fileSize == 0) {
				initConnFile();
			} else {
				download();
			}
		}
	}
	
	/**
	 * 重新下载 
	 */
	public void reStart() {
		// Clears the saved record and deletes the file before probing the server again from
		// scratch.
		cancel();
		isPause = false;
		initConnFile();
	}
	
	/**
	 * 停止下载 
	 */
	public void cancel() {
		// Workers stop at their next cancel check; the three preference keys are removed, counters
		// reset, and the file at savePath/fileName is deleted.
		if (this.threads != null) {
			for (DownloadThread downloadThread : threads) {
				downloadThread.setCancel(true);
			}
		}
		this.preferences.edit()
			.remove(this.downloadUrl)
			.remove(this.downloadUrl + DOWNLOAD_FILE_NAME_KEY)
			.remove(this.downloadUrl + DOWNLOAD_SIZE_KEY)
			.commit();
		fileSize = 0;
		downloadSize = 0;
		
		this.downloadLeng = new int[threadNum];
		File file = getFile();
		// 如果下载的文件存在就删除
		if (file.exists()) {
			file.delete();
		}
	}
	
	/**
	 * 错误处理
	 * @param exception
	 */
	public void error(final Exception exception) {
		// Pausing makes the other workers stop after their next chunk, and saving their lengths
		// allows a later resume.
		pause();
		if (onDownloadListener != null) {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onDownloadListener.onDownloadError(exception);
				}
			});
		}
		saveDownloadLength();
	}
	
	/**
	 * 任务结束，或者任务没开始
	 * @return
	 */
	public boolean isFinish() {
		// True when no workers exist yet or every worker has finished.
		boolean isFinish = true;
		if (this.threads != null) {
			for (int i=0;i<threads.length;i++) {
				isFinish = isFinish && threads[i].isFinish();
			}
			return isFinish;
		}
		return isFinish;
	}
	
	public boolean isPause() {
		return isPause;
	}
	
	/**
	 * 正则表达式
	 */
	private boolean isNumber(String num) {
		Pattern pattern = Pattern.compile("^\\d+$|\\d+\\.\\d+$");
		Matcher matcher = pattern.matcher(num);
		return matcher.find();
	}
	
	public Map<String,?> getAllURL() {
		// Reloads preferences so this works before init has set them; the map includes the
		// suffixed size and name keys as well as the length lists.
		preferences = context.getSharedPreferences(DOWNLOAD_SETTING_XML, Context.MODE_PRIVATE);
		return preferences.getAll();
	}
	
	/**
	 * AsyncPanoDownload reuses this interface, passing a road name where url is expected.
	 */
	public interface OnDownloadListener {
		void onDownloadStart(String url);
		void onDownloadProgress(String url, String fileName, int fileSize, int downloadSize, float progress);
		void onDownloadEnd(String url, String fileName);
		void onDownloadStop(String url, String fileName);
		void onDownloadError(Exception e);
		void onDownloadPause(final String url);
	}
}
