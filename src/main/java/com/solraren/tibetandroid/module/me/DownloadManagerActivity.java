/*
 * Lists locally stored drive routes with their download state and lets the user delete them or
 * open finished ones. initUI loads every route from the database into a DownListAdapter, which the
 * swipe list wraps in a SwipeMenuAdapter. Because of that wrapping, each method unwraps it before
 * use. A swipe delete stores the row in currPosition and asks for confirmation. It then pauses
 * that row's download and runs DeleteDownloadTask, whose result in refreshUI removes the database
 * record and the row. Tapping a finished route opens the panorama screen with the cached object;
 * tapping an unfinished one starts or pauses its download.
 */
package com.solraren.tibetandroid.module.me;

import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.solraren.library.frame.annotation.InjectGuice;
import com.solraren.library.frame.pojo.MSG;
import com.solraren.library.frame.util.DensityUtil;
import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.pojo.DriveRoad;
import com.solraren.tibetandroid.frame.pojo.service.DriveRoadService;
import com.solraren.tibetandroid.frame.util.FileUtil;
import com.solraren.tibetandroid.frame.util.HLConstants;
import com.solraren.tibetandroid.frame.view.CustomConfirDialog;
import com.solraren.tibetandroid.frame.view.CustomToast;
import com.solraren.tibetandroid.frame.view.swipemenulistview.SwipeMenu;
import com.solraren.tibetandroid.frame.view.swipemenulistview.SwipeMenuAdapter;
import com.solraren.tibetandroid.frame.view.swipemenulistview.SwipeMenuCreator;
import com.solraren.tibetandroid.frame.view.swipemenulistview.SwipeMenuItem;
import com.solraren.tibetandroid.frame.view.swipemenulistview.SwipeMenuListView;
import com.solraren.tibetandroid.module.base.BaseActivity;
import com.solraren.tibetandroid.module.drive.DrivePanoActivity;
import com.solraren.tibetandroid.module.me.adapter.DownListAdapter;
import com.solraren.tibetandroid.module.me.task.DeleteDownloadTask;

import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_download_manager)
public class DownloadManagerActivity extends BaseActivity implements SwipeMenuListView.OnMenuItemClickListener, AdapterView.OnItemClickListener
{
	
	@InjectView(R.id.titleTxtView)
	private TextView titleTxtView;
	@InjectView(R.id.noDataTxtView)
	private TextView noDataTxtView;
	@InjectView(R.id.downSwipeListView)
	private SwipeMenuListView downSwipeListView;
	@InjectGuice
	private DriveRoadService driveRoadService;
	
	/** 当前操作的列表位置 */
	private int currPosition = -1;
	
	/** 删除数据的确定提示对话框 */
	private CustomConfirDialog delTipDialog;
	
	/**
	 * Matches the case in refreshUI that finishes a deletion.
	 */
	private final int DELETE_DOWNLOAD_TASK_ID = 1001;
	
	@Override
	protected void onDestroy()
	{
		
		// The list holds a SwipeMenuAdapter, so the DownListAdapter has to be unwrapped; its
		// downloads are paused before the activity is torn down.
		SwipeMenuAdapter swipeAdapter = (SwipeMenuAdapter) downSwipeListView.getAdapter();
		
		DownListAdapter downListAdapter = (DownListAdapter) swipeAdapter.getWrappedAdapter();
		//释放资源
		downListAdapter.pauseAll();
		
		super.onDestroy();
	}
	
	@Override
	public void initUI(Bundle savedInstanceState)
	{
		titleTxtView.setText("下载管理");
		//读取本地数据库
		
		List<DriveRoad> driveRoadList = driveRoadService.queryAll();
		
		DownListAdapter downListAdapter = new DownListAdapter(this);
		// A null result from queryAll leaves the adapter empty, which makes the no-data text
		// appear.
		if(null != driveRoadList)
		{
			downListAdapter.getDataList().addAll(driveRoadList);
		}
		
		downSwipeListView.setAdapter(downListAdapter);
		
		// Runs on every data change, including removals after a delete, so the placeholder tracks
		// the row count.
		downListAdapter.registerDataSetObserver(new DataSetObserver()
		{

			@Override
			public void onChanged()
			{
				
				SwipeMenuAdapter swipeAdapter = (SwipeMenuAdapter) downSwipeListView.getAdapter();
				
				DownListAdapter downListAdapter = (DownListAdapter) swipeAdapter.getWrappedAdapter();
				
				if(downListAdapter.getCount() == 0)
				{
					//显示无数据
					noDataTxtView.setVisibility(View.VISIBLE);
				}else
				{
					noDataTxtView.setVisibility(View.GONE);
				}
			}

		});
		
		// The data was added before the observer existed, so this explicit notify sets the
		// placeholder's first state.
		downListAdapter.notifyDataSetChanged();

		
		downSwipeListView.setMenuCreator(new SwipeMenuCreatorImpl());
        downSwipeListView.setOnMenuItemClickListener(this);
        downSwipeListView.setOnItemClickListener(this);

        
	}

	@Override
	public void refreshUI(int id, MSG msg)
	{
		// In every case the progress dialog is dismissed at the end, closing the one opened when
		// deletion started.
		if(!msg.getIsSuccess())
		{
			CustomToast.toastShow(this, msg.getMsg());
		}
		
		switch (id)
		{
			case DELETE_DOWNLOAD_TASK_ID:
				if(msg.getIsSuccess())
				{
					delDriveRoad();
				}else
				{
					CustomToast.toastShow(this, msg.getMsg());
				}
				break;
		}
		
		dismissProgressDialog();
	}
	
