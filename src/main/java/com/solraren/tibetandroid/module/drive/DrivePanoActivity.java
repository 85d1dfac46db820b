/*
 * Shows the panoramas of a drive route in a cubic panorama view, grouped by road section, with a
 * bottom gallery and previous/next section buttons. Once the GL context exists it builds the
 * header and bottom bars and calls judgeWifi(null), which fetches the route's panorama list from
 * the server or from a cached file. refreshUI groups that list by section into sectionPanoMap,
 * fills the gallery and fades into the first panorama; each image load ends in refreshUI, which
 * installs the cubic panorama and picks the camera angle. isLoadPano blocks gallery, button and
 * bar actions while a load runs, and isInit with isHeadViewShow decides when the bars may slide. A
 * handler loop turns the camera slowly once the user has left the view idle for 2 seconds.
 */
package com.solraren.tibetandroid.module.drive;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.solraren.library.frame.pojo.MSG;
import com.solraren.library.frame.util.DensityUtil;
import com.solraren.library.frame.util.MathUtil;
import com.solraren.library.frame.util.NetWorkUtil;
import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.imageloader.ImageLoader;
import com.solraren.tibetandroid.frame.pojo.DriveRoad;
import com.solraren.tibetandroid.frame.pojo.DriveRoadSection;
import com.solraren.tibetandroid.frame.pojo.HLPLHotspot;
import com.solraren.tibetandroid.frame.pojo.Panorama;
import com.solraren.tibetandroid.frame.pojo.PanoramaHotspots;
import com.solraren.tibetandroid.frame.pojo.service.DriveRoadService;
import com.solraren.tibetandroid.frame.thirdshare.ShareActivity;
import com.solraren.tibetandroid.frame.util.FileUtil;
import com.solraren.tibetandroid.frame.util.HLConstants;
import com.solraren.tibetandroid.frame.view.CustomToast;
import com.solraren.tibetandroid.frame.volley.task.VolleyRequestTask;
import com.solraren.tibetandroid.module.base.BasePLViewActivity;
import com.solraren.tibetandroid.module.drive.adpter.DrivePanoGalleryAdapter;
import com.solraren.tibetandroid.module.scenic.task.LoadPanoImgTask;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.tortelio.PLCamera;
import com.tortelio.PLCubicPanorama;
import com.tortelio.PLIView;
import com.tortelio.PLTexture;
import com.tortelio.PLViewBase;
import com.tortelio.PLViewEventListener;
import com.tortelio.hotspots.PLHotspot;
import com.tortelio.ios.UITouch;
import com.tortelio.ios.structs.CGPoint;
import com.tortelio.structs.PLPosition;
import com.tortelio.transitions.PLITransition;
import com.tortelio.transitions.PLTransitionFadeOut;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import roboguice.util.Strings;

/**
 * 驾车路线全景
 */
