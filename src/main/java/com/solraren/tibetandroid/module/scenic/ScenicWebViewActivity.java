/*
 * Shows one scenic spot: it fetches the spot's detail over Volley, then loads a bundled HTML page
 * in a WebView that has this activity registered on it under the name ScenicJS. Every network
 * result comes back through refreshUI keyed by task id. The detail result stores landscapeDetail
 * and the favorite flag seen at load time, and that flag later decides the result handed back to
 * the caller. A favorite toggle may go through login first, then sends a delayed POST to add or
 * cancel, removes the cached detail response, and calls a page script to show the new state.
 * Public methods open panoramas, rule dialogs, further reading, recommended spots and images, and
 * both the back button and the back key set the activity result before closing.
 */
package com.solraren.tibetandroid.module.scenic;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.solraren.library.frame.pojo.MSG;
import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.application.HLApplication;
import com.solraren.tibetandroid.frame.imageloader.ImageLoader;
import com.solraren.tibetandroid.frame.pojo.Favorites;
import com.solraren.tibetandroid.frame.pojo.Landscape;
import com.solraren.tibetandroid.frame.pojo.LandscapeDetail;
import com.solraren.tibetandroid.frame.thirdshare.ShareActivity;
import com.solraren.tibetandroid.frame.util.FastBlur;
import com.solraren.tibetandroid.frame.util.HLConstants;
import com.solraren.tibetandroid.frame.util.LogUtil;
import com.solraren.tibetandroid.frame.util.NotificationUtil;
import com.solraren.tibetandroid.frame.view.CustomToast;
import com.solraren.tibetandroid.frame.volley.task.VolleyManger;
import com.solraren.tibetandroid.frame.volley.task.VolleyRequestTask;
import com.solraren.tibetandroid.module.base.BaseActivity;
import com.solraren.tibetandroid.module.impression.ImpressionImageActivity;
import com.solraren.tibetandroid.module.me.MeLoginActivity;
import com.solraren.tibetandroid.module.scenic.adapter.ScenicRuleListAdapter;

import java.io.File;
import java.util.ArrayList;

import roboguice.inject.ContentView;
import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;
import roboguice.util.Strings;

@ContentView(R.layout.scenic_webview_activity)
@SuppressLint("SetJavaScriptEnabled")
public class ScenicWebViewActivity extends BaseActivity implements View.OnClickListener {

    @InjectView(R.id.progressBar)
    private ProgressBar progressBar;
    @InjectView(R.id.rightImgBtn)
    private ImageButton rightImgBtn;
    @InjectView(R.id.titleTxtView)
    private TextView titleTxtView;
    @InjectView(R.id.scenicWebView)
    private WebView scenicWebView;
    @InjectView(R.id.scenicRelay)
    private RelativeLayout scenicRelay;

    /**
     * Task ids route each Volley response to its branch in refreshUI, so they must stay distinct.
     */
    private final int LANDSCAPE_DETAIL_TASK_ID = 1001;
    private final int FAVORITES_ADD_TASK_ID = 1002;
    private final int FAVORITES_CANCEL_TASK_ID = 1003;

    /**
     * Request codes tell onActivityResult which child activity has returned.
     */
    private final int SCENIC_PANO_REQUESTCODE = 101;
    private final int LOGIN_REQUESTCODE = 102;
    private final int SHARE_REQUESTCODE = 103;
    private final int FAVORITE_REQUESTCODE = 104;

    /**
     * optional = true lets injection succeed when the extra is absent.
     */
    @InjectExtra(value = "landscape", optional = true)
    private Landscape landscape;

    private Dialog ruleDialog;
    /**
     * Null until the detail request succeeds, and set back to null when it fails. Its is_favorite
     * flag is overwritten after each add or cancel response.
     */
    private LandscapeDetail landscapeDetail;
    /**
     * Favorite state as first loaded. setResult compares it with the current state to tell the
     * caller whether anything changed.
     */
    private boolean isFavoriteTmp = false;
    /**
     * Set when a recommended spot opened from here returns RESULT_OK. It makes this activity
     * return RESULT_OK as well, so the change travels back up the chain.
     */
    private boolean isFavoriteForce = false;
    /**
     * Blocks a second panorama launch until the first panorama activity returns.
     */
    private boolean isPanoramaStart = false;
    /**
     * Stops overlapping favorite toggles. It is cleared in refreshUI and again in the delayed run
     * of switchFavoritesViewState.
     */
    private boolean isRequestFavorites = false;

