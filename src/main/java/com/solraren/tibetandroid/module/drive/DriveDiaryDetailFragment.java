/*
 * Loads one diary's day-by-day detail from the server, using the id of the diary in the
 * "driveDiary" extra, and shows the days in a pinned-header list. A catalog button appears once
 * data is in. It opens a reusable dialog listing each day and each segment that has a place.
 * Tapping a catalog entry jumps the main list to that day, and for a place it also measures where
 * the place sits inside the day's row to land on it. Whenever scrolling stops, every segment view
 * whose top edge is on screen and not yet marked gets its read flag set to "1" and saved through
 * the segments service.
 */
package com.solraren.tibetandroid.module.drive;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.solraren.library.frame.annotation.InjectGuice;
import com.solraren.library.frame.pojo.MSG;
import com.solraren.library.frame.util.MathUtil;
import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.pojo.DriveDiary;
import com.solraren.tibetandroid.frame.pojo.DriveDiaryDay;
import com.solraren.tibetandroid.frame.pojo.DriveDiaryDetail;
import com.solraren.tibetandroid.frame.pojo.DriveDiarySegments;
import com.solraren.tibetandroid.frame.pojo.service.DriveDiarySegmentsService;
import com.solraren.tibetandroid.frame.util.FastBlur;
import com.solraren.tibetandroid.frame.view.CustomToast;
import com.solraren.tibetandroid.frame.view.PinnedHeaderListView;
import com.solraren.tibetandroid.frame.volley.task.VolleyRequestTask;
import com.solraren.tibetandroid.module.base.BaseFragment;
import com.solraren.tibetandroid.module.drive.adpter.DriveDiaryCatalogListAdapter;
import com.solraren.tibetandroid.module.drive.adpter.DriveDiaryDetailAdapter;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;
import roboguice.util.Strings;

public class DriveDiaryDetailFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,AbsListView.OnScrollListener {
    /**
     * Used only in onScrollStateChanged, to store a segment once its read flag is set.
     */
    @InjectGuice
    private DriveDiarySegmentsService diarySegmentsService;

    /**
     * The same extra the hosting activity reads; its id builds the request path in
     * requestDiaryDetail.
     */
    @InjectExtra(value = "driveDiary", optional = true)
    private DriveDiary driveDiary;

    /**
     * Container over which the network-error view is shown.
     */
    @InjectView(R.id.diaryDetailRelay)
    private RelativeLayout diaryDetailRelay;
    //下载需要显示的view
    @InjectView(R.id.progressBar)
    private ProgressBar progressBar;
    //内容view
    @InjectView(R.id.pinnedHeaderListView)
    private PinnedHeaderListView pinnedHeaderListView;
    /**
     * Hidden during each request and revealed by showCatalogBtn only after a response with at
     * least one day.
     */
    @InjectView(R.id.catalogImgBtn)
    private ImageButton catalogImgBtn;

    //目录
    private ListView catalogListView;
    /**
     * Built together with catalogListView on the first showCatalogDialog and reused afterwards;
     * both stay null until then, and onItemClick can only be reached once they exist.
     */
    private Dialog catalogDialog;

    /**
     * Null until a successful response, and while null getDriveDiaryCatalogue returns an empty
     * list.
     */
    private DriveDiaryDetail driveDiaryDetail;

