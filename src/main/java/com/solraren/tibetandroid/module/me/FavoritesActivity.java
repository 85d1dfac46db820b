/*
 * Shows the signed-in user's favorited albums or, when no album list is passed, their saved "want
 * to go" landscapes, and lets the user remove entries by swiping. A swipe-menu tap records the row
 * position, a confirm dialog turns it into a favorite id, and the POST cancel request is answered
 * in refreshUI, which removes that row from both the field list and the adapter's data list. A
 * broadcast receiver removes albums cancelled on other pages. A landscape reload runs when the
 * opened web page returns RESULT_OK. Each of these changes calls setResult(RESULT_OK) so the
 * caller can reload.
 */
package com.solraren.tibetandroid.module.me;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Request;
import com.solraren.library.frame.pojo.MSG;
import com.solraren.library.frame.util.DensityUtil;
import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.application.HLApplication;
import com.solraren.tibetandroid.frame.pojo.AlbumMainPageInfo;
import com.solraren.tibetandroid.frame.pojo.AlbumSubPageInfo;
import com.solraren.tibetandroid.frame.pojo.Favorites;
import com.solraren.tibetandroid.frame.pojo.FavoritesAlbum;
import com.solraren.tibetandroid.frame.pojo.FavoritesData;
import com.solraren.tibetandroid.frame.pojo.Landscape;
import com.solraren.tibetandroid.frame.util.NotificationUtil;
import com.solraren.tibetandroid.frame.util.PreferenceUtil;
import com.solraren.tibetandroid.frame.view.CustomConfirDialog;
import com.solraren.tibetandroid.frame.view.CustomToast;
import com.solraren.tibetandroid.frame.view.swipemenulistview.SwipeMenu;
import com.solraren.tibetandroid.frame.view.swipemenulistview.SwipeMenuAdapter;
import com.solraren.tibetandroid.frame.view.swipemenulistview.SwipeMenuCreator;
import com.solraren.tibetandroid.frame.view.swipemenulistview.SwipeMenuItem;
import com.solraren.tibetandroid.frame.view.swipemenulistview.SwipeMenuListView;
import com.solraren.tibetandroid.frame.volley.task.VolleyManger;
import com.solraren.tibetandroid.frame.volley.task.VolleyRequestTask;
import com.solraren.tibetandroid.module.base.BaseActivity;
import com.solraren.tibetandroid.module.impression.AlbumDetailActivity;
import com.solraren.tibetandroid.module.me.adapter.FavoritesAdapter;
import com.solraren.tibetandroid.module.me.adapter.WantToAdapter;
import com.solraren.tibetandroid.module.scenic.ScenicWebViewActivity;

import java.util.ArrayList;

import roboguice.inject.ContentView;
import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

/**
 * 我的收藏
 */
@ContentView(R.layout.activity_my_favorites)
public class FavoritesActivity extends BaseActivity implements SwipeMenuListView.OnMenuItemClickListener, AdapterView.OnItemClickListener {

    /**
     * intent参数定义
     */
    public static final String INTENT_NAME_FAVORITES_LIST = "favoriteslist";
    public static final String INTENT_NAME_WANT_TO_LIST = "wanttolist";
    /**
     * 用户收藏的相册
     */
    @InjectExtra(value = INTENT_NAME_FAVORITES_LIST, optional = true)
    private java.util.ArrayList<FavoritesAlbum> mFavoritesAblumList = null;

    /**
     * 用户想去的风景图片
     */
    @InjectExtra(value = INTENT_NAME_WANT_TO_LIST, optional = true)
    private ArrayList<Landscape> mFavoritesWanList = null;

    @InjectView(R.id.me_swipelistview_my_favorites)
    private com.solraren.tibetandroid.frame.view.swipemenulistview.SwipeMenuListView mListView;
    @InjectView(R.id.titleTxtView)
    private TextView mTextViewTitle;
    @InjectView(R.id.noDataTxtView)
    private TextView mTextViewNoDataTip;
    /**
     * 取消收藏列表的提示窗
     */
    private CustomConfirDialog cancelTipDialog;
    /**
     * 当前取消收藏项的位置
     */
    private int mCancelFavoritesPosition = -1;

