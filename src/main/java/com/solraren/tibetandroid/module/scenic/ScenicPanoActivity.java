/*
 * Shows a cubic panorama for a scenic spot full screen, with a title bar and a thumbnail strip
 * laid over it. Work starts in onGLContextCreated: the overlays are built, the network is checked,
 * and the panorama's details are requested by id. refreshUI takes the first panorama returned,
 * clears the surface, and runs LoadPanoImgTask; its result is installed and the camera aimed. The
 * isLoadPano, isInit and isHeadViewShow flags decide which touches, overlay animations and clicks
 * act. A Handler loop turns the camera slowly once touches have stopped for a while.
 */
package com.solraren.tibetandroid.module.scenic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.solraren.tibetandroid.frame.pojo.HLPLHotspot;
import com.solraren.tibetandroid.frame.pojo.LandscapePano;
import com.solraren.tibetandroid.frame.pojo.Panorama;
import com.solraren.tibetandroid.frame.pojo.PanoramaHotspots;
import com.solraren.tibetandroid.frame.thirdshare.ShareActivity;
import com.solraren.tibetandroid.frame.util.HLConstants;
import com.solraren.tibetandroid.frame.view.CustomToast;
import com.solraren.tibetandroid.frame.volley.task.VolleyRequestTask;
import com.solraren.tibetandroid.module.base.BasePLViewActivity;
import com.solraren.tibetandroid.module.scenic.adapter.ScenicPanoAdapter;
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
import java.util.LinkedList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import roboguice.util.Strings;

/**
 * 全景图片浏览Activity
 */
public class ScenicPanoActivity extends BasePLViewActivity implements OnClickListener, OnItemClickListener {

    /**
     * Task ids handed to the request and texture tasks; refreshUI switches on them to tell the
     * metadata response (1001) from the finished texture load (1002).
     */
    private final int LOAD_PANO_TASK_ID = 1001;
    private final int LOAD_PAN_IMG = 1002;
    /**
     * The what value for each auto-rotation step message handled by handler.
     */
    private final int START_AUTO_CARAME_WHAT = 10;
    /**
     * Id of the panorama being shown or requested; a hotspot click or a gallery click replaces it
     * before each new load.
     */
    private String panoId;
    private View headView;
    private Gallery bottomGallery;
    private TextView titleTxtView;
    private List<LandscapePano> landscapePanoList;
    private Panorama panorama;
    /**
     * Request code for ShareActivity, matched again in onActivityResult.
     */
    private final int SHARE_REQUESTCODE = 101;
    /**
     * Stays true until the first camera-rotation callback after start; while true,
     * showTopBottomView and hideTopBottomView do nothing, so the overlays stay visible.
     */
    private boolean isInit = true;
    /**
     * Whether the overlays are on screen; it also gates the back button and the share button in
     * onClick.
     */
    private boolean isHeadViewShow = true;
    /**
     * True from loadPnorama until refreshUI finishes or fails; while set, touches don't stop or
     * restart auto-rotation, the overlays won't hide, and gallery clicks are ignored.
     */
    private boolean isLoadPano = false;

