/*
 * Shows downloadable drive routes with a thumbnail, name, length and download progress, and keeps
 * one AsyncPanoDownload per route name in a map shared by every method here. getView creates a
 * route's task the first time the route is shown and is not yet at 100 percent. It then attaches a
 * listener whose callbacks change a row only while that row's progress bar is still tagged with
 * the same route. The control methods look up the task by route name to start, pause or drop it.
 * Progress that callbacks write back into DriveRoad lets a rebuilt row show the right state.
 */
package com.solraren.tibetandroid.module.me.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.solraren.library.frame.util.ImageUtil;
import com.solraren.library.frame.util.MathUtil;
import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.net.download.AsyncFileDownload;
import com.solraren.tibetandroid.frame.net.download.AsyncPanoDownload;
import com.solraren.tibetandroid.frame.pojo.DriveRoad;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solraren.tibetandroid.frame.util.LogUtil;
import com.solraren.tibetandroid.frame.view.CustomToast;
import com.solraren.tibetandroid.frame.volley.task.VolleyRequestTask;
import com.solraren.tibetandroid.module.base.BaseActivity;
import com.solraren.tibetandroid.module.base.adapter.CustomBaseAdapter;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载列表Adapter
 * FileName: DownListAdapter
 * Description: 下载列表
 */
public class DownListAdapter extends CustomBaseAdapter<DriveRoad> {

	/**
	 * Download tasks keyed by route name, so two routes with the same name share one task. Entries
	 * are added only in getView, for routes under 100 percent, and removed only in remove.
	 */
	private Map<String,AsyncPanoDownload> asyncPanoMap = new HashMap<String, AsyncPanoDownload>();
    /**
     * Disk-cached thumbnails decoded as RGB_565, which uses 2 bytes per pixel instead of
     * ARGB_8888's 4, with EXIF orientation applied.
     */
    private DisplayImageOptions mImageLoaderOptions = new DisplayImageOptions.Builder()
	.cacheOnDisk(true)
	.considerExifParams(true)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();