    /**
     * Sent with the request and returned as the what argument of refreshUI, which is how the
     * response is recognised.
     */
    private final int DIARY_DETAIL_TASK_ID = 1001;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_drive_diary_detail;
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        // The adapter starts empty; refreshUI fetches it back from the list and appends the days
        // to it.
        DriveDiaryDetailAdapter driveDiaryAdapter = new DriveDiaryDetailAdapter(getActivity());
        pinnedHeaderListView.setAdapter(driveDiaryAdapter);
        requestDiaryDetail();
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        catalogImgBtn.setOnClickListener(this);
        pinnedHeaderListView.setOnScrollListener(this);
    }

    @Override
    public void refreshUI(int what, MSG msg) {
        // A network error takes precedence: only the disconnect view is shown, and the progress
        // bar is left as it was.
        if (msg.getIsNetworkError() != null && msg.getIsNetworkError()) {
            showWifiDisConnView(diaryDetailRelay);
        } else {
            // Any other failure shows the server message and then falls into the switch, where
            // only the progress bar gets hidden.
            if(!msg.getIsSuccess()){
                CustomToast.toastShow(getActivity(), msg.getMsg());
            }
            switch (what) {
                case DIARY_DETAIL_TASK_ID:
                    if (msg.getIsSuccess()) {
                        this.driveDiaryDetail = (DriveDiaryDetail) msg.getObj();
                        // A success with no days leaves the list empty and the catalog button
                        // hidden.
                        if (driveDiaryDetail.getDays() != null && driveDiaryDetail.getDays().size() != 0) {
                            DriveDiaryDetailAdapter driveDiaryDetailAdapter = (DriveDiaryDetailAdapter) pinnedHeaderListView.getAdapter();
                            driveDiaryDetailAdapter.getDataList().addAll(driveDiaryDetail.getDays());
                            // Gives each segment its date and day now, so places scrolled past before
                            // the catalog is first opened are stored under their date.
                            getDriveDiaryCatalogue();
                            driveDiaryDetailAdapter.notifyDataSetChanged();
                            showCatalogBtn();
                        }
                    }
                    progressBar.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    private void requestDiaryDetail() {
        // Resets the screen before every request, including reruns from reloadRequest: progress
        // shown, catalog button and error view hidden.
        progressBar.setVisibility(View.VISIBLE);
        catalogImgBtn.setVisibility(View.GONE);
        hidenWifiDissConnVIew();
        // For a diary with id 42 the path is "tibet/v1/diaries/42", and the response is parsed
        // into a DriveDiaryDetail.
        execuVolleyTask(new VolleyRequestTask<DriveDiaryDetail>(DIARY_DETAIL_TASK_ID, String.format("tibet/v1/diaries/%s", driveDiary.getId()), Request.Method.GET, DriveDiaryDetail.class));
    }

    @Override
    protected void reloadRequest() {
        requestDiaryDetail();
    }

    /**
     * 显示目录按钮
     */
    private void showCatalogBtn() {
        // Waits 300 ms, then moves translationY from 100 to -135 to 0 over 600 ms. The button
        // rises from 100 px below its place, overshoots 135 px above it and settles back.
        catalogImgBtn.postDelayed(new Runnable() {
            @Override
            public void run() {
                catalogImgBtn.setVisibility(View.VISIBLE);
                ObjectAnimator.ofFloat(catalogImgBtn, "translationY", 100f, -135, 0).setDuration(600).start();
            }
        }, 300);
    }

    //得到目录
    private List<DriveDiarySegments> getDriveDiaryCatalogue() {

        // Flattens the days into one catalog list: an entry per day, followed by that day's
        // segments with a non-empty place, each stamped with the day's date and its 1-based number
        // as a string. Example: day one with places A and empty, and day two with B, gives [day 1,
        // A with day "1", day 2, B with day "2"]. The empty-place segment is skipped and left
        // unstamped.
        List<DriveDiarySegments> driveDiarySegmentList = new ArrayList<DriveDiarySegments>();
        if (this.driveDiaryDetail != null && driveDiaryDetail.getDays() != null && driveDiaryDetail.getDays().size() != 0) {
            int index = 0;

            for (DriveDiaryDay driverDiaryDay : driveDiaryDetail.getDays()) {
                index += 1;
                // A day entry is built from the date alone and has no place; onItemClick uses that
                // to tell day entries from place entries.
                DriveDiarySegments diarySegmentsDay = new DriveDiarySegments(driverDiaryDay.getDate());
                diarySegmentsDay.setDay(index + "");
                driveDiarySegmentList.add(diarySegmentsDay);

                for (DriveDiarySegments diarySegments : driverDiaryDay.getSegments()) {
                    //如果没有详情则不加到这个列表
                    if (!Strings.isEmpty(diarySegments.getPlace())) {
                        // These are the same segment objects held in the detail's day list, so the
                        // stamped date and day are seen wherever those days are used afterwards.
                        diarySegments.setDate(driverDiaryDay.getDate());
                        diarySegments.setDay(index + "");
                        driveDiarySegmentList.add(diarySegments);
                    }
                }
            }
            // Each call builds a fresh list, which is empty when there is no detail or no days.
            return driveDiarySegmentList;
        } else {

            return driveDiarySegmentList;
        }
    }

    /**
     * 显示目录dialog
     */
    private void showCatalogDialog() {
        // The dialog and its catalog entries are built only on the first opening; later openings
        // reuse the entries built then.
        if (catalogDialog == null) {
            catalogDialog = new Dialog(getActivity(), R.style.NoTitleDialogStyle);
            catalogDialog.setContentView(R.layout.dialog_catalog);
            catalogDialog.getWindow().setWindowAnimations(R.style.AlphaWindowAnimStyle);

            final ImageButton closeImgBtn =((ImageButton) catalogDialog.findViewById(R.id.closeImgBtn));

            closeImgBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //start animator
                    ObjectAnimator oaClose = ObjectAnimator.ofFloat(closeImgBtn, "rotation", 180f, 0f).setDuration(300);

                    oaClose.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            catalogDialog.dismiss();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });

                    oaClose.start();
                }
            });

            catalogListView = ((ListView) catalogDialog.findViewById(R.id.catalogListView));

            DriveDiaryCatalogListAdapter catalogListAdapter = new DriveDiaryCatalogListAdapter(getActivity());
            catalogListAdapter.getDataList().addAll(getDriveDiaryCatalogue());

            catalogListView.setAdapter(catalogListAdapter);
            catalogListView.setOnItemClickListener(this);

            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            // Sizes the dialog to the full display width, and to the display height plus the
            // status bar height reported by FastBlur.
            catalogDialog.getWindow().getAttributes().width = wm.getDefaultDisplay().getWidth();
            catalogDialog.getWindow().getAttributes().height = wm.getDefaultDisplay().getHeight() + FastBlur.getStatusBarHeight(getActivity());
        }

        // Runs on every opening: a fresh blurred capture of the current screen becomes the
        // background. When the capture returns null, the previous background stays.
        RelativeLayout catalogRelay = (RelativeLayout) catalogDialog.findViewById(R.id.catalogRelay);
        Bitmap bmp = FastBlur.takeCurrBlur(getActivity());

        if (bmp != null) {
            catalogRelay.setBackgroundDrawable(new BitmapDrawable(getResources(), bmp));
        }

        // Redraws the catalog rows from the same entries each time the dialog opens.
        DriveDiaryCatalogListAdapter catalogListAdapter = (DriveDiaryCatalogListAdapter) catalogListView.getAdapter();
        catalogListAdapter.notifyDataSetChanged();

        catalogDialog.show();

        // 300 ms after showing, the close button rotates from 0 to 180. The close click rotates it
        // back from 180 to 0, and the dialog is dismissed only when that animation ends.
        final ImageButton closeImgBtn =((ImageButton) catalogDialog.findViewById(R.id.closeImgBtn));
        closeImgBtn.postDelayed(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator oaClose = ObjectAnimator.ofFloat(closeImgBtn, "rotation", 0f, 180f).setDuration(300);
                oaClose.start();
            }
        }, 300);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DriveDiaryCatalogListAdapter catalogListAdapter = (DriveDiaryCatalogListAdapter) catalogListView.getAdapter();

        // targetSection is the zero-based day, and the list position used is twice that value. For
        // example, day "3" gives section 2 and position 4.
        final DriveDiarySegments diarySegments = catalogListAdapter.getItem(position);
        final int targetSection = Integer.parseInt(diarySegments.getDay()) - 1;

        // Place entries have a non-empty place, while day entries built by getDriveDiaryCatalogue
        // do not.
        if (!Strings.isEmpty(diarySegments.getPlace())) {
            if (MathUtil.isNumber(diarySegments.getDay())) {
                // Jumps to the day's row first so that its views are laid out; after 100 ms,
                // calPlaceViewTop can find the place's view among the visible children.
                pinnedHeaderListView.setSelection(targetSection * 2);

                pinnedHeaderListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int itemViewTop = calPlaceViewTop(diarySegments);
                        // The negative offset pulls the day row up by the place's offset inside
                        // it. A place at top 240 puts the row at -240, so the place reaches the
                        // top of the list. If the place isn't found the offset is 0 and the day
                        // row itself sits at the top.
                        pinnedHeaderListView.setSelectionFromTop(targetSection * 2, -itemViewTop);

                        pinnedHeaderListView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // After a further 100 ms the list is scrolled another 10 px with a
                                // zero duration.
                                pinnedHeaderListView.smoothScrollBy(10, 0);
                            }
                        }, 100);
                    }
                }, 100);
            }
        } else {
            if (MathUtil.isNumber(diarySegments.getDay())) {
                //直接滚动到section
                pinnedHeaderListView.setSelection(targetSection * 2);
                pinnedHeaderListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pinnedHeaderListView.smoothScrollBy(10, 0);
                    }
                }, 100);
            }
        }
        // Dismisses at once; the posted scrolls run afterwards.
        catalogDialog.dismiss();
    }

    /**
     * 计算详情view距离顶部的位置
     */
    private int calPlaceViewTop(DriveDiarySegments diarySegments) {
        // Searches the visible rows tagged with a DriveDiaryDay, then their children tagged with a
        // DriveDiarySegments, and matches by equal day and place values rather than by object
        // identity. It returns the first match's top, relative to its own row, or 0 when nothing
        // matches.
        boolean isBreak = false;
        int itemViewTop = 0;
        for (int i = 0; i < pinnedHeaderListView.getChildCount(); i++) {
            View childView = pinnedHeaderListView.getChildAt(i);
            if (childView != null && childView instanceof ViewGroup && childView.getTag() != null && (childView.getTag() instanceof DriveDiaryDay)) {
                ViewGroup viewGroup = (ViewGroup) childView;
                for (int index = 0; index < viewGroup.getChildCount(); index++) {
                    View itemView = viewGroup.getChildAt(index);
                    if (itemView != null && itemView.getTag() != null && itemView.getTag() instanceof DriveDiarySegments) {
                        DriveDiarySegments diSegments = (DriveDiarySegments) itemView.getTag();
                        if (diarySegments.getDay().equals(diSegments.getDay()) && diarySegments.getPlace().equals(diSegments.getPlace())) {
                            isBreak = true;
                            itemViewTop = itemView.getTop();
                            break;
                        }
                    }
                }
            }
            // Ends the outer loop as soon as the inner one has found the place.
            if (isBreak) {
                break;
            }
        }
        return itemViewTop;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Runs only when scrolling has settled, so the read check happens once per stop rather
        // than on every scroll frame.
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                for (int i = 0; i < pinnedHeaderListView.getChildCount(); i++) {
                    View childView = pinnedHeaderListView.getChildAt(i);
                    if (childView != null && childView instanceof ViewGroup && childView.getTag() != null && (childView.getTag() instanceof DriveDiaryDay)) {
                        int childViewTop = childView.getTop();
                        ViewGroup viewGroup = (ViewGroup) childView;
                        for (int index = 0; index < viewGroup.getChildCount(); index++) {
                            View itemView = viewGroup.getChildAt(index);
                            if (itemView != null && itemView.getTag() != null && itemView.getTag() instanceof DriveDiarySegments) {
                                int itemViewTop = itemView.getTop();
                                // The item's top within the list is its row's top plus its top
                                // inside the row. With a list height of 1000 and a row at -300, an
                                // item at 250 gives -50 and is skipped, while an item at 400 gives
                                // 100 and is marked. Only the top edge is tested.
                                int top = childViewTop + itemViewTop;
                                if(top >= 0 && top < pinnedHeaderListView.getHeight()){
                                    DriveDiarySegments diarySegments = (DriveDiarySegments) itemView.getTag();
                                    // Skips segments already marked, so each is saved at most once
                                    // per object.
                                    if(!"1".equals(diarySegments.getIsRead())){
                                        diarySegments.setIsRead("1");
                                        diarySegmentsService.addOrUpdateObj(diarySegments);
                                    }
                                }
                            }
                        }
                    }
                }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.catalogImgBtn:
                // Pulses the button by scaling it to 1.5, fading it to 0 and restoring both
                // together over 450 ms. The catalog dialog opens only when the pulse ends.
                AnimatorSet catalogImgAs = new AnimatorSet();
                ObjectAnimator catalogX = ObjectAnimator.ofFloat(v, "scaleX", 1f, 1.5f, 1f);
                ObjectAnimator catalogY = ObjectAnimator.ofFloat(v, "scaleY", 1f, 1.5f, 1f);
                ObjectAnimator catalogAlpha = ObjectAnimator.ofFloat(v, "alpha", 1f, 0f, 1f);
                catalogImgAs.playTogether(catalogX, catalogY, catalogAlpha);
                catalogImgAs.setDuration(450);
                catalogImgAs.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        showCatalogDialog();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                catalogImgAs.start();
                break;
        }
    }
}