    // 重新网络请求异步返回
    private static final int TASK_ID_CANCEL_FAVORITES = 1;
    /**
     * Task ids are passed with each VolleyRequestTask and are the what values refreshUI switches
     * on, so they must stay distinct from each other.
     */
    private static final int TASK_ID_RELOD_WANT_TO_LANDSCAPE = 2;
    /**
     * Request code for opening ScenicWebViewActivity from a landscape row; onActivityResult
     * reloads the landscape list only for this code together with RESULT_OK. It shares the value 1
     * with TASK_ID_CANCEL_FAVORITES, but the two are compared in different callbacks.
     */
    private static final int REQUEST_CODE_START_WANT_TO_ACTIVITY = 1;

    /**
     * 用于接收用户收藏变化事件广播
     */
    private BroadcastReceiver mReceiver;


    @Override
    public void initUI(Bundle savedInstanceState) {
        // The no-data tip is only ever hidden here, never shown, so with an empty list it keeps
        // the visibility the layout gives it.
        boolean isNoContent = false;
        // The album extra is checked first, so if both extras are present only the album list is
        // shown.
        if (mFavoritesAblumList != null) {
            //收藏相册
            mTextViewTitle.setText("我的收藏");
            FavoritesAdapter itemAdapter = new FavoritesAdapter(this);
            // The rows are added to the adapter's data list with addAll, so every later removal is
            // applied to both this field and the adapter's list to keep their indices aligned.
            itemAdapter.getDataList().addAll(mFavoritesAblumList);
            mListView.setAdapter(itemAdapter);
            if (mFavoritesAblumList.size() == 0) {
                isNoContent = true;
            }
        } else if (mFavoritesWanList != null) {
            //想去的地方
            mTextViewTitle.setText("我想去");
            WantToAdapter itemAdapter = new WantToAdapter(this);
            itemAdapter.getDataList().addAll(mFavoritesWanList);
            mListView.setAdapter(itemAdapter);
            if (mFavoritesWanList.size() == 0) {
                isNoContent = true;
            }
        } else {
            // With neither extra present there is nothing to show, so the activity closes and the
            // swipe menu is never configured.
            finish();
            return;
        }

        if (!isNoContent) {
            mTextViewNoDataTip.setVisibility(View.INVISIBLE);
        }

        // 配置动滑删除菜单
        mListView.setMenuCreator(new SwipeMenuCreatorImpl());
    }


