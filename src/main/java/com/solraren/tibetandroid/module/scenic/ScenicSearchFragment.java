/*
 * Drives a scenic-spot keyword search screen. Typing toggles the clear button and the
 * cancel/search label, and after a 300 ms pause it fills a history list with matching saved
 * keywords. Submitting from the keyboard or the button calls search(), which posts the keyword to
 * a remote endpoint; the reply returns through refreshUI under a task id and fills the animated
 * result list or shows a no-result image. The history list, result list, no-result image and
 * progress bar share one area, and the show helpers choose which are visible. The progress bar's
 * visibility also acts as the in-flight flag that blocks new searches and item clicks.
 */
package com.solraren.tibetandroid.module.scenic;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.solraren.library.frame.annotation.InjectGuice;
import com.solraren.library.frame.pojo.MSG;
import com.solraren.library.frame.util.InputMethodUtil;
import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.pojo.Landscape;
import com.solraren.tibetandroid.frame.pojo.SearchHistroy;
import com.solraren.tibetandroid.frame.pojo.service.SearchHistroyService;
import com.solraren.tibetandroid.frame.view.CustomConfirDialog;
import com.solraren.tibetandroid.frame.view.CustomToast;
import com.solraren.tibetandroid.frame.volley.task.VolleyRequestTask;
import com.solraren.tibetandroid.module.base.BaseFragment;
import com.solraren.tibetandroid.module.scenic.adapter.HistroyListAdapter;
import com.solraren.tibetandroid.module.scenic.adapter.ScenicSearchAdapter;

import java.util.List;

import roboguice.inject.InjectView;
import roboguice.util.Strings;

/**
 * 景点搜索
 */
public class ScenicSearchFragment extends BaseFragment  implements View.OnClickListener,AdapterView.OnItemClickListener {

    /**
     * Views are filled by RoboGuice from the ids in the fragment layout.
     */
    @InjectView(R.id.searchEditTxt)
    private EditText searchEditTxt;
    @InjectView(R.id.clearImgBtn)
    private ImageButton clearImgBtn;
    @InjectView(R.id.cancelBtn)
    private Button cancelBtn;
    @InjectView(R.id.histroyListView)
    private ListView histroyListView;
    @InjectView(R.id.resultListView)
    private ListView resultListView;
    @InjectView(R.id.noResultImgView)
    private ImageView noResultImgView;
    @InjectView(R.id.progressBar)
    private ProgressBar progressBar;
    /**
     * Stores keywords; saveHistroy adds to it, the history runnable queries it and the clear
     * dialog empties it.
     */
    @InjectGuice
    private SearchHistroyService searchHistroyService;

    /**
     * Passed with the search request and matched in refreshUI to route its reply.
     */
    private final int SEARCH_LANDSCAPE_TASK_ID = 1001;

    /**
     * Built on the first clear request and reused afterwards; closed in onDestroyView so it does
     * not stay up after the view is gone.
     */
    private CustomConfirDialog clearHostroyConfirDialog;


    @Override
    public void onDestroyView() {
        if(clearHostroyConfirDialog != null)
            clearHostroyConfirDialog.disappear();
        super.onDestroyView();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_scenic_search;
    }

    @Override
    public void initUI(Bundle savedInstanceState) {

        // 构造结果列表
        ScenicSearchAdapter resultAdapter = new ScenicSearchAdapter(this);
        // Wraps the real adapter so rows swing in from the bottom; every later lookup casts the
        // list adapter to AnimationAdapter and unwraps it with getDecoratedBaseAdapter, so those
        // casts rely on this wrapping.
        AnimationAdapter animAdapter = new SwingBottomInAnimationAdapter(resultAdapter,200,400);

        animAdapter.setAbsListView(resultListView);
        resultListView.setAdapter(animAdapter);

        // 构造历史搜索列表
        HistroyListAdapter histroyListAdapter = new HistroyListAdapter(this);
        histroyListView.setAdapter(histroyListAdapter);

        // 自动获取焦点
        searchEditTxt.requestFocus();
        // 弹出键盘
        InputMethodUtil.showSoftInput(getActivity());

    }


    @Override
    public void initListener(Bundle savedInstanceState) {
        cancelBtn.setOnClickListener(this);
        clearImgBtn.setOnClickListener(this);
        histroyListView.setOnItemClickListener(this);
        resultListView.setOnItemClickListener(this);

        searchEditTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // 如果为空，则显示取消按钮
                if(Strings.isEmpty(s.toString())){
                    clearImgBtn.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    // onClick compares the label to this exact string to decide between finishing
                    // the activity and searching, so the two must stay identical.
                    cancelBtn.setText("取消");

                    showResult();

                }
                // 如果不为空，则显示删除按钮
                else if(!Strings.isEmpty(s.toString())
                        && clearImgBtn.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.GONE);
                    clearImgBtn.setVisibility(View.VISIBLE);
                    cancelBtn.setText("搜索");

                }