    /**
     * All three starters launch nothing when landscape is null. Only this variant lets the caller
     * receive the favorite-change result from setResult.
     */
    public static void startActivityForResult(Activity context, Landscape landscape, int requestCode) {
        if (landscape != null) {
            context.startActivityForResult(
                    new Intent(context, ScenicWebViewActivity.class).putExtra("landscape", landscape), requestCode);
        }
    }

    public static void startActivity(Activity context, Landscape landscape) {
        if (landscape != null) {
            context.startActivity(new Intent(context, ScenicWebViewActivity.class).putExtra("landscape", landscape));
        }
    }

    public static void startActivityFragment(Fragment fragment, Landscape landscape) {
        if (landscape != null) {
            fragment.startActivity(new Intent(fragment.getActivity(), ScenicWebViewActivity.class).putExtra(
                    "landscape", landscape));
        }
    }

    /**
     * For login, RESULT_OK continues the toggle the user asked for before logging in, and any
     * other result puts the page back in its unfavorited look. For sharing, only OK and CANCELED
     * show a tip.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case SCENIC_PANO_REQUESTCODE:
                // Clearing the flag lets the page open a panorama again.
                isPanoramaStart = false;
                break;
            case LOGIN_REQUESTCODE:
                if (resultCode == Activity.RESULT_OK) {// 登陆成功请求收藏数据
                    requestFavorites();
                } else {// 登陆失败
                    switchFavoritesViewState(false);
                }
                break;
            case SHARE_REQUESTCODE:
                if (resultCode == Activity.RESULT_OK) {
                    NotificationUtil.notifyTipAutoCancel(ScenicWebViewActivity.this, "分享成功", true);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    NotificationUtil.notifyTipAutoCancel(ScenicWebViewActivity.this, "分享失败", false);
                }
                break;
            case FAVORITE_REQUESTCODE:
                if (resultCode == Activity.RESULT_OK) {
                    // 如果是推荐过来的景点，添加完收藏后，景点当前状态设置为已收藏
                    isFavoriteForce = true;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The WebView's child views are removed and the WebView destroyed before the base class's
        // own teardown.
        scenicWebView.removeAllViews();
        scenicWebView.destroy();
        super.onDestroy();
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        // The WebView is configured here, but the bundled page is loaded only later, in refreshUI,
        // once the detail has arrived.
        titleTxtView.setText(landscape.getName());
        rightImgBtn.setImageResource(R.drawable.btn_share_normal);
        rightImgBtn.setVisibility(View.VISIBLE);
        rightImgBtn.setOnClickListener(this);

        // JavaScript is needed by the bundled page and by the javascript: calls in
        // switchFavoritesViewState.
        scenicWebView.getSettings().setJavaScriptEnabled(true);
        scenicWebView.addJavascriptInterface(this, "ScenicJS");
        scenicWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        scenicWebView.getSettings().setSupportZoom(false);
        scenicWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Console messages are logged with their line number and then still passed to the
                // default handling.
                LogUtil.logDebug("JS异常: " + consoleMessage.message() + "  " + consoleMessage.lineNumber());
                return super.onConsoleMessage(consoleMessage);
            }
        });
        scenicWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                // Network images are blocked while a page loads and unblocked in onPageFinished,
                // so images are fetched only after the page finishes loading.
                view.getSettings().setBlockNetworkImage(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                view.getSettings().setBlockNetworkImage(false);
            }
        });

        requestLandscape();
    }

    /**
     * A network error on the detail task shows the reload view. Otherwise any failure message is
     * toasted first, and then the branch for the task id runs.
     */
    @Override
    public void refreshUI(int id, MSG msg) {
        // Network errors on the add and cancel tasks skip the reload view, so they fall through to
        // the failure tip and page rollback below.
        if (id != FAVORITES_ADD_TASK_ID && id != FAVORITES_CANCEL_TASK_ID && msg.getIsNetworkError() != null
                && msg.getIsNetworkError()) {
            showWifiDisConnView(scenicRelay);
        } else {
            if (!msg.getIsSuccess()) {
                CustomToast.toastShow(ScenicWebViewActivity.this, msg.getMsg());
            }

            switch (id) {
                case LANDSCAPE_DETAIL_TASK_ID:
                    if (msg.getIsSuccess()) {
                        landscapeDetail = (LandscapeDetail) msg.getObj();
                        // Stores the favorite state at load time as the baseline for setResult.
                        isFavoriteTmp = landscapeDetail.isIs_favorite();
                        // The page is loaded only after landscapeDetail is set, so any bridge call
                        // that reads it through getLandscapeDetail sees the fetched data.
                        scenicWebView.loadUrl("file:///android_asset/xz/index2.html");
                    } else {
                        landscapeDetail = null;
                    }
                    // The bar is hidden on success and on failure. On success, onPageStarted shows
                    // it again while the page loads.
                    progressBar.setVisibility(View.GONE);
                    break;
                case FAVORITES_ADD_TASK_ID:
                    if (msg.getIsSuccess()) {
                        Favorites favorites = (Favorites) msg.getObj();
                        // The server's flag, not the requested action, becomes the new state. For
                        // example, an add that returns is_favorite false is reported as a failure,
                        // and the page is flipped back to unfavorited.
                        landscapeDetail.setIs_favorite(favorites.isIs_favorite());
                        if (favorites.isIs_favorite()) {
                            NotificationUtil.notifyTipAutoCancel(ScenicWebViewActivity.this, "收藏成功", true);
                            switchFavoritesViewState(true);
                        } else {
                            NotificationUtil.notifyTipAutoCancel(ScenicWebViewActivity.this, "收藏失败", false);
                            switchFavoritesViewState(false);
                        }
                        // Drops the cached detail response, so a later detail request returns the
                        // updated favorite state.
                        removeLandescapeCache();
                    } else {
                        NotificationUtil.notifyTipAutoCancel(ScenicWebViewActivity.this, "收藏失败", false);
                        switchFavoritesViewState(false);
                    }

                    // Cleared here so another toggle can start. switchFavoritesViewState clears it
                    // again after its delay.
                    isRequestFavorites = false;
                    break;
                case FAVORITES_CANCEL_TASK_ID:
                    // Mirrors the add branch with the states reversed: a failed cancel leaves the
                    // page showing favorited.
                    if (msg.getIsSuccess()) {
                        Favorites favorites = (Favorites) msg.getObj();
                        landscapeDetail.setIs_favorite(favorites.isIs_favorite());
                        if (!favorites.isIs_favorite()) {
                            NotificationUtil.notifyTipAutoCancel(ScenicWebViewActivity.this, "取消收藏成功", true);
                            switchFavoritesViewState(false);
                        } else {
                            NotificationUtil.notifyTipAutoCancel(ScenicWebViewActivity.this, "取消收藏失败", false);
                            switchFavoritesViewState(true);
                        }
                        removeLandescapeCache();
                    } else {
                        NotificationUtil.notifyTipAutoCancel(ScenicWebViewActivity.this, "取消收藏失败", false);
                        switchFavoritesViewState(true);
                    }
                    isRequestFavorites = false;
                    break;
            }
        }
    }

