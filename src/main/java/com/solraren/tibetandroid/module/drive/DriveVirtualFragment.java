/*
 * Fragment that loads a list of self-drive routes and shows one folding page per route inside a
 * FoldeView. The route list comes from a GET request; when that request fails or returns nothing,
 * it falls back to a list cached in a file. Locked routes show a lock overlay that is removed by a
 * chain of steps: lock tap, confirm dialog, optional login, share screen, share POST, then an
 * update of the cache and an unlock animation. Each page also drives its own panorama download,
 * drawn as sector progress, and a wheel dialog for picking a section to open in the guide screen.
 * The FoldeView animation callbacks at the end move the lock image between its small and big
 * rectangles and fade the route-name labels as pages fold.
 */
package com.solraren.tibetandroid.module.drive;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.solraren.library.frame.annotation.InjectGuice;
import com.solraren.library.frame.pojo.MSG;
import com.solraren.library.frame.util.DensityUtil;
import com.solraren.library.frame.util.MathUtil;
import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.application.HLApplication;
import com.solraren.tibetandroid.frame.imageloader.DisplayImageOptions;
import com.solraren.tibetandroid.frame.imageloader.ImageLoader;
import com.solraren.tibetandroid.frame.imageloader.ImageLoadingListener;
import com.solraren.tibetandroid.frame.net.download.AsyncFileDownload;
import com.solraren.tibetandroid.frame.net.download.AsyncPanoDownload;
import com.solraren.tibetandroid.frame.pojo.DriveRoad;
import com.solraren.tibetandroid.frame.pojo.DriveRoadSection;
import com.solraren.tibetandroid.frame.pojo.service.DriveRoadService;
import com.solraren.tibetandroid.frame.thirdshare.ShareActivity;
import com.solraren.tibetandroid.frame.util.FileUtil;
import com.solraren.tibetandroid.frame.util.HLConstants;
import com.solraren.tibetandroid.frame.util.LogUtil;
import com.solraren.tibetandroid.frame.util.NotificationUtil;
import com.solraren.tibetandroid.frame.view.CustomConfirDialog;
import com.solraren.tibetandroid.frame.view.CustomToast;
import com.solraren.tibetandroid.frame.view.FoldeView;
import com.solraren.tibetandroid.frame.view.SectorView;
import com.solraren.tibetandroid.frame.view.WheelView;
import com.solraren.tibetandroid.frame.volley.task.VolleyManger;
import com.solraren.tibetandroid.frame.volley.task.VolleyRequestTask;
import com.solraren.tibetandroid.module.base.BaseFragment;
import com.solraren.tibetandroid.module.drive.adpter.RouteWheelAdapter;
import com.solraren.tibetandroid.module.me.MeLoginActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import roboguice.inject.InjectView;
import roboguice.util.Strings;

/**
 * 功能：自驾游
 */