    public DownListAdapter(Activity context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // A new row is inflated only when the list has no view to reuse; reused rows get their
        // views back from the tag.
        if (convertView == null) {
        	viewHolder = new ViewHolder();
        	convertView = inflater.inflate(R.layout.adapter_down_list_item, null);
        	viewHolder.driveRoadImgView = (ImageView) convertView.findViewById(R.id.driveRoadImgView);
        	viewHolder.downloadProgressBar = (ProgressBar) convertView.findViewById(R.id.downloadProgressBar);
        	viewHolder.loadProgress = (ProgressBar) convertView.findViewById(R.id.loadProgress);
        	viewHolder.roadNameTxtView = (TextView) convertView.findViewById(R.id.roadNameTxtView);
        	viewHolder.distanceTxtView = (TextView) convertView.findViewById(R.id.distanceTxtView);
        	viewHolder.downloadImgView = (ImageView) convertView.findViewById(R.id.downloadImgView);
            convertView.setTag(viewHolder);
        } else {
        	viewHolder = (ViewHolder) convertView.getTag();
        }
        
        // Rows are recycled, so every view state set below must be set on each call, or a row
        // keeps the previous route's values.
        final DriveRoad driveRoad = dataList.get(position);
        // 设置路线信息
        ImageUtil.recycleImageViewBitmap(viewHolder.driveRoadImgView);
        // The thumbnail loads asynchronously into the row's image view with the shared options.
        ImageLoader.getInstance().displayImage(
				driveRoad.getThumb(), viewHolder.driveRoadImgView, mImageLoaderOptions);
        viewHolder.roadNameTxtView.setText(driveRoad.getName());
        viewHolder.distanceTxtView.setText(driveRoad.getRoute_length()+" KM");
        
        // Progress is stored as a string. For example, "37.6" becomes 37, because the cast
        // truncates, and anything isNumber rejects shows as 0.
        if(MathUtil.isNumber(driveRoad.getProgress())){
        	viewHolder.downloadProgressBar.setProgress((int) Float.parseFloat(driveRoad.getProgress()));
        } else {
        	viewHolder.downloadProgressBar.setProgress(0);
        }
        
        // 获取或创建下载任务
		AsyncPanoDownload asyncPanoDownload = asyncPanoMap.get(driveRoad.getName());
		// Clears a spinner a reused row may still show. The icon then takes level 2 when finished,
		// 1 while downloading and 0 otherwise.
		viewHolder.loadProgress.setVisibility(View.INVISIBLE);
		viewHolder.downloadImgView.setVisibility(View.VISIBLE);
		// A finished route gets no new task. If it already has one, its listener is still rebound
		// below.
		if(viewHolder.downloadProgressBar.getProgress() >= 100){
			viewHolder.downloadImgView.setImageLevel(2);
		} else if(asyncPanoDownload == null){
			// The task is only created here, not started; the icon shows level 0 until the user
			// starts it.
			asyncPanoDownload = new AsyncPanoDownload(context, driveRoad);
			asyncPanoMap.put(driveRoad.getName(), asyncPanoDownload);
			viewHolder.downloadImgView.setImageLevel(0);
		} else if(asyncPanoDownload.getCurrState() == AsyncPanoDownload.DownLoadState.STATE_DOWNLOADING){
			viewHolder.downloadImgView.setImageLevel(1);
		} else {
			viewHolder.downloadImgView.setImageLevel(0);
		}
		
		// 以路线名作标签，回调只更新对应的行
		final ProgressBar loadProgressBarTmp = viewHolder.loadProgress;
		final ImageView downloadImgViewTmp = viewHolder.downloadImgView;
		final ProgressBar downloadProgressBarTmp = viewHolder.downloadProgressBar;		
		// Callbacks compare their key with this tag, so a reused row now showing another route
		// ignores events for the old one.
		downloadProgressBarTmp.setTag(driveRoad.getName());
		
        if(asyncPanoDownload != null){
        	// Binding happens on every getView, so the listener holds the views of the row that
        	// last showed this route. It also replaces a listener set by pauseDownload.
        	asyncPanoDownload.setOnDownloadListener(new AsyncFileDownload.OnDownloadListener() {
				
    			public void onDownloadStop(String key, String fileName) {

    			}
    			
    			// The spinner stands in for the icon between start and the first progress event.
    			public void onDownloadStart(String key) {
    				if(key.equals(downloadProgressBarTmp.getTag())){
    					loadProgressBarTmp.setVisibility(View.VISIBLE);
    					downloadImgViewTmp.setVisibility(View.INVISIBLE);
    				}
    			}
    			
    			public void onDownloadProgress(String key, String fileName,
    					int fileSize, int downloadSize, float progress) {
    				if(key.equals(downloadProgressBarTmp.getTag())){
    		        	// The first progress event swaps the spinner back for the icon at level 1.
    		        	// The visibility checks skip these calls on later events.
    		        	if(loadProgressBarTmp.getVisibility() != View.INVISIBLE){
    		        		loadProgressBarTmp.setVisibility(View.INVISIBLE);
    		        	}
    		        	if(downloadImgViewTmp.getVisibility() != View.VISIBLE){
    		        		downloadImgViewTmp.setVisibility(View.VISIBLE);
    		        		downloadImgViewTmp.getDrawable().setLevel(1);
    		        	}
    		        	// Progress only moves forward. With the bar at 40, 39.5 is ignored, while
    		        	// 40.6 stores "40.6" and sets the bar to 41 by rounding.
    		        	if(downloadProgressBarTmp.getProgress() < progress){
    		        		driveRoad.setProgress(""+progress);
    		        		downloadProgressBarTmp.setProgress(Math.round(progress));
    		        	}
    				}
    			}
    			
    			public void onDownloadPause(String key) {
    				if(key.equals(downloadProgressBarTmp.getTag())){
    					loadProgressBarTmp.setVisibility(View.INVISIBLE);
    					downloadImgViewTmp.setVisibility(View.VISIBLE);
    					downloadImgViewTmp.getDrawable().setLevel(0);
    				}
    			}
    			
    			// This callback has no key, so it matches the captured route's name against the
    			// tag instead.
    			public void onDownloadError(Exception allEx) {
    				LogUtil.logDebug("下载异常: ", allEx);
    				if(driveRoad.getName().equals(downloadProgressBarTmp.getTag())){
    					loadProgressBarTmp.setVisibility(View.INVISIBLE);
    					downloadImgViewTmp.setVisibility(View.VISIBLE);
    				}
    				String errorStr = null;
    				if(allEx instanceof VolleyError) {
    					errorStr = VolleyRequestTask.getErrorMsg((VolleyError) allEx);
    		    	} else {
    		    		errorStr = allEx.getMessage();
    		    	}
    	        	// Assumes the adapter was built with a BaseActivity, or this cast throws. No
    	        	// toast is shown once the activity is finishing.
    	        	if(!((BaseActivity)context).isFinish()){
    	        		CustomToast.toastShow(context, errorStr);
    	        	}
    			}
    			
    			// Storing "100" makes the next getView take the finished branch.
    			public void onDownloadEnd(String key, String fileName) {
    				if(key.equals(downloadProgressBarTmp.getTag())){
            			downloadImgViewTmp.setImageLevel(2);
            			driveRoad.setProgress("100");
    				}
    			}
    		});
        }
        
        return convertView;
    }