    @Override
    public void initListener(Bundle savedInstanceState) {
        // 菜单点击事件监听
        mListView.setOnMenuItemClickListener(this);
        // 列表Item点击事件
        mListView.setOnItemClickListener(this);

        // 注册用户收藏变化广播接收者
        IntentFilter intentFilter = new IntentFilter("com.solraren.tibetandroid.action.albumfavoriteschanged");
        // The receiver is called on the main thread and removes albums whose favorite ids arrive
        // in the broadcast; in landscape mode it changes nothing.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                processUserFavoritesOperationResult(intent);
            }
        };
        registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void refreshUI(int what, MSG msg) {
        // The progress dialog opened by doCancelFavorites or reloadWantToLandscape is closed
        // first, whatever the outcome.
        dismissProgressDialog();
        // The notification text defaults to success and is replaced only on the failure branch, so
        // both paths reach the single notify call below.
        String notiMSG = "取消收藏成功";
        switch (what) {
            case TASK_ID_CANCEL_FAVORITES:
                if (msg.getIsSuccess()) {
                    // 取消收藏
                    processCancelFavoritesResult((Favorites) msg.getObj());
                } else {
                    // 取消收藏失败(网络请求错误、结果错误时更新UI时走这里)
                    CustomToast.toastShow(this, msg.getMsg());
                    notiMSG = "取消收藏失败";
                }
                // 通知栏提示取消收藏结果
                NotificationUtil.notifyLoadingAutoCancel(FavoritesActivity.this, notiMSG);
                break;
            // A failed reload only shows the toast; the list and the no-data tip are left as they
            // were.
            case TASK_ID_RELOD_WANT_TO_LANDSCAPE:
                if (msg.getIsSuccess()) {
                    // 重新加载想去的地方
                    processReloadWantToLandscapeResult((FavoritesData) msg.getObj());
                } else {
                    CustomToast.toastShow(this, msg.getMsg());
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in initListener; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The web page reports a change to the landscape favorite with RESULT_OK; any other result
        // leaves the list untouched.
        if (requestCode == REQUEST_CODE_START_WANT_TO_ACTIVITY && resultCode == Activity.RESULT_OK) {
            // 重新加载想去的地方
            reloadWantToLandscape();
        }

    }

    // -----------------------按钮监听------------------------

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or beyond the current list size are ignored, so a tap cannot index past
        // rows that have already been removed.
        if (mFavoritesAblumList != null && position < mFavoritesAblumList.size()) {
            // 收藏相册项列表

            ArrayList<AlbumMainPageInfo> mainInfoList = new ArrayList<AlbumMainPageInfo>();
            AlbumMainPageInfo maininfo = new AlbumMainPageInfo();
            mainInfoList.add(maininfo);
            AlbumSubPageInfo subinfo = mFavoritesAblumList.get(position);
            AlbumSubPageInfo[] subinfoArray = {subinfo};
            maininfo.setMaterials(subinfoArray);
            // 开启页面浏览
            AlbumDetailActivity.startActivity(this, 0, 0, mainInfoList, false);
        } else if (mFavoritesWanList != null && position < mFavoritesWanList.size()) {
            // 想去项列表
            Landscape landscape = mFavoritesWanList.get(position);
            Intent intent = new Intent(this, ScenicWebViewActivity.class);
            intent.putExtra("landscape", landscape);
            // Started for a result so that a change made on the web page can trigger
            // reloadWantToLandscape in onActivityResult.
            startActivityForResult(intent, REQUEST_CODE_START_WANT_TO_ACTIVITY);
        }
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        // SwipeMenuCreatorImpl adds a single delete item, so index 0 is the only one. The position
        // is stored for the confirm dialog, which reads it when the user answers, and true is
        // returned for every index.
        if (index == 0) {
            // 删除项
            mCancelFavoritesPosition = position;
            showDelTip();
        }
        return true;
    }

    /**
     * 执行取消收藏请求任务
     *
     * @param favorite_id
     */
    private void doCancelFavorites(String favorite_id) {

        // Without a signed-in user or a favorite id nothing is sent, no progress dialog appears
        // and refreshUI is not reached for this cancel.
        if (HLApplication.getOnlineUserInfo() != null && favorite_id != null) {
            // 网络请求
            parms.clear();
            parms.put("token", HLApplication.getOnlineUserInfo().getToken());
            parms.put("favorite_id", favorite_id);
            // The task id links this request to the TASK_ID_CANCEL_FAVORITES branch of refreshUI.
            execuVolleyTask(new VolleyRequestTask<Favorites>(TASK_ID_CANCEL_FAVORITES, "tibet/v1/favorites/cancel", Request.Method.POST, parms, Favorites.class));
            showProgressDialog("", true);
            // 通知栏提示正在取消收藏
            NotificationUtil.notifyLoadingAutoCancel(this, "正在取消收藏");
        }
    }

    /**
     * 取消收藏结果处理
     *
     * @param favorites
     */
    private void processCancelFavoritesResult(Favorites favorites) {
        // 更新UI
        SwipeMenuAdapter adapterWrapped = (SwipeMenuAdapter) mListView.getAdapter();
        // Removal uses the position saved by onMenuItemClick, not the returned Favorites, and the
        // size check skips it if the list has shrunk meanwhile. Example: with three albums and
        // position 2, index 2 is dropped from both lists, leaving two rows; with a single album at
        // position 0 the list becomes empty and the no-data tip is shown.
        if (mFavoritesAblumList != null && mCancelFavoritesPosition < mFavoritesAblumList.size()) {
            // 从收藏列表中删除数据项
            mFavoritesAblumList.remove(mCancelFavoritesPosition);// <FavoritesAlbum>
            // getAdapter returns the SwipeMenuAdapter wrapper, so the FavoritesAdapter set in
            // initUI is reached through getWrappedAdapter; the cast has to match the mode chosen
            // there.
            FavoritesAdapter itemAdapter = (FavoritesAdapter) adapterWrapped.getWrappedAdapter();
            itemAdapter.getDataList().remove(mCancelFavoritesPosition);
            itemAdapter.notifyDataSetChanged();

            if (mFavoritesAblumList.size() == 0) {
                mTextViewNoDataTip.setVisibility(View.VISIBLE);
            }
        } else if (mFavoritesWanList != null && mCancelFavoritesPosition < mFavoritesWanList.size()) {
            // 从想去列表中删除数据项
            mFavoritesWanList.remove(mCancelFavoritesPosition);
            WantToAdapter itemAdapter = (WantToAdapter) adapterWrapped.getWrappedAdapter();
            itemAdapter.getDataList().remove(mCancelFavoritesPosition);
            itemAdapter.notifyDataSetChanged();

            if (mFavoritesWanList.size() == 0) {
                mTextViewNoDataTip.setVisibility(View.VISIBLE);
            }
        }
        // setResult runs even when neither branch removed a row, and the three preference flags
        // mark favorites as changed for other pages.
        notifyParentActivityReloadData();
        // 全部标记收藏发生变化
        PreferenceUtil.setTopicTwoFavoritesChangedStatus(this, true);
        PreferenceUtil.setTopicThreeFavoritesChangedStatus(this, true);
        PreferenceUtil.set100PageFavoritesChangedStatus(this, true);
    }

    /**
     * 重新加载想去的地方
     */
    private void reloadWantToLandscape() {
        // The token and type parameters here must match those rebuilt in
        // removeLoadWantToLandscape, or the cache removal misses this request.
        if (HLApplication.getOnlineUserInfo() != null) {
            // 网络请求
            parms.clear();
            parms.put("token", HLApplication.getOnlineUserInfo().getToken());
            parms.put("type", "landscape");
            execuVolleyTask(new VolleyRequestTask<FavoritesData>(TASK_ID_RELOD_WANT_TO_LANDSCAPE, "tibet/v1/favorites", Request.Method.GET, parms, FavoritesData.class));
            showProgressDialog("", true);
        }
    }

    /**
     * 更新想去的地方项目
     *
     * @param favoritesData
     */
    private void processReloadWantToLandscapeResult(FavoritesData favoritesData) {
        // The cached GET response is removed first, so a later reload is not answered from the
        // cache.
        removeLoadWantToLandscape();

        // 通知父页面更新数据
        notifyParentActivityReloadData();

        // Both the field list and the adapter's data list are cleared and refilled from the
        // returned array. If the response or its landscape array is null, only the no-data tip is
        // shown and the old rows stay.
        if (favoritesData != null && favoritesData.getLandscape() != null && mFavoritesWanList != null) {
            mFavoritesWanList.clear();
            Landscape[] arr = favoritesData.getLandscape();
            for (Landscape f : arr) {
                mFavoritesWanList.add(f);
            }
            SwipeMenuAdapter adapterWrapped = (SwipeMenuAdapter) mListView.getAdapter();
            WantToAdapter itemAdapter = (WantToAdapter) adapterWrapped.getWrappedAdapter();
            itemAdapter.getDataList().clear();
            itemAdapter.getDataList().addAll(mFavoritesWanList);
            itemAdapter.notifyDataSetChanged();

            if (mFavoritesWanList.size() == 0) {
                mTextViewNoDataTip.setVisibility(View.VISIBLE);
            }
        } else {
            mTextViewNoDataTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 删除用于重新加载想去的地方请求的缓存
     */
    private void removeLoadWantToLandscape() {
        // parms is shared with the request builders, so it is cleared and rebuilt with exactly the
        // token and type used by reloadWantToLandscape; removeCache is given the same URL, method
        // and parameters as that request.
        parms.clear();
        parms.put("token", HLApplication.getOnlineUserInfo().getToken());
        parms.put("type", "landscape");
        VolleyManger.getInstance().removeCache("tibet/v1/favorites", Request.Method.GET, parms);
    }

    /**
     * 通知父页面数据发生变化
     */
    private void notifyParentActivityReloadData() {
        // The caller receives RESULT_OK when this activity finishes; repeated calls have the same
        // effect as one.
        setResult(Activity.RESULT_OK);
    }

    /**
     * 处理其他页面用户收藏操作的结果
     *
     * @param intent
     */
    private void processUserFavoritesOperationResult(Intent intent) {
        // 只处理收藏相册列表,不处理想去的地方
        if (intent != null && mFavoritesAblumList != null) {
            // The extra holds favorite ids cancelled elsewhere; a missing extra or null ids are
            // skipped.
            ArrayList<String> canceldFavoritesIdList = intent.getStringArrayListExtra("cancelfavoritesidlist");
            boolean dataChanged = false;
            // 更新UI
            com.solraren.tibetandroid.frame.view.swipemenulistview.SwipeMenuAdapter adapterWrapped = (com.solraren.tibetandroid.frame.view.swipemenulistview.SwipeMenuAdapter) mListView.getAdapter();
            FavoritesAdapter itemAdapter = (FavoritesAdapter) adapterWrapped.getWrappedAdapter();
            if (canceldFavoritesIdList != null) {
                for (String id : canceldFavoritesIdList) {
                    // 从收藏列表中删除数据项
                    if (id == null) {
                        continue;
                    }
                    // Each id removes at most one matching album, and the break right after remove
                    // leaves the for-each loop before its iterator is used again on the changed
                    // list.
                    for (FavoritesAlbum f : mFavoritesAblumList) {
                        if (id.equals(f.getFavorite_id())) {
                            mFavoritesAblumList.remove(f);
                            itemAdapter.getDataList().remove(f);
                            dataChanged = true;
                            break;
                        }
                    }
                }
            }
            // The adapter refresh, setResult and preference flags happen only when at least one
            // album was actually removed.
            if (dataChanged) {
                itemAdapter.notifyDataSetChanged();

                // 通知主页面进行数据更新
                notifyParentActivityReloadData();
                // 全部标记收藏发生变化
                PreferenceUtil.setTopicTwoFavoritesChangedStatus(FavoritesActivity.this, true);
                PreferenceUtil.setTopicThreeFavoritesChangedStatus(FavoritesActivity.this, true);
                PreferenceUtil.set100PageFavoritesChangedStatus(FavoritesActivity.this, true);

                if (mFavoritesAblumList.size() == 0) {
                    mTextViewNoDataTip.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 左滑菜单
     */
    class SwipeMenuCreatorImpl implements SwipeMenuCreator {

        @Override
        public void create(SwipeMenu menu) {
            // The only menu item, so it arrives as index 0 in onMenuItemClick: red background, a
            // width of 90 dp converted to pixels for the device density, and the delete icon.
            SwipeMenuItem deleteItem = new SwipeMenuItem(
                    FavoritesActivity.this.getApplicationContext());
            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                    0x3F, 0x25)));
            deleteItem.setWidth(DensityUtil.dp2px(FavoritesActivity.this, 90));
            deleteItem.setIcon(R.drawable.icon_delete);
            menu.addMenuItem(deleteItem);
        }
    }

    /**
     * 展示 显示提示对话框
     */
    private void showDelTip() {
        // The dialog is built on first use and reused afterwards; its listener reads
        // mCancelFavoritesPosition when the user answers, so it acts on the latest swiped row.
        if (cancelTipDialog == null) {
            cancelTipDialog = CustomConfirDialog.show(this, "温馨提示", "确定取消收藏吗？",
                    new CustomConfirDialog.OnConfirmDialogClick() {

                        @Override
                        public void onConfimClick(boolean isOk) {
                            if (isOk) {
                                // -1 means no row has been chosen yet. If the position is out of
                                // range for both lists, favoritesId stays null and
                                // doCancelFavorites sends nothing.
                                if (mCancelFavoritesPosition != -1) {
                                    // 确定取消收藏操作
                                    String favoritesId = null;
                                    if (mFavoritesAblumList != null && mCancelFavoritesPosition < mFavoritesAblumList.size()) {
                                        favoritesId = mFavoritesAblumList.get(mCancelFavoritesPosition).getFavorite_id();
                                    } else if (mFavoritesWanList != null && mCancelFavoritesPosition < mFavoritesWanList.size()) {
                                        favoritesId = mFavoritesWanList.get(mCancelFavoritesPosition).getFavorite_id();
                                    }
                                    doCancelFavorites(favoritesId);
                                }

                            }
                            // Dismissed on both answers, so the next swipe can bring it back
                            // through show().
                            cancelTipDialog.dismiss();

                        }
                    });
            cancelTipDialog.setCancelBtnText("再想想");
            cancelTipDialog.setOkBtnText("确定");
        } else
            cancelTipDialog.show();
    }


}