    /**
     * When the detail never loaded, no result is set. A forced favorite wins over the comparison.
     * Otherwise the result depends on whether the state changed: loaded false and now true gives
     * RESULT_OK, while toggled on and then off again leaves both false and gives RESULT_CANCELED.
     */
    private void setResult() {
        if (landscapeDetail != null) {
            if (isFavoriteForce) {// 强制性收藏
                setResult(RESULT_OK);
                return;
            }
            if (isFavoriteTmp == landscapeDetail.isIs_favorite()) {
                setResult(Activity.RESULT_CANCELED);
            } else {
                setResult(RESULT_OK);
            }
        }
    }

    /**
     * reloadRequest also calls this after a network error. It hides the disconnected view and adds
     * the token only while a user is online.
     */
    private void requestLandscape() {
        progressBar.setVisibility(View.VISIBLE);
        hidenWifiDissConnVIew();
        // parms is shared by every request this activity builds, so it is cleared before being
        // refilled.
        parms.clear();
        if (HLApplication.getOnlineUserInfo() != null) {
            parms.put("token", HLApplication.getOnlineUserInfo().getToken());
        }
        execuVolleyTask(new VolleyRequestTask<LandscapeDetail>(LANDSCAPE_DETAIL_TASK_ID, String.format(
                "tibet/v1/landscapes/%s", landscape.getId()), Request.Method.GET, parms, LandscapeDetail.class));
    }