	private void showDelTip()
	{
		// The dialog is built once and then reused; its callback reads currPosition at click time,
		// so it always acts on the latest swiped row.
		if(delTipDialog == null)
		{
			delTipDialog = CustomConfirDialog.show(this, "温馨提示", "确定删除此路线吗？下载更省流量哦~", new CustomConfirDialog.OnConfirmDialogClick()
			{
				
				@Override
				public void onConfimClick(boolean isOk)
				{
					if(isOk)
					{
						//获取当前需要删除的DriveRoad对象
						final DriveRoad driveRoad = getAdapterItem();
						if(driveRoad == null)
						{
							return;
						}
						
						showProgressDialog("正在删除...", false);
						
						SwipeMenuAdapter swipeAdapter = (SwipeMenuAdapter) downSwipeListView.getAdapter();
						DownListAdapter downListAdapter = (DownListAdapter) swipeAdapter.getWrappedAdapter();
						
						// Deletion waits until that row's download is paused; the callback then
						// starts DeleteDownloadTask, whose result returns to refreshUI with
						// DELETE_DOWNLOAD_TASK_ID.
						downListAdapter.pauseDownload(currPosition, new Runnable()
						{
							
							@Override
							public void run()
							{
								execuTask(new DeleteDownloadTask(DELETE_DOWNLOAD_TASK_ID, driveRoad));
								
							}
						});
					}
					
					delTipDialog.dismiss();
				}
			});
			delTipDialog.setCancelBtnText("再想想");
			delTipDialog.setOkBtnText("删除");
		}else
		{
			delTipDialog.show();
		}
	}
	
	/**
	 * 将数据库中的DriveRoad 以及下载的文件删除
	 *
	 */
	private void delDriveRoad()
	{
		//获取当前需要删除的DriveRoad对象
		final DriveRoad driveRoad = getAdapterItem();
		// Looks up the row again through currPosition, so that position must still point at the
		// same route when the task result arrives.
		if(driveRoad != null)
		{
			//将数据库当前对象删除
			boolean isSuccess = driveRoadService.delete(driveRoad);
			// If the database delete fails, the row stays in the list and the user is asked to
			// retry.
			if(isSuccess)
			{
				//将当前Item移除
				//移除界面
				SwipeMenuAdapter swipeAdapter = (SwipeMenuAdapter) downSwipeListView.getAdapter();
				DownListAdapter downListAdapter = (DownListAdapter) swipeAdapter.getWrappedAdapter();
				downListAdapter.remove(driveRoad);
			}else
			{
				//删除失败,提示
				CustomToast.toastShow(this, "删除失败,请点击重试");
			}
		}
		
	}
	
	/**
	 * 根据id获取缓存中的对象信息
	 */
	@SuppressWarnings("unchecked")
	private DriveRoad getDriveRoadByCache(String driveRoadId)
	{
		// Reads the serialized route list from the cache file and returns the first entry with a
		// matching id, or null when nothing is read or none matches.
		List<DriveRoad> driveRoadList = (List<DriveRoad>) FileUtil.readerObject(HLConstants.CACHE_DRIVE_ROAD_FILE_PATH);
		if(null != driveRoadList)
		{
			for (DriveRoad d : driveRoadList)
			{
				if(driveRoadId.equals(d.getId()))
				{
					return d;
				}
			}
		}
		return null;
	}
	
	private DriveRoad getAdapterItem()
	{
		// -1 means no row has been chosen through the swipe menu yet.
		if(currPosition == -1)
		{
			return null;
		}
		
		SwipeMenuAdapter swipeAdapter = (SwipeMenuAdapter) downSwipeListView.getAdapter();
		DownListAdapter downListAdapter = (DownListAdapter) swipeAdapter.getWrappedAdapter();
		
		return downListAdapter.getItem(currPosition);
	}
	
	@Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) 
	{
        // Index 0 is the single delete item built by SwipeMenuCreatorImpl; returning true keeps
        // the menu open.
        switch (index) 
        {
            case 0:
                currPosition = position;
                showDelTip();
                break;
        }
            // false : close the menu; true : not close the menu
            return true;
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		SwipeMenuAdapter swipeAdapter = (SwipeMenuAdapter) downSwipeListView.getAdapter();
		DownListAdapter downListAdapter = (DownListAdapter) swipeAdapter.getWrappedAdapter();
		DriveRoad driveRoad = downListAdapter.getItem(position);
		
		// Progress is stored as text and parsed as a float, so "100" or "100.0" count as finished.
		// A finished route is swapped for its cached copy and opened only if the cache has it. Any
		// other value toggles the download.
		if(Float.parseFloat(driveRoad.getProgress()) >= 100)
		{
			//下载完成,跳转到全景浏览页面
			driveRoad = getDriveRoadByCache(driveRoad.getId());
			
			if(driveRoad != null)
			{
				Intent intent = new Intent(this,DrivePanoActivity.class); 
				intent.putExtra("driveRoad",driveRoad); 
				
				startActivity(intent);
			}
		}else
		{
			//继续点击开始或者暂停
			downListAdapter.startPauseDownload(position);
		}
	}
	
	/**
	 * Gives every row one delete item with a red background, a width of 90dp converted to pixels,
	 * and a delete icon.
	 */
	class SwipeMenuCreatorImpl implements SwipeMenuCreator {
        @Override
        public void create(SwipeMenu menu) 
        {
            SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xf9, 0x3F, 0x25)));
            deleteItem.setWidth(DensityUtil.dp2px(DownloadManagerActivity.this, 90));
            deleteItem.setIcon(R.drawable.icon_delete);
            menu.addMenuItem(deleteItem);
        }
    }

}