    /**
     * -999 means no saved view. onPause stores the camera angles so a texture reload in onResume
     * restores the same view, and animPanoOut resets both so a new panorama starts at its own
     * view.
     */
    private float pitch = -999;
    private float yaw = -999;
    /**
     * Set by the autoCamera runnable and cleared by endAutoCamera; the handler loop ends at the
     * next message after it turns false.
     */
    private boolean isStartAutoCamera = false;
    /**
     * Each step moves the look-at 0.3 degrees in yaw and schedules the next step 25 ms later,
     * about 40 steps or 12 degrees a second, until isStartAutoCamera is cleared.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_AUTO_CARAME_WHAT:
                    if (isStartAutoCamera) {
                        getCamera().setInitialLookAt(getPanorama().getCurrentCamera().getPitch(), getPanorama().getCurrentCamera().getYaw() + 0.3f);
                        handler.sendEmptyMessageDelayed(START_AUTO_CARAME_WHAT, 25);
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Only the share request is handled: RESULT_OK and RESULT_CANCELED each show a toast, and any
     * other result code shows nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case SHARE_REQUESTCODE:
                if (resultCode == Activity.RESULT_OK) {
                    CustomToast.toastShow(this, "分享成功");
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    CustomToast.toastShow(this, "分享失败");
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * When the first cube texture is null or recycled, the images are loaded again from the stored
     * panorama details. With no texture array, or an empty one, isRecycled stays true, so a reload
     * runs whenever details were already fetched.
     */
    @Override
    protected void onResume() {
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
            execuTask(new LoadPanoImgTask(LOAD_PAN_IMG, panorama, getCurrentGL(), (PLCubicPanorama) getPanorama()));
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Angles are saved only once details exist, so a pause before the first load leaves the
        // -999 markers in place.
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
        // 清除全景图
        getSurfaceView().clearPanorama();
        // Removes any pending start of auto-rotation and stops the loop so no more steps touch the
        // camera after destruction.
        endAutoCamera();
        super.onDestroy();
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        super.initUI(savedInstanceState);
        panoId = getIntent().getStringExtra("panoId");
        // The list feeds the bottom gallery; it may be absent, in which case the gallery stays
        // empty and sharing finds no image.
        landscapePanoList = (List<LandscapePano>) getIntent().getSerializableExtra("panoList");
        // Set up front so the caller receives RESULT_OK however this screen is left.
        setResult(RESULT_OK);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        setListener(new PLViewEventListener() {

            @Override
            public boolean onShouldBeginZooming(PLIView view) {
                // Answers false every time the view asks whether to begin zooming.
                return false;
            }

            @Override
            public void onTouchesBegan(PLIView view, List<UITouch> touches, MotionEvent event) {
                // A touch pauses auto-rotation; during a load the touch is ignored here.
                if (!isLoadPano) {
                    endAutoCamera();
                }
            }

            @Override
            public void onDidEndTransition(PLIView view, PLITransition transition) {

            }

            @Override
            public void onDidEndTouching(PLIView view, List<UITouch> touches, MotionEvent event) {
                // Lifting the finger re-arms auto-rotation, which starts 2000 ms later unless
                // another touch comes first.
                if (!isLoadPano) {
                    startAutoCamera();
                }
            }

            @Override
            public void onDidClickHotspot(PLIView view, PLHotspot hotspot, CGPoint screenPoint, PLPosition scene3dPoint) {
                // Expects every hotspot to be an HLPLHotspot whose tag is a PanoramaHotspots; the
                // target panorama id in that tag drives the switch.
                HLPLHotspot hlplHotspot = (HLPLHotspot) hotspot;
                PanoramaHotspots panoramaHotspots = (PanoramaHotspots) hlplHotspot.getTag();
                animPanoOut(panoramaHotspots.getTo_pano_id());
            }

            @Override
            public void onDidCameraRotate(PLCamera pCamera, float xAngle, float yAngle, float fov) {
                if (isLoadPano) {
                    return;
                }
                // Posted through the view so the overlay animation and flag change run on the UI
                // thread. The first rotation clears isInit, which enables later overlay toggling.
                getSurfaceView().post(new Runnable() {
                    @Override
                    public void run() {
                        hideTopBottomView();
                        isInit = false;
                    }
                });
            }

            @Override
            public void onDidClick(PLIView panoramaView, CGPoint startPoint, CGPoint endPoint) {
                // A tap toggles both overlays; each toggle still does nothing while isInit is
                // true, and hiding also does nothing while loading.
                if (isHeadViewShow) {
                    hideTopBottomView();
                } else {
                    showTopBottomView();
                }
            }
        });
    }