    /**
     * Rebuilds the same path, GET method and parameters that requestLandscape uses, with the token
     * added under the same condition, since removeCache is given exactly these to find the entry.
     */
    private void removeLandescapeCache() {
        parms.clear();
        if (HLApplication.getOnlineUserInfo() != null) {
            parms.put("token", HLApplication.getOnlineUserInfo().getToken());
        }
        VolleyManger.getInstance().removeCache(String.format("tibet/v1/landscapes/%s", landscape.getId()),
                Request.Method.GET, parms);
    }

    private void requestFavorites() {
        // Returns silently when nobody is logged in or a toggle is already in flight.
        if (HLApplication.getOnlineUserInfo() == null) {
            return;
        }

        if (isRequestFavorites) {
            return;
        }

        isRequestFavorites = true;
        // The loading tip is chosen from the current is_favorite, and the request itself is sent
        // only after 2500 ms.
        NotificationUtil.notifyLoadingAutoCancel(ScenicWebViewActivity.this, landscapeDetail.isIs_favorite() ? "正在取消收藏..."
                : "正在收藏...");
        scenicWebView.postDelayed(new Runnable() {

            @Override
            public void run() {
                // If isFinish has been set during the delay, the request is skipped.
                if (!isFinish) {
                    parms.clear();
                    parms.put("favorite_id", landscapeDetail.getFavorite_id());
                    parms.put("token", HLApplication.getOnlineUserInfo().getToken());
                    String url = "tibet/v1/favorites";
                    if (landscapeDetail.isIs_favorite()) {
                        url = "tibet/v1/favorites/cancel";
                    }
                    // The path and the task id are both derived from is_favorite at run time, so
                    // they always agree: favorited goes to the cancel path with
                    // FAVORITES_CANCEL_TASK_ID, otherwise to the add path with
                    // FAVORITES_ADD_TASK_ID.
                    int taskId = landscapeDetail.isIs_favorite() ? FAVORITES_CANCEL_TASK_ID : FAVORITES_ADD_TASK_ID;
                    execuVolleyTask(new VolleyRequestTask<Favorites>(taskId, url, Request.Method.POST, parms,
                            Favorites.class));
                }
            }
        }, 2500);
    }

    @Override
    protected void reloadRequest() {
        requestLandscape();
    }

    /**
     * Builds a title-less, fading dialog sized to the full display width and to the display height
     * plus the status bar height. For example, a 1920-pixel display with a 75-pixel status bar
     * gives a height of 1995.
     */
    private Dialog getDialog(int resLayId) {
        Dialog tipDialog = new Dialog(this, R.style.NoTitleDialogStyle);
        tipDialog.setContentView(resLayId);
        tipDialog.getWindow().setWindowAnimations(R.style.AlphaWindowAnimStyle);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        tipDialog.getWindow().getAttributes().width = wm.getDefaultDisplay().getWidth();
        tipDialog.getWindow().getAttributes().height = wm.getDefaultDisplay().getHeight()
                + FastBlur.getStatusBarHeight(this);
        return tipDialog;
    }

    public void startScenicPanoramaActivity(String panoId) {
        // Empty ids are ignored, and repeated calls are ignored until onActivityResult clears
        // isPanoramaStart.
        if (Strings.isEmpty(panoId)) {
            return;
        }
        if (isPanoramaStart) {
            return;
        }
        isPanoramaStart = true;

        Intent intent = new Intent(ScenicWebViewActivity.this, ScenicPanoActivity.class);
        intent.putExtra("panoId", panoId);
        // The full pano list is passed along with the chosen id. The cast requires getPanos to
        // return an ArrayList.
        intent.putExtra("panoList", (ArrayList) landscapeDetail.getPanos());
        startActivityForResult(intent, SCENIC_PANO_REQUESTCODE);
    }

