/*
 * Deletes the cached image files of one drive road's panoramas. It reads the panorama list stored
 * for the road's id, then removes each panorama's thumbnail, its images and any non-empty hotspot
 * images from the image cache directory. Both return paths report success.
 */
package com.solraren.tibetandroid.module.me.task;

import com.solraren.library.frame.pojo.MSG;
import com.solraren.library.frame.task.ITask;
import com.solraren.tibetandroid.frame.pojo.DriveRoad;
import com.solraren.tibetandroid.frame.pojo.Panorama;
import com.solraren.tibetandroid.frame.pojo.PanoramaHotspots;
import com.solraren.tibetandroid.frame.util.FileUtil;
import com.solraren.tibetandroid.frame.util.HLConstants;

import java.io.File;
import java.util.List;

import roboguice.util.Strings;

public class DeleteDownloadTask extends ITask {
	
	private DriveRoad driveRoad ;
	
	public DeleteDownloadTask(int taskId, DriveRoad driveRoad) {
		super(taskId);
		this.driveRoad = driveRoad;
	}
	
	@Override
	public MSG doTask() {
		List<Panorama> panoramaList = (List<Panorama>) FileUtil.readerObject(String.format(HLConstants.CACHE_DRIVE_ROAD_PANO_FILE_PATH,driveRoad.getId()));
		// If nothing is cached for this road, it counts as already deleted, so success is returned
		// without touching the cache directory.
		if(panoramaList == null || panoramaList.size() == 0){
			return new MSG(true, "删除成功");
		}
		for (Panorama panorama : panoramaList) {
			deleteCacheFile(panorama.getThumb_url());
			for (String imgStr : panorama.getImages()) {
				deleteCacheFile(imgStr);
			}
			if(panorama.getHotspots() != null && panorama.getHotspots().size() != 0){
				for (PanoramaHotspots panoramaHotspots : panorama.getHotspots()) {
					if(!Strings.isEmpty(panoramaHotspots.getImage())){
						deleteCacheFile(panoramaHotspots.getImage());
					}
				}
			}
		}
		return new MSG(true, "删除成功");
	}
	
	/**
	 * Cache files are named by the decimal string of the URL's hashCode(), so a given URL always
	 * maps to the same file in the CACHE_IMG directory. File.delete returns false when the file is
	 * absent, and doTask does not use that result.
	 */
	private boolean deleteCacheFile(String url){
		return new File(FileUtil.getDirectory(HLConstants.CACHE_IMG), String.valueOf(url.hashCode())).delete();
	}
}