public class DriveVirtualFragment extends BaseFragment implements FoldeView.OnAnimationListener {
    /**
     * Task ids tell the two Volley requests apart when their results come back through refreshUI.
     */
    private final int DRIVE_ROAD_TASK_ID = 1001;
    private final int DRIVE_SHARE_TASK_ID = 1002;
    /**
     * Request codes let onActivityResult tell whether a result came from the login screen or the
     * share screen.
     */
    private final int LOGIN_REQUEST_CODE = 101;
    private final int SHARE_REQUEST_CODE = 102;
    @InjectView(R.id.driveVirtualRelay)
    private RelativeLayout driveVirtualRelay;
    @InjectView(R.id.progressBar)
    private ProgressBar progressBar;
    @InjectView(R.id.foldeView)
    private FoldeView foldeView;
    @InjectGuice
    private DriveRoadService driveRoadService;
    /**
     * 波轮Dialog
     */
    private Dialog routeDialog;
    /**
     * Created in initRouteDialog; showRouteDialog gives it a new adapter each time the dialog
     * opens.
     */
    private WheelView wheelView;
    /**
     * Filled from the network or from the file cache. Its order is the order of the FoldeView
     * children, because getViewList inflates one page per entry in list order.
     */
    private List<DriveRoad> driveRoadList;
    /**
     * 当前展示的攻略
     */
    private DriveRoad currDriveRoad;
    /**
     * 分享提醒Dialog
     */
    private CustomConfirDialog shareTipDialog;
    /**
     * Keyed by DriveRoad.toString(). The download button looks entries up with
     * view.getTag().toString(), and that tag is the same DriveRoad object, so both keys match.
     * pauseDownload walks every entry.
     */
    private Map<String, AsyncPanoDownload> asyncDownloadMap = new HashMap<String, AsyncPanoDownload>();
    /**
     * 开始下载的动画是否在播放，如果是就不开始下载了
     */
    private boolean isDownloadAniming = false;
    /**
     * lockImgView可视区域
     */
    private Rect bigLockRect, lockRect;
    /**
     * lockImgView 位置差 占 子View高度 的比例值
     */
    private RectF lockRectFRate;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Chain of results: a successful login goes on to launch the share screen, and a
        // successful share sends the share request that unlocks the route on the server.
        switch (requestCode) {
            case LOGIN_REQUEST_CODE:
                // 登陆成功
                if (resultCode == Activity.RESULT_OK) {
                    doShare();
                }
                break;
            case SHARE_REQUEST_CODE:
                // 分享成功
                if (resultCode == Activity.RESULT_OK) {
                    requestShare();
                }
                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        //自动播放动画
        if (foldeView != null && foldeView.getChildCount() != 0 && !foldeView.isAniming() && !foldeView.isRestoreAnim()) {
            foldeView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The state is checked again after the 50 ms delay, because a swipe may have
                    // started an animation in the meantime.
                    if (!foldeView.isAniming() && !foldeView.isRestoreAnim()) {
                        foldeView.restoreLayoutChildAnim();
                    }
                }
            }, 50);
        }
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Both dialogs are closed before the view goes away. routeDialog is set to null so that
        // showRouteDialog builds a new one next time.
        if (routeDialog != null) {
            routeDialog.dismiss();
            routeDialog = null;
        }
        if (shareTipDialog != null) {
            shareTipDialog.disappear();
        }
        // Pauses every download registered in asyncDownloadMap, whether or not it was ever
        // started.
        pauseDownload();
        super.onDestroyView();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.drive_virtual_fragment;
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        // The route request is the only thing done at setup; all pages are built later, when the
        // result arrives in refreshUI.
        requestTravelRoutes();
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        // Registers this fragment for the FoldeView callbacks below, which run the lock and
        // name-label animations.
        foldeView.setOnAnimationListener(this);
    }

    @Override
    public void refreshUI(int id, MSG msg) {
        switch (id) {
            case DRIVE_ROAD_TASK_ID:
                // On success with a non-empty list, pages are built and the list is cached. On
                // failure, or on success with a null or empty list, the cached file is tried
                // instead.
                if (msg.getIsSuccess()) {
                    driveRoadList = (List<DriveRoad>) msg.getObj();
                    if (driveRoadList == null || driveRoadList.size() == 0) {
                        loadCacheRoadOrNetworkError(msg);
                    } else {
                        //加载orlideView数据
                        loadFlodeSubView();
                        //缓存驾游攻略List
                        FileUtil.writeObject(HLConstants.CACHE_DRIVE_ROAD_FILE_PATH, driveRoadList);
                    }
                } else {
                    loadCacheRoadOrNetworkError(msg);
                }
                // The spinner is hidden in every outcome of the route request.
                progressBar.setVisibility(View.GONE);
                break;
            case DRIVE_SHARE_TASK_ID:
                // A failed share leaves everything as it was; only the progress dialog is closed
                // below.
                if (msg.getIsSuccess()) {
                    NotificationUtil.notifyTipAutoCancel(getActivity(), "分享成功", true);
                    //更新内存数据
                    if (driveRoadList != null && currDriveRoad != null) {
                        // Only the first route whose id matches currDriveRoad is unlocked.
                        // Rewriting the cache keeps the route unlocked even if a later load has to
                        // fall back to the file.
                        for (DriveRoad driveRoad : driveRoadList) {
                            if (currDriveRoad.getId().equals(driveRoad.getId())) {
                                driveRoad.setIs_locked("false");
                                break;
                            }
                        }
                        //重新写入最新的数据
                        FileUtil.writeObject(HLConstants.CACHE_DRIVE_ROAD_FILE_PATH, driveRoadList);
                    }
                    // The lock is removed from FoldeView's current page. That is the page whose
                    // lock was tapped, as long as the user has not swiped away since tapping it.
                    shareUnlockAnim();
                }
                break;

            default:
                break;
        }
        // Runs for both task ids, and so closes the sharing progress dialog opened by
        // requestShare.
        dismissProgressDialog();
    }

    @Override
    protected void reloadRequest() {
        // A retry from the no-network view runs the same request as the first load.
        requestTravelRoutes();
    }

    /**
     * 自驾游路线
     */
    private void requestTravelRoutes() {
        // The no-network view is cleared first, so a retry does not leave it covering the spinner.
        hidenWifiDissConnVIew();
        progressBar.setVisibility(View.VISIBLE);
        // parms is a shared field and is also used by requestShare, so it is cleared to stop
        // route_id from leaking into this GET.
        parms.clear();
        // The token is sent only when a user is logged in; device_id is always sent.
        if (HLApplication.getOnlineUserInfo() != null) {
            parms.put("token", HLApplication.getOnlineUserInfo().getToken());
        }
        parms.put("device_id", HLConstants.deviceId);
        // The anonymous TypeToken subclass keeps the generic List<DriveRoad> type, so the response
        // can be parsed into typed route objects.
        execuVolleyTask(new VolleyRequestTask<List<DriveRoad>>(DRIVE_ROAD_TASK_ID, "tibet/v1/travel_routes",
                Request.Method.GET, parms, new TypeToken<List<DriveRoad>>() {
        }.getType()));
    }

    /**
     * 清理自驾游路线的数据缓存
     */
    public static void removeTravelRoutesCache() {
        // A static method cannot use the instance parms field, so a new map with the same keys is
        // built here.
        Map<String, String> parmsMap = new HashMap<String, String>();

        if (HLApplication.getOnlineUserInfo() != null) {
            parmsMap.put("token", HLApplication.getOnlineUserInfo().getToken());
        }
        parmsMap.put("device_id", HLConstants.deviceId);
        // The URL, the GET method and the token/device_id params must match requestTravelRoutes
        // exactly, or the cache key differs and the old response survives.
        VolleyManger.getInstance().removeCache("tibet/v1/travel_routes",
                Request.Method.GET, parmsMap);
        // 同时删除缓存的文件
        new File(HLConstants.CACHE_DRIVE_ROAD_FILE_PATH).delete();
    }

    private void requestShare() {
        // The dialog is closed in refreshUI once the DRIVE_SHARE_TASK_ID result arrives.
        showProgressDialog("正在分享...", false);
        parms.clear();
        if (HLApplication.getOnlineUserInfo() != null) {
            parms.put("token", HLApplication.getOnlineUserInfo().getToken());
        }
        parms.put("device_id", HLConstants.deviceId);
        // route_id tells the server which route to unlock; it comes from currDriveRoad, which was
        // set when the lock was tapped.
        parms.put("route_id", currDriveRoad.getId());
        execuVolleyTask(new VolleyRequestTask<List<DriveRoad>>(DRIVE_SHARE_TASK_ID, "tibet/v1/user_shares",
                Request.Method.POST, parms, new TypeToken<List<DriveRoad>>() {
        }.getType()));
    }

    /**
     * 分享
     */
    private void doShare() {
        if (currDriveRoad != null) {
            // The local thumbnail file is looked up in CACHE_IMG; imgPath stays null when that
            // file is not on disk, and ShareActivity gets the thumb URL in every case.
            File imgFile = ImageLoader.getLocalImageFile(currDriveRoad.getThumb(), HLConstants.CACHE_IMG);
            String imgPath = null;
            if (imgFile.exists()) {
                imgPath = imgFile.getAbsolutePath();
            }

            // The share text is the name, " -- ", the description, then a call-to-action suffix;
            // share_link is the target. On success the result comes back under SHARE_REQUEST_CODE.
            ShareActivity.startActivityForResultFragment(this, SHARE_REQUEST_CODE, getString(R.string.drive_share_title),
                    currDriveRoad.getName() + " -- " + currDriveRoad.getDescription() + "。想看就猛戳这里：", currDriveRoad.getShare_link(),
                    currDriveRoad.getThumb(), imgPath, false);
        }
    }

    /**
     * 加载缓存或显示网络不给力
     *
     * @param msg
     */
    private void loadCacheRoadOrNetworkError(MSG msg) {
        //加载缓存
        if (!loadCacheRoadData()) {
            //没有缓存
            if (msg.getIsNetworkError() != null && msg.getIsNetworkError()) {
                // With no cached data, a network error shows the reconnect view inside
                // driveVirtualRelay, while any other failure shows a toast with the server's
                // message. getIsNetworkError is a Boolean and may be null, so it is null-checked
                // first.
                showWifiDisConnView(driveVirtualRelay);
            } else {
                CustomToast.toastShow(getActivity(), msg.getMsg());
            }
        }
    }

    /**
     * 加载缓存
     */
    private boolean loadCacheRoadData() {
        // Replaces driveRoadList even when the read returns null, so after a failed fallback the
        // field holds whatever the read returned.
        driveRoadList = (List<DriveRoad>) FileUtil.readerObject(HLConstants.CACHE_DRIVE_ROAD_FILE_PATH);
        boolean isSuccess = false;
        // Returns true only when a non-empty list was read and its pages were built.
        if (driveRoadList != null && driveRoadList.size() != 0) {
            //加载orlideView数据
            loadFlodeSubView();
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * 加载FloadeView子View
     */
    private void loadFlodeSubView() {
        // Pages must exist before the dialog is built; each successful load builds a new
        // routeDialog.
        foldeView.addSubViews(getViewList());
        initRouteDialog();
    }

    private List<View> getViewList() {

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        final ImageLoader imageLoader = ImageLoader.getInstance(getActivity());
        // Images are cached in memory and on disk, with thumbnails written to CACHE_IMG_THUMB at
        // 300×473.
        DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
                .setCacheThumDir(HLConstants.CACHE_IMG_THUMB)
                .setThumWidth(300).setThumHeight(473).build();

        List<View> viewList = new ArrayList<View>();
        for (int i = 0; i < driveRoadList.size(); i++) {
            final DriveRoad driveRoad = driveRoadList.get(i);

            final View view = inflater.inflate(R.layout.drive_list_item, null);
            // The plain tag holds the DriveRoad and serves as the download-map key. The keyed tag
            // holds the image URL, which lets a late image callback check that it still belongs to
            // this page.
            view.setTag(driveRoad);
            view.setTag(HLConstants.TAG_KEY, driveRoad.getImage());
            // 加载图片
            if (!Strings.isEmpty(driveRoad.getImage())) {
                // 查看是否有大图的本地缓存，有就直接拿来用
                final File cacheFile = ImageLoader.getLocalImageFile(driveRoad.getImage(), HLConstants.CACHE_IMG_THUMB);
                // A cached file is decoded straight into the background. Any decoding exception is
                // swallowed, and the page then has no image.
                if (cacheFile.exists()) {
                    try {
                        view.setBackgroundDrawable(new BitmapDrawable(getResources(), cacheFile.getAbsolutePath()));
                    } catch (Exception e) {
                        //啥也不做
                    }
                } else {
                    // Starts loading the thumbnail with no target view, then loads the full image
                    // with the thumb options and a listener that sets it as the background.
                    imageLoader.displayImage(driveRoad.getThumb(), null);
                    imageLoader.displayImage(driveRoad.getImage(), null, displayImageOptions,
                            new ImageLoadingListener() {

                                @Override
                                public void onLoadingStarted() {

                                }

                                @Override
                                public void onLoadingProgress(float progress) {

                                }

                                @Override
                                public void onLoadingError(String msg) {

                                }

                                @Override
                                public void onLoadingComplete(Bitmap bitmap, String filePath, String url) {
                                    // The bitmap is applied only while the fragment is active, the
                                    // bitmap is non-null and the URL still matches the page's
                                    // keyed tag.
                                    if (!isFinish() && bitmap != null && url.equals(view.getTag(HLConstants.TAG_KEY))) {
                                        view.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
                                        // 加载完了继续自动动画
                                        foldeView.postDelayed(new Runnable() {

                                            @Override
                                            public void run() {
                                                if (!foldeView.isAniming() && !foldeView.isRestoreAnim()) {
                                                    foldeView.restoreLayoutChildAnim();
                                                }
                                            }
                                        }, 50);
                                    }
                                }
                            });
                }
            }

            TextView routeNameTxtView = (TextView) view.findViewById(R.id.routeNameTxtView);
            TextView subRouteNameTxtView = (TextView) view.findViewById(R.id.subRouteNameTxtView);
            TextView distanceTxtView = (TextView) view.findViewById(R.id.distanceTxtView);
            TextView fromNameTxtView = (TextView) view.findViewById(R.id.fromNameTxtView);
            TextView toNameTxtView = (TextView) view.findViewById(R.id.toNameTxtView);
            TextView subFromToNameTxtView = (TextView) view.findViewById(R.id.subFromToNameTxtView);
            TextView descriptionTxtView = (TextView) view.findViewById(R.id.descriptionTxtView);

            routeNameTxtView.setText(driveRoad.getName());
            subRouteNameTxtView.setText(driveRoad.getName());
            //距离
            distanceTxtView.setText(driveRoad.getRoute_length() + " KM");
            //从哪到哪
            fromNameTxtView.setText(driveRoad.getStart_place());
            toNameTxtView.setText(driveRoad.getEnd_place());
            subFromToNameTxtView.setText(driveRoad.getStart_place() + " — " + driveRoad.getEnd_place());
            // Example: a 12-character description "ABCDEFGHIJKL" becomes "ABCDEFGHIJ\nKL". A
            // description of 10 characters or fewer is left unchanged.
            StringBuffer sbBuffer = new StringBuffer(driveRoad.getDescription());
            // 第10个字后换行
            if (sbBuffer.length() > 10) {
                sbBuffer.insert(10, "\n");
            }
            descriptionTxtView.setText(sbBuffer.toString());

            //控制驾游攻略名字父控件RelativeLayout的高度
            final RelativeLayout driveRoadNameRelay = (RelativeLayout) view.findViewById(R.id.driveRoadNameRelay);
            RelativeLayout.LayoutParams lpLayoutParams = (RelativeLayout.LayoutParams) driveRoadNameRelay.getLayoutParams();
            // The name bar's height equals FoldeView.HEIGHT_SPACE, the strip the fold layout
            // reserves for it.
            lpLayoutParams.height = FoldeView.HEIGHT_SPACE;
            driveRoadNameRelay.setLayoutParams(lpLayoutParams);
            // The first page's name is hidden and the second's is shown; any other page keeps the
            // alpha from its layout. onAnimationStart and onAnimationEnd fade these labels later.
            if (i == 0) {
                // 第一条
                driveRoadNameRelay.setAlpha(0.0f);
            } else if (i == 1) {
                // 第二条
                driveRoadNameRelay.setAlpha(1.0f);
            }
            //锁图
            final RelativeLayout lockRelay = (RelativeLayout) view.findViewById(R.id.lockRelay);
            // A route is locked only when is_locked is exactly "true"; any other value, null
            // included, leaves lockRelay as the layout sets it. From here on, lockRelay's
            // visibility is the lock flag that the click handlers check.
            if ("true".equals(driveRoad.getIs_locked())) {
                lockRelay.setVisibility(View.VISIBLE);
                final ImageView lockImgView = (ImageView) lockRelay.findViewById(R.id.lockImgView);
                final ImageView bigLockImgView = (ImageView) lockRelay.findViewById(R.id.bigLockImgView);
                // A page starts with the small lock showing and the big lock hidden.
                lockImgView.setAlpha(1.0f);
                bigLockImgView.setAlpha(0.0f);
                lockImgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stores the tapped route so that doShare and requestShare, reached later
                        // through dialogs and activity results, act on it.
                        currDriveRoad = driveRoad;
                        showShareTip();
                    }
                });
            }

            final ImageButton downloadBtn = (ImageButton) view.findViewById(R.id.downloadBtn);
            //圆点
            ImageView roundImgView = (ImageView) view.findViewById(R.id.roundImgView);
            roundImgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 路线未解锁就不能查看播放路线带请求
                    if (!foldeView.isAniming() && lockRelay.getVisibility() != View.VISIBLE && driveRoad.getSections() != null &&
                            driveRoad.getSections().size() != 0) {
                        currDriveRoad = driveRoad;
                        showRouteDialog(driveRoad.getSections());
                    }
                }
            });

            final SectorView sectorView = (SectorView) view.findViewById(R.id.sectorView);
            RelativeLayout.LayoutParams sectorViewLpParams = (RelativeLayout.LayoutParams) sectorView.getLayoutParams();
            // Forces a 277 dp square, converted to pixels for this screen's density.
            sectorViewLpParams.height = DensityUtil.dp2px(getActivity(), 277);
            sectorViewLpParams.width = DensityUtil.dp2px(getActivity(), 277);
            sectorView.setLayoutParams(sectorViewLpParams);

            final RelativeLayout progressBarRelay = (RelativeLayout) view.findViewById(R.id.progressBarRelay);
            //下载管理
            initAsyncDownload(driveRoad, sectorView, downloadBtn, progressBarRelay);
            DriveRoad dRoad = driveRoadService.queryById(driveRoad.getId());
            // Saved progress is restored from the service only when it is numeric. For example,
            // "100" draws a full sector and sets the finished state, while "42.5" draws 42.5 and
            // leaves the button idle.
            if (dRoad != null && MathUtil.isNumber(dRoad.getProgress())) {
                // 如果下载进度100的话设置状态
                float progress = Float.parseFloat(dRoad.getProgress());
                if (progress >= 100) {
                    changeEndDownloadViewState(downloadBtn);
                }
                sectorView.startDraw(progress);
            }

            downloadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored while folding, while the route is locked, or while the
                    // progress spinner is fully visible (alpha exactly 1, which happens during the
                    // start animation).
                    if (!foldeView.isAniming() && lockRelay.getVisibility() != View.VISIBLE && progressBarRelay.getAlpha() != 1.0f) {
                        ImageButton downloadBtn = (ImageButton) v;
                        AsyncPanoDownload asyncPanoDownload = asyncDownloadMap.get(view.getTag().toString());
                        // Button tag states: empty means idle, so a tap starts; "pause" means
                        // downloading, so a tap pauses; "finish" ignores taps.
                        if (!"finish".equals(downloadBtn.getTag())) {
                            // isDownloadAniming is shared by all pages, so no download starts
                            // while any page's start animation is still playing.
                            if (Strings.isEmpty(downloadBtn.getTag()) && !isDownloadAniming) {
                                //开始下载
                                changeStartDownloadViewState(downloadBtn, progressBarRelay, asyncPanoDownload);
                            } else if (!Strings.isEmpty(downloadBtn.getTag()) && "pause".equals(downloadBtn.getTag().toString())) {
                                //暂停下载
                                asyncPanoDownload.pause();
                                // After pausing, the tag returns to empty, so the next tap runs
                                // changeStartDownloadViewState and starts the same download object
                                // again.
                                changePauseDownloadViewState(downloadBtn, progressBarRelay);
                            }
                        }
                    }
                }
            });

            viewList.add(view);
        }
        return viewList;
    }

    /**
     * 初始化攻略Dialog
     */
    private void initRouteDialog() {
        // Built on a dialog style with the wheel layout as content, its width matching the screen
        // width constant.
        routeDialog = new Dialog(getActivity(), R.style.ActivityDialog);
        routeDialog.setContentView(LayoutInflater.from(getActivity()).inflate(R.layout.dialog_wheel_route, null),
                new ViewGroup.LayoutParams(HLConstants.SCREEN_WIDTH, ViewGroup.LayoutParams.WRAP_CONTENT));
        wheelView = (WheelView) routeDialog.findViewById(R.id.wheelView);
        // Scroll motion on the wheel overshoots and then settles on the chosen section.
        wheelView.setInterpolator(new AnticipateOvershootInterpolator());

        Button okBtn = (Button) routeDialog.findViewById(R.id.okBtn);
        Button cancelBtn = (Button) routeDialog.findViewById(R.id.cancelBtn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter is null until showRouteDialog sets one, so OK does nothing before
                // then.
                RouteWheelAdapter adapter = (RouteWheelAdapter) wheelView.getAdapter();
                if (adapter != null) {
                    // 跳导航界面
                    Intent intent = new Intent(getActivity(), DriveRoadGuideActivity.class);
                    // Passes the section under the wheel and the current route to the guide
                    // screen, then closes the dialog.
                    intent.putExtra("driveRoadSection", adapter.getItemObject(wheelView.getCurrentItem()));
                    intent.putExtra("driveRoad", currDriveRoad);
                    startActivity(intent);
                    routeDialog.dismiss();
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                routeDialog.dismiss();
            }
        });
        WindowManager wm = (WindowManager) getActivity().getSystemService(getActivity().WINDOW_SERVICE);
        // The window is widened to the full display width, anchored to the bottom, and given a
        // slide-in animation style.
        routeDialog.getWindow().getAttributes().width = wm.getDefaultDisplay().getWidth();
        routeDialog.getWindow().setWindowAnimations(R.style.bottomDialogStyle); //设置窗口弹出动画
        routeDialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;

    }

    /**
     * 显示攻略Dialog
     *
     * @param driveRoadSectionList
     */
    private void showRouteDialog(List<DriveRoadSection> driveRoadSectionList) {
        // Rebuilt when onDestroyView has cleared it.
        if (routeDialog == null) {
            initRouteDialog();
        }

        // A new adapter on every show makes the wheel list only the tapped route's sections.
        wheelView.setAdapter(new RouteWheelAdapter(driveRoadSectionList));
        routeDialog.show();
    }

    /**
     * 显示分享Dialog
     */
    private void showShareTip() {
        // The dialog is built on the first call; later calls only show it again.
        if (shareTipDialog == null) {
            shareTipDialog = CustomConfirDialog.show(getActivity(),
                    "温馨提示", "分享后，可以随时查看哦~", new CustomConfirDialog.OnConfirmDialogClick() {
                        @Override
                        public void onConfimClick(boolean isOk) {
                            if (isOk) {
                                // A logged-in user goes straight to sharing. Otherwise the login
                                // screen opens for a result, and onActivityResult calls doShare
                                // after a successful login.
                                if (HLApplication.getOnlineUserInfo() != null) {
                                    doShare();
                                } else {
                                    // 登陆
                                    MeLoginActivity.startActivityForResultFragment(DriveVirtualFragment.this, LOGIN_REQUEST_CODE);
                                }
                            }
                            // Both buttons close the dialog; only OK goes on to login or sharing.
                            shareTipDialog.dismiss();
                        }
                    });
            shareTipDialog.setCancelBtnText("一会再说");
            shareTipDialog.setOkBtnText("马上分享");
        } else {
            shareTipDialog.show();
        }

    }

    /**
     * 设置开始下载时View的变化
     *
     * @param downloadBtn
     * @param progressBarRelay
     * @param asyncPanoDownload
     */
    private void changeStartDownloadViewState(ImageButton downloadBtn, RelativeLayout progressBarRelay,
                                              AsyncPanoDownload asyncPanoDownload) {
        // Tag "pause" marks the download as running, so the next tap pauses it. Drawable level 1
        // is used here, while pause uses 0 and finish uses 2.
        downloadBtn.setTag("pause");
        downloadBtn.setAlpha(1.0f);
        downloadBtn.getDrawable().setLevel(1);
        // Clearing the spinner's tag and alpha lets the animation fade it in. The empty tag also
        // tells the first progress callback to hide it again through hiddenDownloadProgress.
        progressBarRelay.setTag(null);
        progressBarRelay.setAlpha(0.0f);
        startDownloadAnim(downloadBtn, progressBarRelay, asyncPanoDownload);
    }

    /**
     * 设置暂停下载时View的变化
     *
     * @param downloadBtn
     * @param progressBarRelay
     */
    private void changePauseDownloadViewState(ImageButton downloadBtn, RelativeLayout progressBarRelay) {
        // Returns the button to idle (tag empty, level 0) and hides the spinner; both the pause
        // tap and the download error use this.
        downloadBtn.setTag(null);
        downloadBtn.setAlpha(1.0f);
        downloadBtn.getDrawable().setLevel(0);
        progressBarRelay.setTag(null);
        progressBarRelay.setAlpha(0.0f);
    }

    /**
     * 设置已下载完成时View的变化
     *
     * @param downloadBtn
     */
    private void changeEndDownloadViewState(ImageButton downloadBtn) {
        // Tag "finish" makes the click handler ignore further taps on this button.
        downloadBtn.setTag("finish");
        downloadBtn.getDrawable().setLevel(2);
    }

    /**
     * 开启StartDownloadAnim;
     *
     * @param downloadBtn
     * @param progressBarRelay
     * @param asyncPanoDownload
     */
    private void startDownloadAnim(ImageButton downloadBtn, RelativeLayout progressBarRelay,
                                   final AsyncPanoDownload asyncPanoDownload) {
        // Over 300 ms, the button fades out while the spinner fades in.
        ObjectAnimator downloadBtnObjectAnimator = ObjectAnimator.ofFloat(downloadBtn, "alpha", 1.0f, 0.0f);
        ObjectAnimator progressBarBtnObjectAnimator = ObjectAnimator.ofFloat(progressBarRelay, "alpha", 0.0f, 1.0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(downloadBtnObjectAnimator, progressBarBtnObjectAnimator);
        animatorSet.setDuration(300);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Set at the start so that other pages' taps, and this page's progress callbacks,
                // wait for the animation to finish.
                isDownloadAniming = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The download starts only after the animation has finished.
                isDownloadAniming = false;
                //开启下载
                asyncPanoDownload.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    /**
     * 隐藏进度条，显示下载View
     *
     * @param downloadBtn
     * @param progressBarRelay
     */
    private void hiddenDownloadProgress(ImageButton downloadBtn, RelativeLayout progressBarRelay) {
        downloadBtn.setAlpha(1.0f);
        // Tag "start" records that the spinner has already been swapped out, so later progress
        // callbacks skip this step.
        progressBarRelay.setTag("start");
        progressBarRelay.setAlpha(0.0f);
    }

    private AsyncPanoDownload initAsyncDownload(final DriveRoad driveRoad, final SectorView sectorView, final ImageButton downloadBtn,
                                                final RelativeLayout progressBarRelay) {
        AsyncPanoDownload asyncPanoDownload = new AsyncPanoDownload(getActivity(), driveRoad, new AsyncFileDownload.OnDownloadListener() {
            @Override
            public void onDownloadStart(String key) {

            }

            @Override
            public void onDownloadProgress(String key, String fileName, int fileSize, int downloadSize, float progress) {
                // The first progress update after the start animation hides the spinner and shows
                // the button again, since the sector now shows the progress.
                if (Strings.isEmpty(progressBarRelay.getTag()) && !isDownloadAniming) {
                    hiddenDownloadProgress(downloadBtn, progressBarRelay);
                }
                // The sector only moves forward. For example, with 40 drawn, a callback reporting
                // 35 is ignored.
                if (progress > sectorView.getCurrProgress()) {
                    sectorView.startDraw(progress);
                }
            }

            @Override
            public void onDownloadPause(String key) {
            }

            @Override
            public void onDownloadError(Exception exception) {
                // On error the page goes back to idle so the user can tap to retry. Volley errors
                // are turned into readable text by a helper; other exceptions use their own
                // message.
                changePauseDownloadViewState(downloadBtn, progressBarRelay);

                String msg;
                if (exception instanceof VolleyError) {
                    msg = VolleyRequestTask.getErrorMsg((VolleyError) exception);
                } else {
                    msg = exception.getMessage();
                }
                LogUtil.logDebug("下载异常: ", exception);
                // The toast is skipped once the fragment has finished, since getActivity() may no
                // longer be usable.
                if (!isFinish()) {
                    CustomToast.toastShow(getActivity(), msg);
                }
            }

            @Override
            public void onDownloadEnd(String key, String fileName) {
                // The sector is drawn to 100 and the button is locked into the finished state.
                sectorView.startDraw(100f);
                changeEndDownloadViewState(downloadBtn);
            }

            @Override
            public void onDownloadStop(String key, String fileName) {
            }
        });
        // Registered under the same key that the click handler builds from the page's view tag.
        asyncDownloadMap.put(driveRoad.toString(), asyncPanoDownload);
        return asyncPanoDownload;
    }

    /**
     * 暂停下载
     */
    private void pauseDownload() {
        Set<Map.Entry<String, AsyncPanoDownload>> entrySet = asyncDownloadMap.entrySet();
        for (Iterator<Map.Entry<String, AsyncPanoDownload>> it = entrySet.iterator(); it.hasNext(); ) {
            Map.Entry<String, AsyncPanoDownload> entry = it.next();
            AsyncPanoDownload asyncPanoDownload = entry.getValue();
            // Every registered download is paused, one per route page.
            asyncPanoDownload.pause();
        }
    }

    /**
     * 分享后解锁动画
     */
    private void shareUnlockAnim() {
        // The lock is removed from whichever page FoldeView currently shows. A route that is
        // already unlocked is left alone.
        View currView = foldeView.getCurrChildView();
        final RelativeLayout lockRelay = (RelativeLayout) currView.findViewById(R.id.lockRelay);
        if (lockRelay.getVisibility() == View.VISIBLE) {
            ImageView lockImgView = (ImageView) lockRelay.findViewById(R.id.lockImgView);
            ImageView bigLockImgView = (ImageView) lockRelay.findViewById(R.id.bigLockImgView);
            // The page switches to the big lock, then after 150 ms slides the whole lock layer
            // left by its measured width over 300 ms.
            lockImgView.setAlpha(0.0f);
            bigLockImgView.setAlpha(1.0f);
            lockRelay.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(lockRelay, "translationX",
                            new float[]{0.0f, -lockRelay.getMeasuredWidth()});
                    objectAnimator.setDuration(300);
                    objectAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Set to INVISIBLE whether the slide ends or is cancelled. Once the
                            // lock is no longer VISIBLE, the download and section click guards let
                            // taps through.
                            lockRelay.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            lockRelay.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    objectAnimator.start();
                }
            }, 150);
        }
    }

    //-----------------------------滑动时的Lock锁动画-------------

    /**
     * 计算比例
     *
     * @param lockImgView
     * @param bigLockImgView
     */
    private void calLockViewRate(ImageView lockImgView, ImageView bigLockImgView) {
        // Each rectangle is read once, on the first call, from the laid-out views and then reused.
        // This assumes every page's lock sits in the same place.
        if (lockRect == null) {
            lockRect = new Rect();
            lockImgView.getHitRect(lockRect);
        }
        if (bigLockRect == null) {
            bigLockRect = new Rect();
            bigLockImgView.getHitRect(bigLockRect);
        }
        if (lockRectFRate == null) {
            lockRectFRate = new RectF();
            // Rate = pixel gap between the small and big lock edges per pixel of
            // CHILD_VIEW_HEIGHT. Example: small top 200, big top 100, height 1000 gives a top rate
            // of 0.1.
            lockRectFRate.top = (lockRect.top - bigLockRect.top) * 1.0f / foldeView.CHILD_VIEW_HEIGHT;
            lockRectFRate.bottom = (lockRect.bottom - bigLockRect.bottom) * 1.0f / foldeView.CHILD_VIEW_HEIGHT;
            lockRectFRate.left = (lockRect.left - bigLockRect.left) * 1.0f / foldeView.CHILD_VIEW_HEIGHT;
            lockRectFRate.right = (lockRect.right - bigLockRect.right) * 1.0f / foldeView.CHILD_VIEW_HEIGHT;
        }
    }

    /**
     * 计算出位置
     *
     * @param rate
     * @param totalDeltaY
     * @param minOrMaxVlaue
     */
    private float calViewLocation(float rate, float totalDeltaY, int minOrMaxVlaue) {
        // Example: with rate −0.1, totalDeltaY −300 and base 200, the result is 300 × −0.1 + 200 =
        // 170.
        return Math.abs(totalDeltaY) * rate + minOrMaxVlaue;
    }

    /**
     * 更改锁LockImgView的状态
     *
     * @param childView
     */
    private void changeLockImgViewState(View childView, Rect rect) {
        RelativeLayout lockRelay = (RelativeLayout) childView.findViewById(R.id.lockRelay);
        // Only locked pages are touched: the small lock is shown, the rates are made ready, and
        // the lock is placed at the given rectangle when one is passed.
        if (lockRelay.getVisibility() == View.VISIBLE) {
            ImageView bigLockImgView = (ImageView) lockRelay.findViewById(R.id.bigLockImgView);
            ImageView lockImgView = (ImageView) lockRelay.findViewById(R.id.lockImgView);
            bigLockImgView.setAlpha(0.0f);
            lockImgView.setAlpha(1.0f);
            //设置正确的位置
            calLockViewRate(lockImgView, bigLockImgView);
            if (rect != null) {
                lockImgView.layout(rect.left, rect.top, rect.right, rect.bottom);
            }
        }
    }

    /**
     * 动画开始播放时的回调
     *
     * @param childViewIndex
     * @param childView
     * @param isUpAnim
     * @param isRestoreAnim 标识是否是自动动画
     */
    @Override
    public void onAnimationStart(int childViewIndex, final View childView, boolean isUpAnim, boolean isRestoreAnim) {
        // Only manual swipes act here. An upward fold resets the next page's lock to its small
        // rectangle; a downward fold hides the name labels of the current and previous pages.
        if (!isRestoreAnim) {
            if (isUpAnim) {
                changeLockImgViewState(foldeView.getChildAt(childViewIndex + 1), lockRect);
            } else {
                final RelativeLayout currDriveRoadNameRelay = (RelativeLayout) childView.findViewById(R.id.driveRoadNameRelay);
                final RelativeLayout preDriveRoadNameRelay = (RelativeLayout) foldeView.getChildAt(childViewIndex - 1).findViewById(R.id.driveRoadNameRelay);
                currDriveRoadNameRelay.setAlpha(0.0f);
                preDriveRoadNameRelay.setAlpha(0.0f);
            }
        }
    }

    /**
     * 滑动时的回调函数
     *
     * @param childViewIndex
     * @param childView
     * @param isUpAnim
     * @param totalDeltaY
     * @param deltaY
     */
    @Override
    public void onTouchMoveAnimation(int childViewIndex, View childView, boolean isUpAnim, float totalDeltaY, float deltaY) {
        // When swiping down, the previous page's lock is set to its big rectangle.
        if (!isUpAnim) {
            //向下滑动前一个要缩小
            changeLockImgViewState(foldeView.getChildAt(childViewIndex - 1), bigLockRect);
        }
        View lockChildView = isUpAnim ? foldeView.getChildAt(childViewIndex + 1) : childView;
        // Called with no rectangle only to reset the lock's alpha and make sure lockRectFRate is
        // computed before it is read below.
        changeLockImgViewState(lockChildView, null);
        RelativeLayout lockRelay = (RelativeLayout) lockChildView.findViewById(R.id.lockRelay);
        if (lockRelay.getVisibility() == View.VISIBLE) {
            ImageView lockImgView = (ImageView) lockChildView.findViewById(R.id.lockImgView);
            int direction = isUpAnim ? -1 : 1;
            // Up moves from the small rectangle toward the big one; down moves from big toward
            // small. Example, up: top 200, rate 0.1, |Δ| 500 gives 200 − 50 = 150; at |Δ| 1000 it
            // reaches 100, the big top.
            int top = (int) calViewLocation(direction * lockRectFRate.top, totalDeltaY,
                    isUpAnim ? lockRect.top : bigLockRect.top);
            int bottom = (int) calViewLocation(direction * lockRectFRate.bottom, totalDeltaY,
                    isUpAnim ? lockRect.bottom : bigLockRect.bottom);
            int left = (int) calViewLocation(direction * lockRectFRate.left, totalDeltaY,
                    isUpAnim ? lockRect.left : bigLockRect.left);
            int right = (int) calViewLocation(direction * lockRectFRate.right, totalDeltaY,
                    isUpAnim ? lockRect.right : bigLockRect.right);
            lockImgView.layout(left, top, right, bottom);
        }
    }

    /**
     * 自动动画播放回调
     *
     * @param childViewIndex
     * @param childView
     * @param isUpAnim
     * @param isRestoreAnim  标识是自动还是手动
     * @param interpolatedTime
     */
    @Override
    public void onApplyAnimation(int childViewIndex, View childView, boolean isUpAnim, boolean isRestoreAnim, float interpolatedTime) {
        View lockChildView = isUpAnim ? foldeView.getChildAt(childViewIndex + 1) : childView;
        RelativeLayout lockRelay = (RelativeLayout) lockChildView.findViewById(R.id.lockRelay);
        if (lockRelay.getVisibility() == View.VISIBLE) {
            ImageView bigLockImgView = (ImageView) lockChildView.findViewById(R.id.bigLockImgView);
            ImageView lockImgView = (ImageView) lockChildView.findViewById(R.id.lockImgView);
            calLockViewRate(lockImgView, bigLockImgView);
            // A restoring animation plays the swipe in reverse, so the direction is flipped and
            // the lock heads back to the small rectangle.
            if (isRestoreAnim) {
                isUpAnim = isUpAnim ? false : true;
            }
            // Moves linearly from the lock's current layout to the target. Example: fromTop 150,
            // toTop 100 and interpolatedTime 0.5 give 150 − 50 × 0.5 = 125.
            int fromTop = lockImgView.getTop();
            int toTop = isUpAnim ? bigLockRect.top : lockRect.top;
            int fromBottom = lockImgView.getBottom();
            int toBottom = isUpAnim ? bigLockRect.bottom : lockRect.bottom;
            int fromLeft = lockImgView.getLeft();
            int toLeft = isUpAnim ? bigLockRect.left : lockRect.left;
            int fromRight = lockImgView.getRight();
            int toRight = isUpAnim ? bigLockRect.right : lockRect.right;
            int top = (int) (fromTop - (fromTop - toTop) * interpolatedTime);
            int bottom = (int) (fromBottom - (fromBottom - toBottom) * interpolatedTime);
            int left = (int) (fromLeft - (fromLeft - toLeft) * interpolatedTime);
            int right = (int) (fromRight - (fromRight - toRight) * interpolatedTime);
            lockImgView.layout(left, top, right, bottom);
        }
    }

    /**
     * 动画结束后的回调
     *
     * @param childViewIndex
     * @param childView
     * @param isUpAnim
     * @param isRestoreAnim 标识是否是自动动画
     */
    @Override
    public void onAnimationEnd(int childViewIndex, View childView, boolean isUpAnim, boolean isRestoreAnim) {
        // Only manual folds act here. Up cross-fades the current name out and the next name in
        // over 300 ms; down fades only the next name in.
        if (!isRestoreAnim) {
            if (isUpAnim) {
                final RelativeLayout currDriveRoadNameRelay = (RelativeLayout) childView.findViewById(R.id.driveRoadNameRelay);
                final RelativeLayout nextDriveRoadNameRelay = (RelativeLayout) foldeView.getChildAt(childViewIndex + 1).findViewById(R.id.driveRoadNameRelay);
                ObjectAnimator currObjectAnimator = ObjectAnimator.ofFloat(currDriveRoadNameRelay, "alpha", 1.0f, 0.0f);
                ObjectAnimator nextObjectAnimator = ObjectAnimator.ofFloat(nextDriveRoadNameRelay, "alpha", 0.0f, 1.0f);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.setDuration(300);
                animatorSet.playTogether(currObjectAnimator, nextObjectAnimator);
                animatorSet.start();
            } else {
                final RelativeLayout nextDriveRoadNameRelay = (RelativeLayout) foldeView.getChildAt(childViewIndex + 1).findViewById(R.id.driveRoadNameRelay);
                ObjectAnimator nextObjectAnimator = ObjectAnimator.ofFloat(nextDriveRoadNameRelay,
                        "alpha", 0.0f, 1.0f).setDuration(300);
                nextObjectAnimator.start();
            }

            //锁图沿Y轴翻转一次
            RelativeLayout lockRelay = (RelativeLayout) childView.findViewById(R.id.lockRelay);
            // If the page that just finished folding is still locked, its small lock spins once
            // around the Y axis over 450 ms.
            if (lockRelay.getVisibility() == View.VISIBLE) {
                ImageView lockImgView = (ImageView) lockRelay.findViewById(R.id.lockImgView);
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(lockImgView, "rotationY", 0.f, 360.0f);
                objectAnimator.setDuration(450);
                objectAnimator.start();
            }
        }
    }
}
