/*
 * Downloads every image for one drive road's panoramas into the image cache. requestPano fetches
 * the panorama list with a Volley GET, and a single background thread then saves the road and
 * list, collects thumbnail, panorama and hotspot image URLs, and fetches each one not already
 * cached. currState is shared between the caller and the worker: pause() sets it to PAUSE, and the
 * worker checks it before each image. Progress is counted in images rather than bytes and reported
 * on the UI thread through OnDownloadListener, with the road name in place of a URL.
 */
package com.solraren.tibetandroid.frame.net.download;

import android.app.Activity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.solraren.tibetandroid.frame.util.ServerInfo;
import com.solraren.tibetandroid.frame.imageloader.ImageLoader;
import com.solraren.tibetandroid.frame.net.download.AsyncFileDownload.OnDownloadListener;
import com.solraren.tibetandroid.frame.pojo.DriveRoad;
import com.solraren.tibetandroid.frame.pojo.Panorama;
import com.solraren.tibetandroid.frame.pojo.PanoramaHotspots;
import com.solraren.tibetandroid.frame.pojo.service.DriveRoadService;
import com.solraren.tibetandroid.frame.util.FileUtil;
import com.solraren.tibetandroid.frame.util.HLConstants;
import com.solraren.tibetandroid.frame.volley.task.GsonRequest;
import com.solraren.tibetandroid.frame.volley.task.VolleyManger;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import roboguice.util.Strings;

public class AsyncPanoDownload {

	/**
	 * State values stored in currState and returned by getCurrState().
	 */
	public interface DownLoadState {
		int STATE_DOWNLOADING = 0;
		int STATE_DOWNLOAD_PAUSE = 1;
		int STATE_DOWNLOAD_END = 2;
		int STATE_DOWNLOAD_STOP = 3;
		int STATE_NONE = -1;
	}
	
	/**
	 * 页面
	 */
	private Activity context;
	
	/**
	 * 下载的路线
	 */
	private DriveRoad driveRoad;
	
	private Thread downloadThread;
	
	private float progress;
	
	private int totalSize;
	
	private int downloadSize = 0;
	
	private OnDownloadListener onDownloadListener;
	
	private VolleyManger volleyManger = VolleyManger.getInstance();
	
	/**
	 * 当前状态
	 */
	private int currState = DownLoadState.STATE_NONE;
	
	private DriveRoadService driveRoadService;
	
	private List<Panorama> panoramaList;

	/**
	 *
	 * @param context 
	 * @param driveRoad
	 */
	public AsyncPanoDownload(Activity context, DriveRoad driveRoad, OnDownloadListener onDownloadListener) {
		this.context = context;
		this.driveRoad = driveRoad;
		this.onDownloadListener = onDownloadListener;
		driveRoadService = new DriveRoadService();
	}
	
	public AsyncPanoDownload(Activity context, DriveRoad driveRoad) {
		this(context, driveRoad, null);
	}
	
	private void requestPano() {
		// The request path is built from the road id, and the response is parsed as a list of
		// Panorama.
		GsonRequest<List<Panorama>> gsonRequest = new GsonRequest<List<Panorama>>(Request.Method.GET, ServerInfo.SERVER_URL + String.format("tibet/v1/travel_routes/%s", driveRoad.getId()), null
				, null, new TypeToken<List<Panorama>>() {}.getType(), null, null, new Response.Listener<List<Panorama>>() {
			@Override
			public void onResponse(List<Panorama> response) {
				panoramaList = response;
				downLoadPanoImg();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (onDownloadListener != null) {
					onDownloadListener.onDownloadError(error);
					onDownloadListener.onDownloadStop(driveRoad.getName(), null);
				}
				// Moving out of DOWNLOADING lets a later start() call retry the request.
				currState = DownLoadState.STATE_DOWNLOAD_PAUSE;
			}
		});
		volleyManger.getRequestQueue().add(gsonRequest);
	}
	