    @Override
    public void refreshUI(int id, MSG msg) {
        // A network error only shows the retry dialog; isLoadPano and the progress views are left
        // as they are until a retry completes.
        if (msg.getIsNetworkError() != null && msg.getIsNetworkError()) {
            showNoConnDialog();
        } else {
            if (!msg.getIsSuccess()) {
                CustomToast.toastShow(this, msg.getMsg());
            }
            switch (id) {
                case LOAD_PANO_TASK_ID:
                    if (msg.getIsSuccess()) {
                        // Only the first panorama in the list is used; an empty or null list ends
                        // loading without changing the current view.
                        List<Panorama> panoramas = (List<Panorama>) msg.getObj();
                        if (panoramas == null || panoramas.size() == 0) {
                            // Nothing to load, so loading ends here.
                            isLoadPano = false;
                            dismissProgressDialog();
                            dismissProgressBarView();
                            return;
                        }
                        panorama = panoramas.get(0);
                        if (titleTxtView != null) {
                            titleTxtView.setText(panorama.getDescription());
                        }
                        // The texture task is started from the clear callback, so it runs only
                        // after the old panorama is gone.
                        getSurfaceView().clearPanorama(new PLViewBase.ICallBck() {

                            @Override
                            public void callBack() {
                                execuTask(new LoadPanoImgTask(LOAD_PAN_IMG, panorama, getCurrentGL(), (PLCubicPanorama) getPanorama()));

                            }
                        });

                    } else {
                        isLoadPano = false;
                    }
                    break;
                case LOAD_PAN_IMG:
                    if (msg.getIsSuccess()) {
                        // The texture task returns a LinkedList whose first element is the built
                        // cubic panorama.
                        LinkedList<Object> ll = (LinkedList<Object>) msg.getObj();
                        PLCubicPanorama plCubicPanorama = (PLCubicPanorama) ll.get(0);
                        reset();
                        setPanorama(plCubicPanorama);
                        // Pitch is limited to 45 degrees up or down, while yaw covers the full
                        // circle.
                        getCamera().setPitchRange(-45.0f, 45.0f);
                        getCamera().setYawRange(-180.0f, 180.0f);
                        // View choice order: angles saved in onPause first, then the server camera
                        // (atv as pitch, ath as yaw) when both parse as numbers, else a fixed
                        // fallback view.
                        if (pitch != -999 && yaw != -999) {
                            getCamera().setInitialLookAt(pitch, yaw);
                        } else if (panorama.getCamera() != null && MathUtil.isNumber(panorama.getCamera().getAth()) && MathUtil.isNumber(panorama.getCamera().getAtv())) {
                            getCamera().setInitialLookAt(Float.parseFloat(panorama.getCamera().getAtv()), Float.parseFloat(panorama.getCamera().getAth()));
                        } else {
                            getCamera().setInitialLookAt(26.571f, -1194.154f);
                        }
                        startAutoCamera();
                    }
                    // Progress views are dismissed and isLoadPano cleared whether or not the
                    // texture load succeeded.
                    dismissDelayProgressDialog();
                    dismissDelayProgressBarView();
                    isLoadPano = false;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Removing before posting leaves at most one pending start, so the rotation begins 2000 ms
     * after the last call.
     */
    private void startAutoCamera() {
        handler.removeCallbacks(autoCamera);
        handler.postDelayed(autoCamera, 2000);
    }

    /**
     * A step message already queued still runs once, but with the flag false it doesn't
     * reschedule, so the loop stops.
     */
    private void endAutoCamera() {
        handler.removeCallbacks(autoCamera);
        isStartAutoCamera = false;
    }

    private Runnable autoCamera = new Runnable() {

        @Override
        public void run() {
            // The first step is sent before the flag is set; both run on the same thread, so the
            // flag is already true when handleMessage reads it.
            handler.sendEmptyMessage(START_AUTO_CARAME_WHAT);
            isStartAutoCamera = true;
        }
    };

    /**
     * Switches to another panorama. Clearing the saved angles lets the new one use its server
     * view. The request starts, possibly after the network prompt, before the fade-out transition
     * runs on the current image.
     */
    private void animPanoOut(String panoId) {
        showProgressBarView();
        endAutoCamera();
        ScenicPanoActivity.this.panoId = panoId;
        pitch = -999;
        yaw = -999;
        judgeWifi();
        PLTransitionFadeOut fadeout = new PLTransitionFadeOut(0.01f);
        fadeout.setFadeStep(0.01f);
        fadeout.setOutEndValue(0.3f);
        executeTransition(fadeout);
    }

    /**
     * 判断wifi网络
     */
    private void judgeWifi() {
        // On wifi the load starts at once. Otherwise a dialog that can't be cancelled asks first:
        // OK loads, and Cancel closes the screen.
        if (NetWorkUtil.isWifiConnected(this)) {
            loadPnorama();
        } else {
            final Dialog dialog = new Dialog(this, R.style.FullScreenDialogStyle);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            Window win = dialog.getWindow();
            win.setWindowAnimations(R.style.AlphaWindowExitAnimStyle);
            win.setContentView(R.layout.wifi_tip_dialog);
            Button okBtn = (Button) win.findViewById(R.id.okBtn);
            okBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    loadPnorama();
                }
            });
            Button cancelBtn = (Button) win.findViewById(R.id.cancelBtn);
            cancelBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            });
        }
    }

    /**
     * 显示无网络连接显示框
     */
    private void showNoConnDialog() {
        final Dialog dialog = new Dialog(this, R.style.FullScreenDialogStyle);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        // Back key-down dismisses the progress dialog and closes the screen. The listener returns
        // true for every key, so no key reaches the dialog's default handling.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    dismissProgressDialog();
                    dialog.dismiss();
                    finish();
                }
                return true;
            }
        });
        dialog.show();
        Window win = dialog.getWindow();
        win.setWindowAnimations(R.style.AlphaWindowExitAnimStyle);
        win.setContentView(R.layout.wifi_disconn_layout);
        Button reLoadBtn = (Button) win.findViewById(R.id.reLoadBtn);
        // Reload dismisses the dialog and requests the same panoId again.
        reLoadBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                loadPnorama();
            }
        });
    }

    /**
     * 加载全景图片
     */
    private void loadPnorama() {
        // Without an id nothing can be requested, so the screen shows a toast and closes.
        if (Strings.isEmpty(panoId)) {
            CustomToast.toastShow(this, "加载失败,全景ID为空!");
            dismissProgressDialog();
            finish();
            return;
        }
        isLoadPano = true;
        // GET on tibet/v1/panoramas/{panoId}, with the body parsed into a List of Panorama through
        // the TypeToken; the reply arrives in refreshUI under LOAD_PANO_TASK_ID.
        execuVolleyTask(new VolleyRequestTask<List<Panorama>>(LOAD_PANO_TASK_ID, String.format("tibet/v1/panoramas/%s", panoId), Request.Method.GET, new TypeToken<List<Panorama>>() {
        }.getType()));
    }

    private void initHeadView() {
        // Builds the translucent title bar, 50 dp high at the top, over the panorama; back and
        // share clicks go to onClick.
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
        FrameLayout.LayoutParams lpLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, DensityUtil.dp2px(this, 50));
        lpLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        addContentView(headView, lpLayoutParams);
    }

    private void initBottomView() {
        // The strip is placed by a top margin of display height minus its own height: on a 1920 px
        // display where 67 dp comes to 201 px, topMargin is 1719.
        int bottomViewHeight = DensityUtil.dp2px(this, 67);
        bottomGallery = new Gallery(this);
        bottomGallery.setBackgroundResource(R.drawable.tra_black_bg);
        bottomGallery.setSpacing(20);
        bottomGallery.setGravity(Gravity.CENTER);
        ScenicPanoAdapter adapter = new ScenicPanoAdapter(this);
        // Without a list no adapter or item-click listener is set; with one, the entry whose id
        // equals panoId is preselected.
        if (landscapePanoList != null) {
            adapter.getDataList().addAll(landscapePanoList);
            bottomGallery.setAdapter(adapter);
            for (int index = 0; index < landscapePanoList.size(); index++) {
                LandscapePano landscapePano = landscapePanoList.get(index);
                if (Strings.equals(panoId, landscapePano.getPano_id())) {// 如果全景相同,选中当前项
                    bottomGallery.setSelection(index);
                    break;
                }
            }
            bottomGallery.setOnItemClickListener(this);
        }
        bottomGallery.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pressing on the strip pauses auto-rotation and releasing it re-arms it.
                // Returning false lets the gallery still scroll and handle clicks.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        endAutoCamera();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        startAutoCamera();
                        break;
                }
                return false;
            }
        });
        FrameLayout.LayoutParams lpLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, bottomViewHeight);
        lpLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        lpLayoutParams.topMargin = wm.getDefaultDisplay().getHeight() - bottomViewHeight;
        addContentView(bottomGallery, lpLayoutParams);
    }

    /**
     * Loading needs the GL context that the texture task receives, so all setup starts here:
     * progress dialog, overlays, then the network check and request.
     */
    @Override
    protected void onGLContextCreated(GL10 gl) {
        super.onGLContextCreated(gl);
        showProgressDialog();
        initHeadView();
        initBottomView();
        judgeWifi();
    }

    /**
     * 显示头部View并执行动画
     */
    private void showTopBottomView() {
        // Slides both overlays back from off-screen by their measured heights over 300 ms.
        if (headView != null && !isHeadViewShow && !isInit) {
            isHeadViewShow = true;
            ObjectAnimator headViewAnimator = ObjectAnimator.ofFloat(headView, "translationY", -headView.getMeasuredHeight(), 0);
            ObjectAnimator bottomViewAnimator = ObjectAnimator.ofFloat(bottomGallery, "translationY", bottomGallery.getMeasuredHeight(), 0);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(headViewAnimator, bottomViewAnimator);
            animatorSet.setDuration(300);
            animatorSet.start();
        }
    }

    /**
     * 隐藏头部view并执行动画
     */
    private void hideTopBottomView() {
        // Moves the title bar up and the strip down by their measured heights over 300 ms; skipped
        // while loading.
        if (headView != null && isHeadViewShow && !isInit && !isLoadPano) {
            isHeadViewShow = false;
            ObjectAnimator headViewAnimator = ObjectAnimator.ofFloat(headView, "translationY", 0, -headView.getMeasuredHeight());
            ObjectAnimator bottomViewAnimator = ObjectAnimator.ofFloat(bottomGallery, "translationY", 0, bottomGallery.getMeasuredHeight());
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(headViewAnimator, bottomViewAnimator);
            animatorSet.setDuration(300);
            animatorSet.start();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backImgBtn:
                back();
                break;
            case R.id.rightImgBtn:
                // Sharing works only while the overlays are visible and details are loaded. The
                // image URL comes from the list entry with the same pano id, and a local path is
                // passed only if the cached file exists.
                if (isHeadViewShow) {
                    if (panorama != null) {
                        String imgUrl = null;
                        String imgPath = null;
                        if (landscapePanoList != null) {
                            for (LandscapePano landscapePano : landscapePanoList) {
                                if (panorama.getPano_id().equals(landscapePano.getPano_id())) {
                                    imgUrl = landscapePano.getImage();
                                    break;
                                }
                            }
                        }
                        if (!Strings.isEmpty(imgUrl)) {
                            File imgFile = ImageLoader.getLocalImageFile(imgUrl, HLConstants.CACHE_IMG);
                            if (imgFile.exists()) {
                                imgPath = imgFile.getAbsolutePath();
                            }
                        }
                        ShareActivity.startActivityForResult(this, SHARE_REQUESTCODE, getString(R.string.drive_share_title), panorama.getDescription() + "  " + "喜欢的话猛戳这里：", panorama.getShare_link(), imgUrl, imgPath, true);
                    }
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignored while a load is running, and when the chosen entry is the panorama already
        // shown.
        if (isLoadPano) {
            return;
        }
        ScenicPanoAdapter adapter = (ScenicPanoAdapter) bottomGallery.getAdapter();
        if (adapter != null) {
            LandscapePano landscapePano = adapter.getItem(position);
            if (!panoId.equals(landscapePano.getPano_id())) {
                animPanoOut(landscapePano.getPano_id());
            }
        }
    }

    private void back() {
        // Back only closes the screen while the overlays are visible.
        if (isHeadViewShow) {
            finish();
        }
    }
}