public class DrivePanoActivity extends BasePLViewActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Request ids handed to the tasks; refreshUI switches on them to tell a list result from an
     * image result.
     */
    private final int LOAD_PANO = 1001;// 加载全景数据
    private final int LOAD_PAN_IMG = 1002;// 加载全景图片
    /**
     * Message code for one step of the automatic camera turn.
     */
    private final int START_AUTO_CARAME_WHAT = 10;

    /**
     * Request code for ShareActivity; onActivityResult matches it to show the share toast.
     */
    private final int SHARE_REQUESTCODE = 101;

    private View headView;
    private TextView titleTxtView;

    private View bottomView;
    private Button preBtn;
    private Button nextBtn;
    private Gallery bottomGallery;

    private DriveRoadService driveRoadService;

    /**
     * Section passed in the intent; fillBottomGallery matches it by name to pick the section shown
     * first.
     */
    private DriveRoadSection currDriveRoadSection;// 当前车程
    private DriveRoad driveRoad;// 车路线

    private Panorama panorama;// 当前全景
    private List<Panorama> panoramaList;// 所有的全景图片

    /**
     * Stays true from the start of an image load until the first camera rotation after it; while
     * true, the bars neither show nor hide.
     */
    private boolean isInit = true;// 是否初始化中
    /**
     * Tracks whether header and bottom bars are on screen; back and share only act while this is
     * true.
     */
    private boolean isHeadViewShow = true;
    /**
     * True while a list or image load runs; touches, gallery clicks and section buttons are
     * ignored meanwhile.
     */
    private boolean isLoadPano = false;// 是否加载中
    private boolean isBtnClick = false;

    /**
     * Section name to that section's panoramas, in the order of panoramaList; LinkedHashMap keeps
     * driveRoad's section order so currIndex can index values().
     */
    private LinkedHashMap<String, List<Panorama>> sectionPanoMap;
    /**
     * -999 means no saved angle; onPause stores the camera angle here and animPanoOut resets it so
     * a newly chosen panorama starts from its own view.
     */
    private float pitch = -999;
    private float yaw = -999;

    /**
     * Position of the shown section among sectionPanoMap's values.
     */
    private int currIndex = 0;// 当前选择的车程

    /**
     * Set by autoCamera; the handler loop continues only while true, so clearing it stops the turn
     * at the next step.
     */
    private boolean isStartAutoCamera = false;
    /**
     * Each step moves the yaw by 0.3 and reposts itself 25 ms later, about 40 steps a second, so
     * roughly 12 degrees per second.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case START_AUTO_CARAME_WHAT:
                if (isStartAutoCamera) {
                    getCamera().setInitialLookAt(getPanorama().getCurrentCamera().getPitch(),
                            getPanorama().getCurrentCamera().getYaw() + 0.3f);
                    handler.sendEmptyMessageDelayed(START_AUTO_CARAME_WHAT, 25);
                }
                break;

            default:
                break;
            }
        };
    };

    /**
     * Posted with a 2 s delay by startAutoCamera; it starts the handler loop and allows it to
     * continue.
     */
    private Runnable autoCamera = new Runnable() {

        @Override
        public void run() {
            handler.sendEmptyMessage(START_AUTO_CARAME_WHAT);
            isStartAutoCamera = true;
        }
    };

    @Override
    protected void onResume() {
        // If the first texture of the cubic panorama is missing or recycled, the image is loaded
        // again; with no texture array at all isRecycled stays true, so a reload also follows
        // whenever a panorama was already chosen.
        stopSensorialRotation();

        boolean isRecycled = true;
        PLCubicPanorama plCubicPanorama = (PLCubicPanorama) getPanorama();
        if (plCubicPanorama.getTextures() != null && plCubicPanorama.getTextures().length != 0) {
            PLTexture plTexture = plCubicPanorama.getTextures()[0];
            if (plTexture == null) {
                isRecycled = true;
            } else {
                isRecycled = plTexture.isRecycled();
            }
        }

        if (panorama != null && isRecycled) {
            showProgressDialog();
            // pitch and yaw saved in onPause are still set, so refreshUI restores the previous
            // viewing angle.
            execuTask(new LoadPanoImgTask(LOAD_PAN_IMG, panorama, getCurrentGL(), (PLCubicPanorama) getPanorama()));
        }
        super.onResume();
    }

    @Override
    protected void onPause() {

        // Saves the angle for onResume's reload; nothing is saved before any panorama has been
        // chosen.
        if (panorama != null) {
            PLCamera plCamera = getPanorama().getCurrentCamera();
            pitch = plCamera.getPitch();
            yaw = plCamera.getYaw();
        }

        endAutoCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Clears the panorama and cancels the pending auto-turn start before the activity goes
        // away.
        getSurfaceView().clearPanorama();
        endAutoCamera();
        super.onDestroy();
    };

    @Override
    public void initUI(Bundle savedInstanceState) {
        super.initUI(savedInstanceState);

        driveRoadService = new DriveRoadService();

        // Route and starting section come from the intent; loadPnorama finishes the activity if
        // the route or its id is missing.
        driveRoad = (DriveRoad) getIntent().getSerializableExtra("driveRoad");
        currDriveRoadSection = (DriveRoadSection) getIntent().getSerializableExtra("driveRoadSection");

        // No other result is set in this class, so the caller receives RESULT_OK however the
        // screen is left.
        setResult(RESULT_OK);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        setListener(new PLViewEventListener() {

            @Override
            public boolean onShouldBeginZooming(PLIView pView) {
                // Returning false turns off pinch zoom.
                return false;
            }

            @Override
            public void onTouchesBegan(PLIView pView, List<UITouch> touches, MotionEvent event) {
                // A touch stops the auto turn; onDidEndTouching starts the 2 s countdown again.
                if (!isLoadPano) {
                    endAutoCamera();
                }
            }

            @Override
            public void onDidEndTransition(PLIView pView, PLITransition transition) {
            }

            @Override
            public void onDidEndTouching(PLIView plView, List<UITouch> touches, MotionEvent motionEvent) {
                if (!isLoadPano) {
                    startAutoCamera();
                }
            }

            // 切换全景
            @Override
            public void onDidClickHotspot(PLIView pView, PLHotspot hotspot, CGPoint screenPoint,
                    PLPosition scene3dPoint) {
                // The hotspot's tag holds its PanoramaHotspots; the target is found by pano id in
                // panoramaList and faded to, and nothing happens when no id matches.
                HLPLHotspot hlplHotspot = (HLPLHotspot) hotspot;
                final PanoramaHotspots panoramaHotspots = (PanoramaHotspots) hlplHotspot.getTag();
                if (panoramaList != null) {
                    for (Panorama panorama : panoramaList) {
                        if (panorama.getPano_id().equals(panoramaHotspots.getTo_pano_id())) {
                            animPanoOut(panorama);
                            break;
                        }
                    }
                }
            }

            /**
             * 摄像头旋转回调
             */
            @Override
            public void onDidCameraRotate(PLCamera camera, float pitch, float yaw, float roll) {
                // The first rotation after a load hides the bars and ends isInit; post runs this
                // on the UI thread, where the views and animators live.
                if (!isLoadPano) {
                    getSurfaceView().post(new Runnable() {

                        @Override
                        public void run() {
                            hideTopBottomView();
                            isInit = false;
                        }
                    });

                }
            }

            @Override
            public void onDidClick(PLIView pView, CGPoint startPoint, CGPoint endPoint) {
                // A tap toggles both bars, except during a load.
                if (!isLoadPano) {
                    if (isHeadViewShow) {
                        hideTopBottomView();
                    } else {
                        showTopBottomView();
                    }
                }
            }
        });

        // This dialog stays up until the first list or image load ends.
        showProgressDialog();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void refreshUI(int id, MSG msg) {
        // A network error only shows the no-connection dialog when the route is not fully
        // downloaded; otherwise the per-request branches fall back to cached data.
        if (!isDownload() && msg.getIsNetworkError() != null && msg.getIsNetworkError()) {
            showNoConnDialog();
        } else {
            switch (id) {
            case LOAD_PANO:// 更新全景数据
                // Any non-null network-error flag counts as failure, as does isSuccess false; the
                // cached list is tried and the toast shows only if the cache is empty too.
                if (msg.getIsNetworkError() != null || !msg.getIsSuccess()) {
                    if (!loadCachePanoData()) {
                        CustomToast.toastShow(this, msg.getMsg());
                    }
                    isLoadPano = false;
                } else {
                    panoramaList = (List<Panorama>) msg.getObj();
                    if (panoramaList == null || panoramaList.size() == 0) {
                        if (!loadCachePanoData()) {
                            CustomToast.toastShow(this, msg.getMsg());
                        }
                        isLoadPano = false;
                    } else {
                        // The fetched list is written to a cache file named from the route id so
                        // later offline visits can read it in loadCachePanoData.
                        fillBottomGallery(panoramaList);
                        FileUtil.writeObject(
                                String.format(HLConstants.CACHE_DRIVE_ROAD_PANO_FILE_PATH, driveRoad.getId()),
                                panoramaList);
                    }
                }
                break;
            case LOAD_PAN_IMG:// 更新全景
                if (msg.getIsNetworkError() != null || !msg.getIsSuccess()) {
                    CustomToast.toastShow(this, msg.getMsg());
                    dismissDelayProgressDialog();
                    dismissDelayProgressBarView();
                } else {
                    // An image result is a list with the cubic panorama at index 0 and its
                    // Panorama at index 1.
                    LinkedList<Object> dataList = (LinkedList<Object>) msg.getObj();
                    PLCubicPanorama plCubicPanorama = (PLCubicPanorama) dataList.get(0);
                    panorama = (Panorama) dataList.get(1);
                    reset();
                    setPanorama(plCubicPanorama);

                    // Pitch is limited to 45 degrees up or down while yaw covers the full circle.
                    getCamera().setPitchRange(-45, 45);
                    getCamera().setYawRange(-180, 180);
                    // The angle saved in onPause wins; otherwise the panorama's own atv (pitch)
                    // and ath (yaw) are used when both parse as numbers, else a fixed default
                    // view.
                    if (pitch != -999 && yaw != -999) {
                        getCamera().setInitialLookAt(pitch, yaw);
                    } else {
                        if (panorama.getCamera() != null && MathUtil.isNumber(panorama.getCamera().getAth())
                                && MathUtil.isNumber(panorama.getCamera().getAtv())) {
                            getCamera().setInitialLookAt(Float.parseFloat(panorama.getCamera().getAtv()),
                                    Float.parseFloat(panorama.getCamera().getAth()));
                        } else {
                            getCamera().setInitialLookAt(26.571f, -1194.154f);
                        }
                    }

                    dismissDelayProgressDialog();
                    dismissDelayProgressBarView();
                    // Auto turning begins 2 s after the image is shown.
                    startAutoCamera();
                }

                // Cleared after both success and failure, so the controls unlock either way.
                isLoadPano = false;
                break;
            default:
                break;
            }
        }
    }

    /****************************************************
     * 自定义方法
     ***********************************************/

    private void startAutoCamera() {
        // Removing first keeps at most one start pending, so repeated touches restart the 2 s
        // countdown instead of stacking.
        handler.removeCallbacks(autoCamera);
        handler.postDelayed(autoCamera, 2000);
    }

    private void endAutoCamera() {
        // Drops a start not yet run; a step already queued reads the cleared flag and does not
        // repost.
        handler.removeCallbacks(autoCamera);
        isStartAutoCamera = false;
    }

    /**
     * 全景当渐渐淡出
     * 
     * @param panorama
     */
    private void animPanoOut(final Panorama panorama) {
        showProgressBarView();
        endAutoCamera();// 先去掉摄像机的滚动
        pitch = -999;
        yaw = -999;
        PLTransitionFadeOut fadeout = new PLTransitionFadeOut(0.01f);
        fadeout.setFadeStep(0.01f); // 淡出时，透明度增加的步伐
        fadeout.setOutEndValue(0.3f); // 最多只到达0.3的透明度
        executeTransition(fadeout);// 执行淡出动画

        // 加载全景
        getSurfaceView().postDelayed(new Runnable() {

            @Override
            public void run() {
                judgeWifi(panorama);
            }
        }, 200);
    }

    /**
     * 判断该定路线是否完全下载完毕
     * 
     * @return
     */
    private boolean isDownload() {
        DriveRoad dRoad = driveRoadService.queryById(driveRoad.getId());
        return dRoad != null && MathUtil.isNumber(dRoad.getProgress())
                && Float.parseFloat(dRoad.getProgress()) == 100
                && new File(String.format(HLConstants.CACHE_DRIVE_ROAD_PANO_FILE_PATH, driveRoad.getId())).exists();
    }

    /**
     * 判断WIFI网络是否打开
     */
    private void judgeWifi(Panorama panorama) {
        if (NetWorkUtil.isWifiConnected(this) || NetWorkUtil.isMobileConnected(this) || !isDownload()) {
            if (NetWorkUtil.isWifiConnected(this)) {
                if (panorama == null) {
                    loadPnorama();
                } else {
                    loadPanoImg(panorama);
                }
            } else {
                if (panorama != null) {
                    loadPanoImg(panorama);
                } else {
                    // 提示用户打开wifi观看
                    final Dialog dialog = new Dialog(this, R.style.FullScreenDialogStyle);
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();

                    Window win = dialog.getWindow();
                    win.setWindowAnimations(R.style.AlphaWindowExitAnimStyle);
                    win.setContentView(R.layout.wifi_tip_dialog);
                    Button okBtn = (Button) win.findViewById(R.id.okBtn);
                    okBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            loadPnorama();
                        }
                    });
                    Button cancelBtn = (Button) win.findViewById(R.id.cancelBtn);
                    cancelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                }
            }
        } else {
            // 无网络但已完整下载，直接读取本地数据
            if (panorama == null) {
                // The request can fail here, but refreshUI then sees isDownload true and reads the
                // cached list.
                loadPnorama();
            } else {
                loadPanoImg(panorama);
            }
        }
    }

    /**
     * 显示无网的对话框
     */
    private void showNoConnDialog() {
        // Back finishes the activity; onKey returns true for every key, so other keys are
        // swallowed while the dialog is up.
        final Dialog dialog = new Dialog(this, R.style.FullScreenDialogStyle);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_BACK:
                        dismissProgressDialog();
                        dialog.dismiss();
                        finish();
                        break;
                    default:
                        break;
                    }

                }
                return true;
            }
        });
        dialog.show();

        Window win = dialog.getWindow();
        win.setWindowAnimations(R.style.AlphaWindowExitAnimStyle);
        win.setContentView(R.layout.wifi_disconn_layout);
        Button reLoadBtn = (Button) win.findViewById(R.id.reLoadBtn);
        reLoadBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Reload starts over from the panorama list.
                judgeWifi(null);
            }
        });

    }

    @SuppressWarnings("unchecked")
    private boolean loadCachePanoData() {
        // Returns true and fills the gallery only when the cached file yields a non-empty list; on
        // success it replaces the field panoramaList.
        boolean isSuccess = true;
        List<Panorama> panoramaList = (List<Panorama>) FileUtil.readerObject(
                String.format(HLConstants.CACHE_DRIVE_ROAD_PANO_FILE_PATH, driveRoad.getId()));

        if (panoramaList == null || panoramaList.size() == 0) {
            isSuccess = false;
        } else {
            this.panoramaList = panoramaList;
            fillBottomGallery(panoramaList);
        }

        return isSuccess;
    }

    private void loadPnorama() {
        // Without a route id nothing can be requested, so the screen closes.
        if (driveRoad == null || Strings.isEmpty(driveRoad.getId())) {
            CustomToast.toastShow(this, "加载失败,路线ID为空!");
            dismissProgressDialog();
            finish();
        } else {
            isLoadPano = true;
            endAutoCamera();
            // GET travel_routes for the route id, parsed as a list of Panorama; the result comes
            // back through refreshUI as LOAD_PANO.
            execuVolleyTask(new VolleyRequestTask<List<Panorama>>(LOAD_PANO,
                    String.format("tibet/v1/travel_routes/%s", driveRoad.getId()), Request.Method.GET,
                    new TypeToken<List<Panorama>>() {
                    }.getType()));
        }
    }

    private void loadPanoImg(final Panorama panorama) {
        endAutoCamera();
        isLoadPano = true;
        isInit = true;
        // Title shows the description, or the name when the description is empty.
        if (titleTxtView != null) {
            titleTxtView.setText(Strings.isEmpty(panorama.getDescription()) ? panorama.getName() : panorama
                    .getDescription());
        }
        // The image task starts only in the clear callback, so new textures are not loaded before
        // the old panorama is cleared.
        getSurfaceView().clearPanorama(new PLViewBase.ICallBck() {

            @Override
            public void callBack() {
                execuTask(new LoadPanoImgTask(LOAD_PAN_IMG, panorama, getCurrentGL(),
                        (PLCubicPanorama) getPanorama()));
            }
        });
    }

    private void fillBottomGallery(List<Panorama> panoramaList) {
        // Only sections with pano ids get an entry, and a panorama listed in several sections
        // appears in each. Example: sections A (no ids), B, C with C passed in give entries B, C
        // and currIndex 1.
        sectionPanoMap = new LinkedHashMap<String, List<Panorama>>();

        String sectionName = null;

        int index = 0;
        for (DriveRoadSection driveRoadSection : driveRoad.getSections()) {
            if (driveRoadSection.getPano_ids() != null && driveRoadSection.getPano_ids().size() != 0) {
                List<Panorama> sectionPanoList = new ArrayList<Panorama>();

                for (Panorama panorama : panoramaList) {
                    if (driveRoadSection.getPano_ids().contains(panorama.getPano_id())) {
                        sectionPanoList.add(panorama);
                    }
                }

                if (currDriveRoadSection != null && driveRoadSection.getName().equals(currDriveRoadSection.getName())) {
                    currIndex = index;
                }

                if (sectionName == null) {
                    sectionName = driveRoadSection.getName();
                }

                sectionPanoMap.put(driveRoadSection.getName(), sectionPanoList);
                index++;
            }
        }

        List<Panorama> sectionPanoList = null;
        if (currDriveRoadSection != null) {
            sectionPanoList = sectionPanoMap.get(currDriveRoadSection.getName());
        }
        // With no matching passed-in section, the first section that has pano ids is shown.
        if (sectionPanoList == null) {
            sectionPanoList = sectionPanoMap.get(sectionName);
        }
        changeGalleryData(sectionPanoList);

        changePreNexBtnState();
    }

    /**
     * 更改gallery的数据
     * 
     * @param sectionPanoList
     */
    private void changeGalleryData(List<Panorama> sectionPanoList) {
        // An empty section only closes the progress indicators and loads nothing.
        if (sectionPanoList == null || sectionPanoList.size() == 0) {
            dismissDelayProgressDialog();
            dismissProgressBarView();
        } else {
            DrivePanoGalleryAdapter adapter = (DrivePanoGalleryAdapter) bottomGallery.getAdapter();
            adapter.getDataList().clear();
            adapter.selecIndex = 0;
            adapter.getDataList().addAll(sectionPanoList);
            adapter.notifyDataSetChanged();
            // Centers the gallery, e.g. 5 items select position 2, then fades into the section's
            // first panorama.
            bottomGallery.setSelection((adapter.getCount() - 1) / 2, true);
            // 加载全景图片
            animPanoOut(sectionPanoList.get(0));
        }
    }

    private void changePreNexBtnState() {
        // Previous is hidden at the first section and next at the last; with a single section,
        // currIndex 0 equals size - 1 and both are hidden.
        if (currIndex == 0 && currIndex != sectionPanoMap.size() - 1) {
            preBtn.setVisibility(View.INVISIBLE);
            nextBtn.setVisibility(View.VISIBLE);
        } else if (currIndex != 0 && currIndex == sectionPanoMap.size() - 1) {
            preBtn.setVisibility(View.VISIBLE);
            nextBtn.setVisibility(View.INVISIBLE);
        } else if (currIndex == 0 && currIndex == sectionPanoMap.size() - 1) {
            preBtn.setVisibility(View.INVISIBLE);
            nextBtn.setVisibility(View.INVISIBLE);
        } else {
            preBtn.setVisibility(View.VISIBLE);
            nextBtn.setVisibility(View.VISIBLE);
        }
    }

    private void preGallery() {
        // Ignored before the map exists or during a load; currIndex is not bounds-checked here, so
        // it relies on changePreNexBtnState hiding the button at the first section.
        if (sectionPanoMap == null || isLoadPano) {
            return;
        }

        currIndex -= 1;
        changePreNexBtnState();

        // values() is copied into a list to look a section up by position.
        List<Panorama> sectionPanoList = new ArrayList<List<Panorama>>(sectionPanoMap.values()).get(currIndex);

        changeGalleryData(sectionPanoList);
    }

    private void nextGallery() {
        // Same guards as preGallery; the next button hidden at the last section keeps currIndex
        // within the map.
        if (sectionPanoMap == null || isLoadPano) {
            return;
        }

        currIndex += 1;
        changePreNexBtnState();

        List<Panorama> sectionPanoList = new ArrayList<List<Panorama>>(sectionPanoMap.values()).get(currIndex);

        changeGalleryData(sectionPanoList);
    }

    /**
     * 初始化头部
     */
    private void initHeadView() {
        // Header is laid over the GL view, 50 dp high at the top; back and share clicks go to
        // onClick.
        headView = LayoutInflater.from(this).inflate(R.layout.title_back_rightbt, null);
        headView.setBackgroundResource(R.drawable.tra_black_bg);

        titleTxtView = (TextView) headView.findViewById(R.id.titleTxtView);
        titleTxtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.sp22));
        titleTxtView.setTextColor(Color.WHITE);

        ImageButton backImgBtn = (ImageButton) headView.findViewById(R.id.backImgBtn);
        backImgBtn.setImageResource(R.drawable.btn_back_white_normal);
        backImgBtn.setOnClickListener(this);

        ImageButton shareImgBtn = (ImageButton) headView.findViewById(R.id.rightImgBtn);
        shareImgBtn.setVisibility(View.VISIBLE);
        shareImgBtn.setImageResource(R.drawable.btn_share_white_normal);
        shareImgBtn.setOnClickListener(this);

        FrameLayout.LayoutParams lpLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                DensityUtil.dp2px(this, 50));
        lpLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        addContentView(headView, lpLayoutParams);
    }

    /**
     * 初始化底部
     */
    @SuppressWarnings("deprecation")
    private void initBottomView() {
        // The bar is placed by a top margin of display height minus bar height; e.g. a 201 px bar
        // on a 1920 px display gives topMargin 1719.
        int bottomViewHeight = DensityUtil.dp2px(this, 67);
        bottomView = LayoutInflater.from(this).inflate(R.layout.drive_pano_bottom, null);
        preBtn = (Button) bottomView.findViewById(R.id.preBtn);
        nextBtn = (Button) bottomView.findViewById(R.id.nextBtn);
        bottomGallery = (Gallery) bottomView.findViewById(R.id.bottomGallery);
        bottomGallery.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the gallery still scroll; touching it pauses the auto turn
                // and releasing restarts the countdown.
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    endAutoCamera();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    startAutoCamera();
                    break;
                }
                return false;
            }
        });

        DrivePanoGalleryAdapter adapter = new DrivePanoGalleryAdapter(this);
        bottomGallery.setAdapter(adapter);
        bottomGallery.setOnItemClickListener(this);

        preBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);

        FrameLayout.LayoutParams lpLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                bottomViewHeight);
        lpLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        lpLayoutParams.topMargin = wm.getDefaultDisplay().getHeight() - bottomViewHeight;
        addContentView(bottomView, lpLayoutParams);
    }

    @Override
    protected void onGLContextCreated(GL10 gl) {
        // Bars are built and loading starts only here, once the GL context exists, since
        // LoadPanoImgTask is handed getCurrentGL().
        super.onGLContextCreated(gl);
        initHeadView();
        initBottomView();

        judgeWifi(null);
    }

    /**
     * 显示头部view
     */
    private void showTopBottomView() {
        // Slides the header down from above and the bottom bar up from below together over 300 ms;
        // skipped when already shown or while isInit is true.
        if (isBtnClick || headView == null || isHeadViewShow || isInit) {
            return;
        }

        isHeadViewShow = true;

        ObjectAnimator headViewAnimator = ObjectAnimator.ofFloat(headView, "translationY", new float[] {
                -headView.getMeasuredHeight(), 0 });
        ObjectAnimator bottomViewAnimator = ObjectAnimator.ofFloat(bottomView, "translationY", new float[] {
                bottomView.getMeasuredHeight(), 0 });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(headViewAnimator, bottomViewAnimator);
        animatorSet.setDuration(300);
        animatorSet.start();
    }

    /**
     * 隐藏头部view
     */
    private void hideTopBottomView() {
        // Reverse of showTopBottomView, also skipped during a load so the bars stay visible until
        // the image appears.
        if (headView == null || !isHeadViewShow || isInit || isLoadPano) {
            return;
        }
        isHeadViewShow = false;

        ObjectAnimator headViewAnimator = ObjectAnimator.ofFloat(headView, "translationY", new float[] { 0,
                -headView.getMeasuredHeight() });
        ObjectAnimator bottomViewAnimator = ObjectAnimator.ofFloat(bottomView, "translationY", new float[] { 0,
                bottomView.getMeasuredHeight() });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(headViewAnimator, bottomViewAnimator);
        animatorSet.setDuration(300);
        animatorSet.start();
    }

    private void back() {
        // Ignored while the bars are hidden, so a tap on the slid-away back button does nothing.
        if (!isHeadViewShow) {
            return;
        }

        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignored during a load, and when the tapped panorama is already shown.
        if (isLoadPano) {
            return;
        }

        DrivePanoGalleryAdapter adapter = (DrivePanoGalleryAdapter) bottomGallery.getAdapter();
        if (adapter == null) {
            return;
        }
        Panorama panorama = adapter.getItem(position);
        if (this.panorama != null && panorama.getPano_id().equals(this.panorama.getPano_id())) {
            return;
        }
        adapter.selecIndex = position;
        adapter.notifyDataSetChanged();

        // While the initial progress dialog is up, the image loads directly without the fade.
        if (progressDialog != null && progressDialog.isShowing()) {
            loadPanoImg(panorama);
        } else {
            animPanoOut(panorama);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.preBtn:
            preGallery();
            break;
        case R.id.nextBtn:
            nextGallery();
            break;
        case R.id.backImgBtn:
            back();
            break;
        case R.id.rightImgBtn:
            // Shares only while the bars are visible; the cached thumbnail's path is passed when
            // the file exists, else null.
            if (isHeadViewShow && panorama != null) {
                File imgFile = ImageLoader.getLocalImageFile(panorama.getThumb_url(), HLConstants.CACHE_IMG);
                String imgPath = null;
                if (imgFile.exists()) {
                    imgPath = imgFile.getAbsolutePath();
                }

                ShareActivity.startActivityForResult(this, SHARE_REQUESTCODE, getString(R.string.drive_share_title),
                        (Strings.isEmpty(panorama.getDescription()) ? panorama.getName() : panorama.getDescription())
                                + "  喜欢的话猛戳这里：", panorama.getShare_link(), panorama.getThumb_url(), imgPath, true);

            }
            break;

        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case SHARE_REQUESTCODE:
            // Toast for the share outcome; result codes other than OK or CANCELED show nothing.
            if (resultCode == RESULT_OK) {
                CustomToast.toastShow(this, "分享成功");
            } else if (resultCode == RESULT_CANCELED) {
                CustomToast.toastShow(this, "分享失败");
            }
            break;

        default:
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