    /**
     * 说明：启动暂停下载
     */
    public void startPauseDownload(int position){
    	// A route with no task, such as one finished before its first bind, is left untouched. The
    	// second test is just the opposite of the first.
    	DriveRoad driveRoad = dataList.get(position);
        final AsyncPanoDownload asyncPanoDownload = asyncPanoMap.get(driveRoad.getName());
        if(asyncPanoDownload != null){
        	if(asyncPanoDownload.getCurrState() == AsyncPanoDownload.DownLoadState.STATE_DOWNLOADING){
        		asyncPanoDownload.pause();
			} else if(asyncPanoDownload.getCurrState() != AsyncPanoDownload.DownLoadState.STATE_DOWNLOADING) {
				asyncPanoDownload.start();
			}
        }
    }
    
    /**
     * 说明：暂停下载
     */
    public void pauseDownload(int position, final Runnable runnable){
    	// Runs the runnable right away when the route has no task or is not downloading. Otherwise
    	// it runs after the paused task reports stop or end.
    	DriveRoad driveRoad = dataList.get(position);
        final AsyncPanoDownload asyncPanoDownload = asyncPanoMap.get(driveRoad.getName());
        if(asyncPanoDownload != null){
        	if(asyncPanoDownload.getCurrState() == AsyncPanoDownload.DownLoadState.STATE_DOWNLOADING){
				// Swaps the row's listener for one that only relays stop and end, so the row stops
				// updating until getView binds it again.
				asyncPanoDownload.setOnDownloadListener(new AsyncFileDownload.OnDownloadListener() {
					
					@Override
					public void onDownloadStop(String key, String fileName) {
						if(runnable != null){
							runnable.run();
						}
					}
					
					@Override
					public void onDownloadStart(String key) {
						
					}
					
					@Override
					public void onDownloadProgress(String key, String fileName, int fileSize, int downloadSize,
							float progress) {
						
					}
					
					@Override
					public void onDownloadPause(String key) {
						
					}
					
					@Override
					public void onDownloadError(Exception exception) {
						
					}
					
					@Override
					public void onDownloadEnd(String key, String fileName) {
						if(runnable != null){
							runnable.run();
						}
					}
				});
				// Pause comes after the listener is set, so a stop event cannot fire before there
				// is a listener to catch it.
				asyncPanoDownload.pause();
			} else if(runnable != null){
				runnable.run();
			}
        } else {
        	if(runnable != null){
				runnable.run();
			}
        }
    }
    
    /**
     * 说明：暂停所有路线
     */
    public void pauseAll(){
    	// Calls pause on every task in the map, whatever its current state.
    	Collection<AsyncPanoDownload> asyncPanoList = asyncPanoMap.values();
		for (AsyncPanoDownload asyncPanoDownload : asyncPanoList) {
        	asyncPanoDownload.pause();
		}
    }
    
    /**
     * 说明：删除路线
     */
    public void remove(DriveRoad driveRoad) {
        // The task is paused before its map entry is dropped, and the list is then refreshed
        // without the route.
        final AsyncPanoDownload asyncPanoDownload = asyncPanoMap.get(driveRoad.getName());
        if(asyncPanoDownload != null){
        	asyncPanoDownload.pause();
        	asyncPanoMap.remove(driveRoad.getName());
        }
        dataList.remove(driveRoad);
        notifyDataSetChanged();
    }
    
    /**
     * Holds one row's views. loadProgress is the spinner and downloadProgressBar carries the
     * route-name tag.
     */
    class ViewHolder {
    	public ImageView driveRoadImgView;
    	public ProgressBar downloadProgressBar;
    	public ProgressBar loadProgress;
    	public TextView roadNameTxtView;
    	public TextView distanceTxtView;
    	public ImageView downloadImgView;
    }

}