	private void downLoadPanoImg() {
		downloadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				List<String> imageList = new ArrayList<String>();
				List<String> imageErrorList = new ArrayList<String>();
				if (panoramaList == null || panoramaList.size() == 0) { 
					error(new Exception("下载失败,没有全景数据"));
					return;
				} else {
					// The road is stored locally if it is not already present, and the panorama
					// list is written to a cache file named from the road id.
					if (!driveRoadService.isExitsById(driveRoad.getId())) {
						driveRoadService.addOrUpdateObj(driveRoad);
					}
					FileUtil.writeObject(String.format(HLConstants.CACHE_DRIVE_ROAD_PANO_FILE_PATH, driveRoad.getId()), panoramaList);
				}
				// URLs are queued as thumbnail, then panorama images, then non-empty hotspot
				// images; a URL listed twice is counted twice, and the second time it is found
				// already cached.
				for (Panorama panorama : panoramaList) {
					imageList.add(panorama.getThumb_url());
					imageList.addAll(panorama.getImages());
					if (panorama.getHotspots() == null || panorama.getHotspots().size() == 0) {
						continue;
					}
					for (PanoramaHotspots panoramaHotspots : panorama.getHotspots()) {
						if (Strings.isEmpty(panoramaHotspots.getImage())) {
							continue;
						}
						imageList.add(panoramaHotspots.getImage());
					}
				}
				downloadSize = 0;
				totalSize = imageList.size();
				
				for (String imageUrl : imageList) {
					// Pause is only checked between images, so an image already being fetched
					// completes first.
					if (currState == DownLoadState.STATE_DOWNLOAD_PAUSE) {
						context.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (onDownloadListener != null) {
									onDownloadListener.onDownloadPause(driveRoad.getName());
								}
							}
						});
						break;
					}
					// The cache file is named by the URL's hashCode; an existing file skips the
					// fetch but still counts toward progress.
					File file = new File(FileUtil.getDirectory(HLConstants.CACHE_IMG), String.valueOf(imageUrl.hashCode()));
					if (!file.exists()) {
						try {
							ImageLoader.saveImageFromUrl(new URL(imageUrl), file, null);
						} catch (Exception e) {
							// Failed images are not counted, so progress stays below 100 and the
							// final state becomes STOP.
							imageErrorList.add(imageUrl);
							continue;
						}
					}
					downloadSize++;
					// No rounding is applied: 3 of 8 images gives 37.5.
					progress = ((downloadSize * 1f / totalSize) * 100 * 10 ) / 10f;
					
					if (progress > 100) {
						progress = 100;
					}
					// Copies the counter so the posted runnable reports the value as of this
					// image.
					final int downloadSize = AsyncPanoDownload.this.downloadSize;
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (onDownloadListener != null) {
								onDownloadListener.onDownloadProgress(driveRoad.getName(), null, totalSize, downloadSize, progress);
								if (downloadSize == totalSize) {
									onDownloadListener.onDownloadEnd(driveRoad.getName(), null);
								}
							}
						}
					});
				}
				// A complete run ends in END; an unfinished run keeps PAUSE if paused, otherwise
				// becomes STOP. The reached progress is then saved on the road.
				if (progress == 100) {
					currState = DownLoadState.STATE_DOWNLOAD_END;
				} else if (currState != DownLoadState.STATE_DOWNLOAD_PAUSE) {
					currState = DownLoadState.STATE_DOWNLOAD_STOP;
				}
				driveRoad.setProgress(String.valueOf(progress));
				driveRoadService.updateProgress(driveRoad);
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (onDownloadListener != null) {
							onDownloadListener.onDownloadStop(driveRoad.getName(), null);
						}
					}
				});
				// Failures are reported after the stop callback, and error() leaves the state at
				// PAUSE so start() can run again.
				if (imageErrorList.size() != 0) {
					error(new Exception("下载失败"));
				}
				return;
			}
		});
		downloadThread.start();
	}
	
	private void error(final Exception e) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (onDownloadListener != null) {
					onDownloadListener.onDownloadError(e);
				}
			}
		});
		currState = DownLoadState.STATE_DOWNLOAD_PAUSE;
	}
	
	/**
	 * 启动下载 
	 */
	public void start() {
		// Repeated calls are ignored while running. A non-empty list from an earlier start is reused
		// without a new request.
		if (currState == DownLoadState.STATE_DOWNLOADING) {
			// Repeated calls are ignored while running. A non-empty list from an earlier start is
			// reused without a new request.
			return;
		}
		currState = DownLoadState.STATE_DOWNLOADING;
		if (onDownloadListener != null) {
			// Unlike the later callbacks, this one runs on the caller's thread.
			onDownloadListener.onDownloadStart(driveRoad.getName());
		}
		if (panoramaList == null || panoramaList.size() == 0) {
			this.requestPano();
		} else {
			downLoadPanoImg();
		}
		
	}
	
	/**
	 * 暂停下载
	 */
	public void pause() {
		// Only a running download can be paused; interrupting the worker does not replace the
		// per-image state check.
		if (currState != DownLoadState.STATE_DOWNLOADING) {
			return;
		}
		currState = DownLoadState.STATE_DOWNLOAD_PAUSE;
		if (downloadThread != null) {
			downloadThread.interrupt();
		}
	}

	public int getCurrState() {
		return currState;
	}

	public void setOnDownloadListener(OnDownloadListener onDownloadListener) {
		this.onDownloadListener = onDownloadListener;
	}

}