                searchEditTxt.requestFocus();

                // 延迟查询关键词相关历史记录
                searchEditTxt.removeCallbacks(searchHistroyRunnable);
                searchEditTxt.postDelayed(searchHistroyRunnable,300);
            }
        });

        // 软键盘搜索按钮点击事件
        searchEditTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                searchEditTxt.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
                // Runs the search, which also saves the keyword to the history.
                search();

                return false;
            }
        });
    }

    @Override
    public void refreshUI(int id, MSG msg) {
        // Any failed reply is shown as a toast first, whatever its task id.
        if(!msg.getIsSuccess()){
            CustomToast.toastShow(getActivity(),msg.getMsg());
        }

        switch (id) {
            case SEARCH_LANDSCAPE_TASK_ID:

                if(!msg.getIsSuccess()){
                    showNoResultTip();
                    break;
                }

                // Unchecked cast; the request was built with a TypeToken for List<Landscape>, so
                // the parsed object is expected to be that list.
                List<Landscape> landscapeList = (List<Landscape>)msg.getObj();

                // Null and empty lists are both treated as no result.
                if(landscapeList == null || landscapeList.size() == 0){
                    showNoResultTip();
                    break;
                }

                // 缩进软键盘
                searchEditTxt.requestFocus();
                InputMethodUtil.hiddenSoftInput(getActivity());

                AnimationAdapter animationAdapter = (AnimationAdapter) resultListView
                        .getAdapter();

                ScenicSearchAdapter scenicSearchAdapter = (ScenicSearchAdapter) animationAdapter.getDecoratedBaseAdapter();


                // Replaces rather than appends, so each search shows only its own hits.
                scenicSearchAdapter.getDataList().clear();
                scenicSearchAdapter.getDataList().addAll(landscapeList);
                scenicSearchAdapter.notifyDataSetChanged();
                // Scrolls back to the top so a new result set is not shown from an old scroll
                // position.
                resultListView.setSelectionAfterHeaderView();

                showResult();
                break;
        }

    }

    /**
     * One shared instance, so removeCallbacks in afterTextChanged can cancel the pending post; a
     * fresh instance per keystroke would not match.
     */
    SearchHistroyRunnable searchHistroyRunnable = new SearchHistroyRunnable();
    class SearchHistroyRunnable implements Runnable{
        @Override
        public void run() {
            // Reads the text when it runs, not when posted, so it sees the latest input; empty
            // text leaves the history list as it was.
            if(!Strings.isEmpty(searchEditTxt.getText().toString())){

                List<SearchHistroy> searchHistroyList = searchHistroyService.queryFuzzyByCon(searchEditTxt.getText().toString());

                // With no matches the history panel keeps its previous contents and visibility.
                if(searchHistroyList == null || searchHistroyList.size() == 0)
                    return;

                HistroyListAdapter adapter = (HistroyListAdapter)histroyListView.getAdapter();
                adapter.getDataList().clear();
                adapter.addAll(searchHistroyList);
                adapter.notifyDataSetChanged();

                showHostroy();

            }

        }
    }

    /**
     * 执行搜索
     */
    private void search() {
        // An empty keyword or a search in flight (progress bar showing) makes this a no-op, so
        // double taps cannot send two requests.
        if(Strings.isEmpty(searchEditTxt.getText().toString())
                || progressBar.getVisibility() == View.VISIBLE)
            return;

        // The loading view goes up before the request, so the progress-bar guard above is already
        // set while it runs.
        showLoadingView();
        saveHistroy();

        // parms is reused across requests, so it is cleared first to keep earlier keys out of this
        // one.
        parms.clear();
        parms.put("keyword",searchEditTxt.getText().toString());
        // The reply comes back to refreshUI under SEARCH_LANDSCAPE_TASK_ID; the TypeToken is
        // passed so the body can be parsed into a list of landscapes.
        execuVolleyTask(new VolleyRequestTask<List<Landscape>>(SEARCH_LANDSCAPE_TASK_ID,
                "tibet/v1/landscapes/search",Request.Method.POST,parms,new TypeToken<List<Landscape>>(){}.getType()));
    }

    /**
     * 保存搜索历史记录
     */
    private void saveHistroy(){
        if(!Strings.isEmpty(searchEditTxt.getText().toString())){

            // The keyword is put at the top of the visible list only when the service reports the
            // add succeeded; a false return leaves the list untouched.
            if(!searchHistroyService.add(searchEditTxt.getText().toString()))
                return;

            HistroyListAdapter adapter = (HistroyListAdapter)histroyListView.getAdapter();
            adapter.add(0,new SearchHistroy(searchEditTxt.getText().toString()));
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 显示历史搜索记录
     */
    private void showHostroy(){
        progressBar.setVisibility(View.GONE);
        resultListView.setVisibility(View.GONE);
        noResultImgView.setVisibility(View.GONE);
        histroyListView.setVisibility(View.VISIBLE);

    }

    /**
     * 显示搜索结果
     */
    private void showResult() {

        AnimationAdapter animationAdapter = (AnimationAdapter) resultListView
                .getAdapter();

        ScenicSearchAdapter scenicSearchAdapter = (ScenicSearchAdapter) animationAdapter.getDecoratedBaseAdapter();
        // An empty adapter hides the list, so clearing the text before any search leaves the area
        // blank.
        if(scenicSearchAdapter.getCount() == 0)
            resultListView.setVisibility(View.GONE);
        else
            resultListView.setVisibility(View.VISIBLE);
        histroyListView.setVisibility(View.GONE);

        progressBar.setVisibility(View.GONE);
        noResultImgView.setVisibility(View.GONE);

    }

    /**
     * 显示正在加载视图
     */
    private void showLoadingView(){
        // Hiding the clear button here makes the next edit go through the non-empty branch of
        // afterTextChanged again.
        clearImgBtn.setVisibility(View.GONE);
        resultListView.setVisibility(View.GONE);
        histroyListView.setVisibility(View.GONE);
        noResultImgView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * 显示无结果Tip
     */
    private void showNoResultTip(){
        noResultImgView.setVisibility(View.VISIBLE);
        clearImgBtn.setVisibility(View.GONE);
        resultListView.setVisibility(View.GONE);
        histroyListView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * 确认清空搜索历史
     */
    private void showClearHistroyTip(){
        // The first call builds the dialog with its callback and button labels; later calls only
        // re-show the same instance.
        if(clearHostroyConfirDialog == null){
            clearHostroyConfirDialog =  CustomConfirDialog.show(getActivity(), "", "您确定要清空搜索历史吗?", new CustomConfirDialog.OnConfirmDialogClick() {
                @Override
                public void onConfimClick(boolean isOk) {
                    if(isOk){

                        // The adapter is cleared only if clearing the stored table reports
                        // success, keeping the list and storage in step.
                        if(searchHistroyService.clearTableZero()) {

                            HistroyListAdapter adapter = (HistroyListAdapter)histroyListView.getAdapter();
                            adapter.getDataList().clear();
                            adapter.notifyDataSetChanged();

                            showResult();
                        }
                    }
                    else
                        searchEditTxt.requestFocus();

                    // Dismissed after either answer; the instance is kept for the next request.
                    clearHostroyConfirDialog.dismiss();
                }
            });

            clearHostroyConfirDialog.setCancelBtnText("取消");
            clearHostroyConfirDialog.setOkBtnText("确定");
        }
        else{
            clearHostroyConfirDialog.show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 如果正在加载，则不做出反应
        if(progressBar.getVisibility() == View.VISIBLE)
            return;

        switch (parent.getId()){
            case R.id.histroyListView:
                // 最后一项为清空历史
                if(position == parent.getCount() - 1){
                    showClearHistroyTip();

                }else{

                    HistroyListAdapter adapter = (HistroyListAdapter)histroyListView.getAdapter();
                    SearchHistroy searchHistroy = adapter.getItem(position);
                    // Setting the text fires afterTextChanged, which updates the buttons and
                    // schedules a history lookup; it does not start a search.
                    searchEditTxt.setText(searchHistroy.getContent());
                    // Puts the cursor after the inserted keyword so the user can keep typing.
                    searchEditTxt.setSelection(searchEditTxt.getText().length());

                }
                break;
            case R.id.resultListView:
                AnimationAdapter animationAdapter = (AnimationAdapter) resultListView
                .getAdapter();

                 ScenicSearchAdapter scenicSearchAdapter = (ScenicSearchAdapter) animationAdapter.getDecoratedBaseAdapter();
                 // The position goes straight to the unwrapped adapter, the same list that
                 // refreshUI filled.
                 Landscape landscape = scenicSearchAdapter.getItem(position);
                 ScenicWebViewActivity.startActivityFragment(this,landscape);
                break;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.cancelBtn:

                // The label decides the mode: '取消' closes the host activity, and any other label
                // runs a search.
                if("取消".equals(cancelBtn.getText().toString())){
                    getActivity().finish();
                }else{
                    search();
                }
                break;
            case R.id.clearImgBtn:
                // Clearing the text fires the empty branch of afterTextChanged, which restores the
                // cancel label and the result view.
                searchEditTxt.setText("");
                break;
        }
    }
}
