/*
 * Shows a swipeable pager of album pages, loaded either as every album of one topic or as one
 * single album, depending on which positive id the launching intent carried. The inherited hooks
 * split the work: initUI attaches the adapter, initListener registers a broadcast receiver and a
 * page listener, initData starts the request, and refreshUI receives the result by task id and
 * passes the page list to processAlbumData. The receiver reacts to other screens, jumping to a
 * page when a detail screen exits and updating favorite flags on the loaded materials. When
 * favorites change, the cached topic response is dropped, or preference flags are set that
 * ImpressionActivity reads to drop cached topic responses itself.
 */
package com.solraren.tibetandroid.module.impression;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.solraren.library.frame.pojo.MSG;
import com.solraren.library.frame.view.JazzyViewPager;
import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.application.HLApplication;
import com.solraren.tibetandroid.frame.pojo.AlbumMainPageInfo;
import com.solraren.tibetandroid.frame.pojo.AlbumSubPageInfo;
import com.solraren.tibetandroid.frame.util.GuideModuleDialogUtil;
import com.solraren.tibetandroid.frame.util.PreferenceUtil;
import com.solraren.tibetandroid.frame.view.CustomToast;
import com.solraren.tibetandroid.frame.volley.task.VolleyManger;
import com.solraren.tibetandroid.frame.volley.task.VolleyRequestTask;
import com.solraren.tibetandroid.module.base.BaseActivity;
import com.solraren.tibetandroid.module.impression.adapter.AlbumMainViewPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;
import roboguice.util.Strings;

@ContentView(R.layout.activity_album)
public class AlbumMainActivity extends BaseActivity {

    public static final String INTENT_ACTION_ALBUM_DETAIL_EXIT_WITH_ID = "com.solraren.tibetandroid.action.albumdetailexitwithid";
    public static final String INTENT_NAME_ALBUM_ID = "albumid";
    /**
     * Intents with this action carry the string lists "favoritesidlist" and
     * "cancelfavoritesidlist" read by onFavoritesChanged.
     */
    public static final String INTENT_ACTION_ALBUM_FAVORITES_CHANGED = "com.solraren.tibetandroid.action.albumfavoriteschanged";

    private static final String INTENT_NAME_TOPICS = "topicsid";
    private static final String INTENT_NAME_CURRENT_SELECT_PAGE_NO = "pageno";
    /**
     * Stays -1 when the extra is absent; loadData only treats values above zero as a topic to
     * load.
     */
    @InjectExtra(value = INTENT_NAME_TOPICS, optional = true)
    private int mTopicsId = -1;

    /**
     * Defaults to 0 when absent; processAlbumData falls back to page 0 when it is past the last
     * page.
     */
    @InjectExtra(value = INTENT_NAME_CURRENT_SELECT_PAGE_NO, optional = true)
    private int mInitPageNo;

    @InjectExtra(value = INTENT_NAME_ALBUM_ID, optional = true)
    private int mInAlbumId = -1;

    @InjectView(R.id.titleTxtView)
    private TextView mTextViewTitle;

    @InjectView(R.id.contentlayout)
    private RelativeLayout mContentLayout;

    /**
     * refreshUI uses these ids to tell which request a result belongs to.
     */
    private final int TASK_ID_LOAD_TOPICS = 1;
    private final int TASK_ID_LOAD_ALBUM = 2;

    @InjectView(R.id.backImgBtn)
    private ImageButton mImageButtonLeft;

    /**
     * processAlbumData replaces this reference with the list it receives, so it holds the last
     * loaded pages.
     */
    private List<AlbumMainPageInfo> mAlbumMainPageInfoList = new ArrayList<AlbumMainPageInfo>();
    private AlbumMainViewPagerAdapter mAlbumAdapter;

    @InjectView(R.id.album_view_pager)
    private JazzyViewPager mJazzyViewPager;

    private BroadcastReceiver mReceiver;