    public void showPlayRuleAdviceDialog(final String title) {
        // Page scripts call in on the bridge's own thread, and the dialog is built on the UI thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showPlayRuleAdviceDialog(title);
                }
            });
            return;
        }
        if (Strings.isEmpty(title)) {
            return;
        }

        // A known title whose backing content is empty returns early, so no empty dialog opens.
        if ("门票费用".equals(title) && Strings.isEmpty(landscapeDetail.getCost())) {
            return;
        } else if ("拍照说明".equals(title) && Strings.isEmpty(landscapeDetail.getPhoto_content())) {
            return;
        } else if ("游玩守则".equals(title)
                && (landscapeDetail.getRules() == null || landscapeDetail.getRules().size() == 0)) {
            return;
        } else if ("最佳建议".equals(title)
                && (landscapeDetail.getAdvices() == null || landscapeDetail.getAdvices().size() == 0)) {
            return;
        }

        // Only one dialog shows at a time. It is created once and reused, so the close listener is
        // attached only when it is first built.
        if (ruleDialog != null && ruleDialog.isShowing()) {
            return;
        }

        if (ruleDialog == null) {
            ruleDialog = getDialog(R.layout.dialog_rule);
            final ImageButton closeImgBtn = (ImageButton) ruleDialog.findViewById(R.id.closeImgBtn);
            closeImgBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Close turns the button back from 180 to 0 degrees and dismisses the dialog
                    // only when that animation ends.
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(closeImgBtn, "rotation", 180, 0).setDuration(
                            300);
                    objectAnimator.addListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator arg0) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator arg0) {
                        }

                        @Override
                        public void onAnimationEnd(Animator arg0) {
                            ruleDialog.dismiss();
                        }

                        @Override
                        public void onAnimationCancel(Animator arg0) {
                        }
                    });
                    objectAnimator.start();
                }
            });
        }

        RelativeLayout ruleRelay = (RelativeLayout) ruleDialog.findViewById(R.id.ruleRelay);
        // A blurred snapshot of the current screen becomes the background on each show, taken
        // while the dialog is hidden.
        Bitmap bitmap = FastBlur.takeCurrBlur(ScenicWebViewActivity.this);
        if (bitmap != null) {
            ruleRelay.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
        }
        TextView catalogTxtView = (TextView) ruleDialog.findViewById(R.id.catalogTxtView);
        catalogTxtView.setText(title);
        ListView ruleListView = (ListView) ruleDialog.findViewById(R.id.ruleListView);
        TextView ruleContentTxtView = (TextView) ruleDialog.findViewById(R.id.ruleContentTxtView);
        ScrollView ruleContentScrollView = (ScrollView) ruleDialog.findViewById(R.id.ruleContentScrollView);
        // The photo and cost titles show one scrollable text, and the other titles show a list.
        if ("拍照说明".equals(title)) {
            ruleListView.setVisibility(View.GONE);
            ruleContentScrollView.setVisibility(View.VISIBLE);
            ruleContentTxtView.setText(landscapeDetail.getPhoto_content());
        } else if ("门票费用".equals(title)) {
            ruleListView.setVisibility(View.GONE);
            ruleContentScrollView.setVisibility(View.VISIBLE);
            ruleContentTxtView.setText(landscapeDetail.getCost());
        } else {
            ruleListView.setVisibility(View.VISIBLE);
            ruleContentScrollView.setVisibility(View.GONE);
            ScenicRuleListAdapter adapter = null;
            // The adapter is created once and reused, and its list is cleared before refilling so
            // items from a previous title don't remain.
            if (ruleListView.getAdapter() == null) {
                adapter = new ScenicRuleListAdapter(this);
                ruleListView.setAdapter(adapter);
            } else {
                adapter = (ScenicRuleListAdapter) ruleListView.getAdapter();
            }
            adapter.getDataList().clear();
            if ("游玩守则".equals(title)) {
                adapter.getDataList().addAll(landscapeDetail.getRules());
            } else {
                adapter.getDataList().addAll(landscapeDetail.getAdvices());
            }
            adapter.notifyDataSetChanged();
        }
        ruleDialog.show();

        final ImageButton closeImgBtn = (ImageButton) ruleDialog.findViewById(R.id.closeImgBtn);
        // After 300 ms the close button turns from 0 to 180 degrees, which is the angle the close
        // animation starts from.
        closeImgBtn.postDelayed(new Runnable() {

            @Override
            public void run() {
                ObjectAnimator.ofFloat(closeImgBtn, "rotation", 0, 180).setDuration(300).start();
            }
        }, 300);
    }

    public void readMore(String title, String linkUrl) {
        // Both the title and the link are required, and they are forwarded unchanged to the cover
        // web activity.
        if (Strings.isEmpty(title) || Strings.isEmpty(linkUrl)) {
            return;
        }

        Intent intent = new Intent(ScenicWebViewActivity.this, ScenicCoverWebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("linkUrl", linkUrl);
        startActivity(intent);
    }

    public void startRecomScenicActivity(String toLandscapeId) {
        // Returns when the id is empty or there are no recommendations to search.
        if (Strings.isEmpty(toLandscapeId) || landscapeDetail == null || landscapeDetail.getRecommends() == null
                || landscapeDetail.getRecommends().size() == 0) {
            return;
        }

        Landscape recomLandscape = null;
        // Takes the first recommendation whose to_landscape_id matches. If none matches,
        // recomLandscape stays null and the static starter launches nothing.
        for (Landscape tLandscape : landscapeDetail.getRecommends()) {
            if (toLandscapeId.equals(tLandscape.getTo_landscape_id())) {
                recomLandscape = tLandscape;
                break;
            }
        }

        // Started for a result so the child's RESULT_OK reaches the FAVORITE_REQUESTCODE branch.
        ScenicWebViewActivity.startActivityForResult(ScenicWebViewActivity.this, recomLandscape, FAVORITE_REQUESTCODE);
    }

    public void showImg(String imgUrl) {
        // Empty urls are ignored, and any other url is passed to the full-image viewer.
        if (!Strings.isEmpty(imgUrl)) {
            ImpressionImageActivity.startActivity(ScenicWebViewActivity.this, imgUrl);
        }
    }

    public String getImageUrl(String imgUrl) {
        if (!Strings.isEmpty(imgUrl)) {
            File file = ImageLoader.getLocalImageFile(imgUrl, HLConstants.CACHE_IMG);
            if (file.exists()) {// 如果是本地文件，转换使用URI访问
                return "file:///" + file.getAbsolutePath();
            } else {// 如果本地文件不存在，按照在线链接访问
                // 先通过ImageLoader加载，使其具备先访问的条件
                ImageLoader.getInstance(ScenicWebViewActivity.this).displayImage(imgUrl, null);
            }
        }
        return imgUrl;
    }

    /**
     * Logged-in users toggle directly. Others go to login first, and onActivityResult continues
     * the toggle when login succeeds.
     */
    public void favorites() {
        if (HLApplication.getOnlineUserInfo() != null) {
            requestFavorites();
        } else {
            MeLoginActivity.startActivityForResult(ScenicWebViewActivity.this, LOGIN_REQUESTCODE);
        }
    }

    /**
     * After one second, calls the page's favorites() or unFavorites() script function to show the
     * state and then clears isRequestFavorites. Once isFinish is set, both steps are skipped.
     */
    private void switchFavoritesViewState(final boolean isFavoritesSuccess) {
        scenicWebView.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!isFinish) {
                    if (isFavoritesSuccess) {
                        scenicWebView.loadUrl("javascript:favorites();");
                    } else {
                        scenicWebView.loadUrl("javascript:unFavorites();");
                    }

                    isRequestFavorites = false;
                }
            }
        }, 1000);
    }

    /**
     * The result is set before super so it is in place when the activity finishes.
     */
    @Override
    public void backClick(View view) {
        setResult();
        super.backClick(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rightImgBtn:
                // Sharing needs both the landscape and its loaded detail for the share link. The
                // cover's local path is passed only when the cached file exists, otherwise null.
                if (landscape != null && landscapeDetail != null) {
                    File imgFile = ImageLoader.getLocalImageFile(landscape.getCover_image(), HLConstants.CACHE_IMG);
                    String imgPath = null;
                    if (imgFile.exists()) {
                        imgPath = imgFile.getAbsolutePath();
                    }
                    ShareActivity.startActivityForResult(ScenicWebViewActivity.this, SHARE_REQUESTCODE,
                            getString(R.string.drive_share_title), landscape.getName() + "  喜欢的话猛戳这里：",
                            landscapeDetail.getShare_link(), landscape.getCover_image(), imgPath, false);
                }
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The result is set on back-key down, and the event still goes on to normal handling, so
        // the back press behaves as usual.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                setResult();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Returns null before the detail has loaded or after a failed load.
     */
    public LandscapeDetail getLandscapeDetail() {
        return landscapeDetail;
    }
}
