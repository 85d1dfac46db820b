/*
 * Loads the scenic subjects from the tibet/v1/landscapes endpoint with a Volley GET and shows them
 * in an animated list. initUI wires a ScenicListAdapter behind a swing-in animation adapter, then
 * starts the request. The reply arrives in refreshUI keyed by task id: a network error shows a
 * reconnect view, other failures show a toast, and success replaces the adapter's data.
 * reloadRequest overrides the base reload hook and simply repeats the request.
 */
package com.solraren.tibetandroid.module.scenic;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.solraren.library.frame.pojo.MSG;
import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.pojo.ScenicSubject;
import com.solraren.tibetandroid.frame.util.GuideModuleDialogUtil;
import com.solraren.tibetandroid.frame.view.CustomToast;
import com.solraren.tibetandroid.frame.view.ListViewYTouch;
import com.solraren.tibetandroid.frame.volley.task.VolleyRequestTask;
import com.solraren.tibetandroid.module.base.BaseFragment;
import com.solraren.tibetandroid.module.scenic.adapter.ScenicListAdapter;

import java.util.List;

import roboguice.inject.InjectView;

public class ScenicFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Id sent with the request and matched in refreshUI to recognise its reply.
     */
    private final int LANDSCAPES_TASK_ID = 1001;

    @InjectView(R.id.scenicRelay)
    private RelativeLayout scenicRelay;

    @InjectView(R.id.progressBar)
    private ProgressBar progressBar;

    @InjectView(R.id.scenicListView)
    private ListViewYTouch scenicListView;

    @Override
    protected int getLayoutResId() {
        return R.layout.scenic_fragment;
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        // The list adapter is wrapped rather than set directly, so refreshScenicData must unwrap
        // it with getDecoratedBaseAdapter to reach its data.
        AnimationAdapter animAdapter = new SwingBottomInAnimationAdapter(new ScenicListAdapter(this), 200, 400L);
        // The animation adapter is given the list it animates before it becomes that list's
        // adapter.
        animAdapter.setAbsListView(scenicListView);
        scenicListView.setAdapter(animAdapter);

        requestScenic();
    }

    @Override
    public void refreshUI(int id, MSG msg) {

        // getIsNetworkError is a nullable Boolean, so null is checked first. A network error skips
        // the task-id switch, so the progress bar is not hidden in that branch.
        if (msg.getIsNetworkError() != null && msg.getIsNetworkError()) {
            showWifiDisConnView(scenicRelay);
        } else {
            if (!msg.getIsSuccess()) {
                CustomToast.toastShow(getActivity(), msg.getMsg());
            }

            switch (id) {
                case LANDSCAPES_TASK_ID:
                    if (msg.getIsSuccess()) {
                        List<ScenicSubject> scenicSubjectList = (List<ScenicSubject>) msg.getObj();
                        // A null or empty list leaves whatever the adapter already shows.
                        if (scenicSubjectList != null && scenicSubjectList.size() != 0) {
                            refreshScenicData(scenicSubjectList);
                        }

                        // The guide tip is shown after every successful reply, even when the list
                        // was empty.
                        GuideModuleDialogUtil.showTip(getActivity(), R.drawable.guide_module_5, false);
                    }
                    // The progress bar is hidden after both success and failure of this task.
                    progressBar.setVisibility(View.GONE);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    private void requestScenic() {
        progressBar.setVisibility(View.VISIBLE);
        // Any earlier disconnected view is hidden before the request, so a reload started from it
        // returns to the list layout.
        hidenWifiDissConnVIew();
        // The anonymous TypeToken subclass captures the generic type List<ScenicSubject>, which a
        // plain class literal cannot express. The parsed result comes back as msg.getObj() in
        // refreshUI.
        execuVolleyTask(new VolleyRequestTask<List<ScenicSubject>>(LANDSCAPES_TASK_ID, "tibet/v1/landscapes", Request.Method.GET, new TypeToken<List<ScenicSubject>>() {
        }.getType()));
    }

    @Override
    protected void reloadRequest() {
        requestScenic();
    }

    private void refreshScenicData(List<ScenicSubject> scenicSubjectList) {
        if (scenicSubjectList != null && scenicSubjectList.size() != 0) {
            AnimationAdapter animAdapter = (AnimationAdapter) scenicListView.getAdapter();
            ScenicListAdapter adapter = (ScenicListAdapter) animAdapter.getDecoratedBaseAdapter();
            // Clearing before addAll replaces the list instead of appending to it, and
            // notifyDataSetChanged redraws the rows.
            adapter.getDataList().clear();
            adapter.getDataList().addAll(scenicSubjectList);
            adapter.notifyDataSetChanged();
        }
    }

}