    /**
     * All three extras are always written, so a caller passes a non-positive value for the id it
     * does not use; if both ids are positive, the topic is loaded.
     */
    public static final void startActivity(Context context, int topicId, int albumId, int initPageNo) {

        Intent intent = new Intent(context, AlbumMainActivity.class);
        intent.putExtra(INTENT_NAME_TOPICS, topicId);
        intent.putExtra(INTENT_NAME_CURRENT_SELECT_PAGE_NO, initPageNo);
        intent.putExtra(INTENT_NAME_ALBUM_ID, albumId);
        context.startActivity(intent);

    }

    @Override
    public void initUI(Bundle savedInstanceState) {

        // A screen opened for a single album with no topic slides in with this animation; finish
        // plays the mirror animation on exit.
        if (mTopicsId < 0 && mInAlbumId > 0) {
            overridePendingTransition(R.anim.anim_fromright_toup, R.anim.anim_down_toleft);
        }

        mAlbumAdapter = new AlbumMainViewPagerAdapter(this, mJazzyViewPager);
        mJazzyViewPager.setAdapter(mAlbumAdapter);

    }

    @Override
    public void initListener(Bundle savedInstanceState) {

        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent != null && !Strings.isEmpty(intent.getAction())) {

                    if (intent.getAction().equals(INTENT_ACTION_ALBUM_DETAIL_EXIT_WITH_ID)) {

                        // The album id extra is used here as a page index; a missing extra gives
                        // 0, the first page, and a value at or past the page count (4 with 4
                        // pages) leaves the current page unchanged.
                        int updateId = intent.getIntExtra(INTENT_NAME_ALBUM_ID, 0);

                        if (updateId < mJazzyViewPager.getCount()) {
                            mJazzyViewPager.setCurrentItem(updateId);
                        }

                        // Pages that were already built show stale read markers otherwise, so the
                        // adapter refreshes them after a detail screen returns.
                        mAlbumAdapter.updateCacheViewReadStatus();

                    } else if (intent.getAction().equals(INTENT_ACTION_ALBUM_FAVORITES_CHANGED)) {

                        onFavoritesChanged(intent);

                    }

                }

            }
        };

        IntentFilter filter = new IntentFilter(INTENT_ACTION_ALBUM_DETAIL_EXIT_WITH_ID);
        filter.addAction(INTENT_ACTION_ALBUM_FAVORITES_CHANGED);
        // The receiver stays registered for the activity's whole life and is unregistered in
        // onDestroy.
        registerReceiver(mReceiver, filter);

        mJazzyViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                // The pager can report a position before the list is filled, so the index is
                // checked before reading a title.
                if (mAlbumMainPageInfoList.size() > 0 && position < mAlbumMainPageInfoList.size()) {
                    mTextViewTitle.setText(mAlbumMainPageInfoList.get(position).getAlbum_name());
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void initData(Bundle savedInstanceState) {

        loadData();

    }

    @Override
    protected void onDestroy() {

        // Pairs with registerReceiver in initListener; leaving it registered would keep this
        // activity reachable after destruction.
        unregisterReceiver(mReceiver);

        if(mAlbumAdapter != null){
            mAlbumAdapter.recycleAll();
        }
        super.onDestroy();

    }

    @Override
    public void finish() {

        super.finish();

        if (mTopicsId < 0 && mInAlbumId > 0) {
            overridePendingTransition(R.anim.anim_fromleft_toup, R.anim.anim_down_toright);
        }

    }

    @Override
    public void refreshUI(int id, MSG msg) {

        // The progress dialog is dismissed for every result, success or failure, before branching
        // on the task id.
        dismissProgressDialog();

        switch (id) {

            case TASK_ID_LOAD_TOPICS: {

                // getIsNetworkError returns a Boolean that may be null; checking null first avoids
                // an unboxing exception, and null is treated as no network error.
                if (msg.getIsNetworkError() != null && msg.getIsNetworkError()) {
                    showWifiDisConnView(mContentLayout);
                } else {

                    if (msg.getIsSuccess()) {

                        // The cast matches the List type token passed to the request in
                        // loadTopics.
                        processAlbumData((ArrayList<AlbumMainPageInfo>) msg.getObj());
                        // 显示引导蒙层
                        GuideModuleDialogUtil.showTip(AlbumMainActivity.this, R.drawable.guide_module_4, false);
                        
                    } else {
                        CustomToast.toastShow(AlbumMainActivity.this, msg.getMsg());
                    }

                }

                break;
            }

            case TASK_ID_LOAD_ALBUM: {

                if (msg.getIsNetworkError() != null && msg.getIsNetworkError()) {
                    showWifiDisConnView(mContentLayout);
                } else {

                    if (msg.getIsSuccess()) {

                        ArrayList<AlbumMainPageInfo> pageInfos = new ArrayList<AlbumMainPageInfo>();
                        // The album request returns one object, so it is wrapped in a one-element
                        // list to reuse processAlbumData.
                        pageInfos.add((AlbumMainPageInfo) msg.getObj());
                        processAlbumData(pageInfos);

                        // For a signed-in user the cached album response is removed right after
                        // use, so the next album request is not answered from that entry.
                        if (HLApplication.getOnlineUserInfo() != null) {
                            clearLoadAlbumCache();
                        }

                    } else {
                        CustomToast.toastShow(AlbumMainActivity.this, msg.getMsg());
                    }

                }

                break;
            }

        }

    }

    /**
     * A topic id takes priority over an album id; if neither is positive, nothing is requested and
     * no progress dialog is shown.
     */
    private void loadData() {

        if (mTopicsId > 0) {
            loadTopics();
        } else if (mInAlbumId > 0) {
            loadAlbum();
        }

    }

    @Override
    protected void reloadRequest() {

        // Hides the disconnected view shown by refreshUI and repeats the same request that failed.
        hidenWifiDissConnVIew();
        loadData();

    }

    private void loadTopics() {

        // The integer id is formatted with %s, so topic 12 gives "tibet/v1/topics/12".
        String relativeUrl = String.format("tibet/v1/topics/%s", mTopicsId);

        // parms is a shared inherited map, so it is cleared first to keep entries from an earlier
        // request out of this one; the token is added only when a user is signed in.
        parms.clear();
        if (HLApplication.getOnlineUserInfo() != null) {
            parms.put("token", HLApplication.getOnlineUserInfo().getToken());
        }

        // A TypeToken is passed because the response is a JSON list and Gson needs the full
        // generic type.
        VolleyRequestTask<AlbumMainPageInfo> volleyRequestTask = new VolleyRequestTask<AlbumMainPageInfo>(TASK_ID_LOAD_TOPICS, relativeUrl,
                Request.Method.GET, parms, new TypeToken<List<AlbumMainPageInfo>>() {
                }.getType());

        execuVolleyTask(volleyRequestTask);
        showProgressDialog("", true);

    }

    /**
     * Static so other screens can drop a topic's cached response; it rebuilds the same url, method
     * and token parameter as loadTopics, using its own map since it cannot touch the instance
     * parms.
     */
    public static void clearLoadTopicHtttpCache(int topicId) {

        String relativeUrl = String.format("tibet/v1/topics/%s", topicId);

        HashMap<String, String> paras = new HashMap<String, String>();
        if (HLApplication.getOnlineUserInfo() != null) {
            paras.put("token", HLApplication.getOnlineUserInfo().getToken());
        }

        VolleyManger.getInstance().removeCache(relativeUrl, Request.Method.GET, paras);

    }

    private void loadAlbum() {

        String relativeUrl = String.format("tibet/v1/albums/%s", mInAlbumId);

        parms.clear();
        if (HLApplication.getOnlineUserInfo() != null) {
            parms.put("token", HLApplication.getOnlineUserInfo().getToken());
        }

        // A plain class is enough here because the album response is a single object.
        VolleyRequestTask<AlbumMainPageInfo> volleyRequestTask = new VolleyRequestTask<AlbumMainPageInfo>(TASK_ID_LOAD_ALBUM, relativeUrl,
                Request.Method.GET, parms, AlbumMainPageInfo.class);

        execuVolleyTask(volleyRequestTask);
        showProgressDialog("", true);

    }

    private void clearLoadAlbumCache() {

        // Rebuilds the same parameters and url as loadAlbum so removeCache targets the entry that
        // request produced.
        parms.clear();
        if (HLApplication.getOnlineUserInfo() != null) {
            parms.put("token", HLApplication.getOnlineUserInfo().getToken());
        }

        String relativeUrl = String.format("tibet/v1/albums/%s", mInAlbumId);
        VolleyManger.getInstance().removeCache(relativeUrl, Request.Method.GET, parms);

    }

    private void processAlbumData(ArrayList<AlbumMainPageInfo> data) {

        // The old list is cleared before being replaced; when data is null the cleared list
        // remains, so later page selection and favorite updates find nothing.
        mAlbumMainPageInfoList.clear();

        if (data != null) {

            mAlbumMainPageInfoList = data;

            // The pages are appended to the adapter's own list, not assigned, and the pager is
            // then told to rebuild.
            mAlbumAdapter.getDataList().addAll(mAlbumMainPageInfoList);
            mAlbumAdapter.notifyDataSetChanged();

            if (mAlbumMainPageInfoList.size() > 0) {

                // Example: with 3 pages, an initial page number of 1 selects the second page,
                // while 5 is out of range and falls back to page 0.
                int currentPage = mInitPageNo;

                if (currentPage >= mAlbumMainPageInfoList.size()) {
                    currentPage = 0;
                }

                mTextViewTitle.setText(mAlbumMainPageInfoList.get(currentPage).getAlbum_name());
                mJazzyViewPager.setCurrentItem(currentPage);

            }

        }

    }

    /**
     * Marks materials whose favorite id appears in the intent's lists, across every loaded page,
     * and records whether anything matched.
     */
    private void onFavoritesChanged(Intent changedIntent) {

        if (changedIntent != null && mAlbumMainPageInfoList != null) {

            ArrayList<String> favoritesIdList = changedIntent.getStringArrayListExtra("favoritesidlist");
            ArrayList<String> canceldFavoritesIdList = changedIntent.getStringArrayListExtra("cancelfavoritesidlist");

            boolean dataChanged = false;

            if (favoritesIdList != null) {

                // Each id is compared with every material of every page, so the work grows with
                // ids times pages times materials.
                for (String favoritesId : favoritesIdList) {

                    if (favoritesId != null) {

                        for (AlbumMainPageInfo mainInfo : mAlbumMainPageInfoList) {

                            if (mainInfo != null && mainInfo.getMaterials() != null) {

                                for (AlbumSubPageInfo subinfo : mainInfo.getMaterials()) {

                                    if (subinfo != null) {

                                        if (favoritesId.equals(subinfo.getFavorite_id())) {

                                            subinfo.setIs_favorite(true);
                                            dataChanged = true;

                                        }

                                    }

                                }

                            }

                        }

                    }

                }

            }

            // Cancellations are applied after additions, so an id present in both lists ends up
            // not favorite.
            if (canceldFavoritesIdList != null) {

                for (String favoritesId : canceldFavoritesIdList) {

                    if (favoritesId != null) {

                        for (AlbumMainPageInfo mainInfo : mAlbumMainPageInfoList) {

                            if (mainInfo != null && mainInfo.getMaterials() != null) {

                                for (AlbumSubPageInfo subinfo : mainInfo.getMaterials()) {

                                    if (subinfo != null) {

                                        if (favoritesId.equals(subinfo.getFavorite_id())) {

                                            subinfo.setIs_favorite(false);
                                            dataChanged = true;

                                        }

                                    }

                                }

                            }

                        }

                    }

                }

            }

            if (dataChanged) {

                // Opened for a topic, that topic's cached response is dropped directly; opened for
                // an album only, the two topic flags are set instead, and ImpressionActivity
                // clears and resets them.
                if (mTopicsId != -1) {
                    clearLoadTopicHtttpCache(mTopicsId);
                } else if (mInAlbumId != -1) {
                    PreferenceUtil.setTopicTwoFavoritesChangedStatus(this, true);
                    PreferenceUtil.setTopicThreeFavoritesChangedStatus(this, true);
                }

            }

        }

    }

}
