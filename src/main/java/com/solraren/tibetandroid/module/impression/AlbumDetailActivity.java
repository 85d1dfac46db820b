/*
 * Shows the pictures of one album, chosen by index from a list of albums, in a swipeable pager,
 * with favorite and share buttons for the current picture. The launch extras carry the album
 * index, the start page, the album list and whether to append a read-status placeholder page. Both
 * initData and onNewIntent build mPageList from the chosen album and load it into the adapter. A
 * favorite toggle first asks for login if needed, then sends a POST whose reply reaches refreshUI
 * and updates the page object, the icon and two sets of changed ids. On finish the activity
 * broadcasts the album index and, if any favorites changed, the added and canceled ids.
 */
package com.solraren.tibetandroid.module.impression;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.solraren.library.frame.pojo.MSG;
import com.solraren.library.frame.view.JazzyViewPager;
import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.application.HLApplication;
import com.solraren.tibetandroid.frame.imageloader.ImageLoader;
import com.solraren.tibetandroid.frame.pojo.AlbumMainPageInfo;
import com.solraren.tibetandroid.frame.pojo.AlbumSubPageInfo;
import com.solraren.tibetandroid.frame.pojo.Favorites;
import com.solraren.tibetandroid.frame.thirdshare.ShareActivity;
import com.solraren.tibetandroid.frame.util.HLConstants;
import com.solraren.tibetandroid.frame.view.CustomToast;
import com.solraren.tibetandroid.frame.volley.task.VolleyRequestTask;
import com.solraren.tibetandroid.module.base.BaseActivity;
import com.solraren.tibetandroid.module.impression.adapter.AlbumDetailPageAdapter;
import com.solraren.tibetandroid.module.me.MeLoginActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import roboguice.inject.ContentView;
import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

/**
 * 功能描述：图集详情
 */
@ContentView(R.layout.activity_album_detail)
public class AlbumDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The first four keys are read back through InjectExtra; the last two are public so that
     * receivers of the favorites-changed broadcast can read its id lists.
     */
    private static final String INTENT_EXTRA_ALBUM_MAIN_NO = "albummainno";
    private static final String INTENT_EXTRA_ALBUM_SUB_NO = "albumsubno";
    private static final String INTENT_EXTRA_ALBUM_MAIN_LIST = "albummainlist";
    private static final String INTENT_EXTRA_SHOW_READ_STATUS_PAGE = "showreadpage";
    public static final String INTENT_EXTRA_FAVORITES_ID_LIST = "favoritesidlist";
    public static final String INTENT_EXTRA_CANCELD_FAVORITES_IDL_LIST = "cancelfavoritesidlist";

    /**
     * Request codes for child activities; onActivityResult tells the share and login results apart
     * by them.
     */
    private static final int REQUEST_CODE_SHARE = 1;
    private static final int REQUEST_CODE_LOGIN_FOR_FAVORITES = 2;

    /**
     * Ids passed into each VolleyRequestTask; refreshUI receives them back to tell which request
     * answered.
     */
    private static final int TASK_ID_FAVORITES = 1;
    private static final int TASK_ID_CANCEL_FAVORITES = 2;

    @InjectView(R.id.album_detail_viewpager) private JazzyViewPager mJazzyViewPager;

    @InjectView(R.id.album_detail_page_layout_favorites) private RelativeLayout mLayoutFavorites;
    @InjectView(R.id.album_detail_page_imageview_favorites) private ImageView mImageViewFavorites;
    @InjectView(R.id.album_detail_page_layout_share) private RelativeLayout mLayoutShare;
    @InjectView(R.id.album_detail_page_imageview_share) private ImageView mImageViewShare;

    private AlbumDetailPageAdapter mPageAdapter;
    /*图集服务器编号列表*/
    private ArrayList<Integer> mAllAlbumSrvNoList = new ArrayList<Integer>();

    /*当前页坐标*/
    private int mCurrentSelectePage;

    /**
     * These extras are optional; when one is absent the field keeps its Java default of 0 or
     * false, so the first album and first picture are used.
     */
    @InjectExtra(value = INTENT_EXTRA_ALBUM_MAIN_NO, optional = true)
    private int mAlbumMainNo;
    @InjectExtra(value = INTENT_EXTRA_ALBUM_SUB_NO, optional = true)
    private int mAlbumSubNo;
    /**
     * This list is required and is never replaced by onNewIntent, which reuses it to switch
     * albums.
     */
    @InjectExtra(INTENT_EXTRA_ALBUM_MAIN_LIST)
    private ArrayList<AlbumMainPageInfo> mAlbumMainPageList;
    @InjectExtra(value = INTENT_EXTRA_SHOW_READ_STATUS_PAGE, optional = true)
    private boolean mShowAlbumReadStatusPage;

    /*当前图集子图*/
    private ArrayList<AlbumSubPageInfo> mPageList = new ArrayList<AlbumSubPageInfo>();

    /**
     * Both maps act as sets of favorite ids, and their values are always empty strings.
     * processFavoritesResult moves an id between them, so an id sits in at most one map.
     */
    private HashMap<String, String> mHashMapFavorites = new HashMap<String, String>();
    private HashMap<String, String> mHashMapCanceledFavorites = new HashMap<String, String>();
    /*收藏请求对应的页*/
    private AlbumSubPageInfo mFavoritesPage;


    /**
     * The start page is an index into the album's pictures, and the album is an index into
     * mainInfoList, not a server id.
     */
    public static void startActivity(Context context, int albumMainSequence, int albumSubSequence,
            ArrayList<AlbumMainPageInfo> mainInfoList, boolean showReadStatusPage) {
        Intent intent = new Intent(context, AlbumDetailActivity.class);
        intent.putExtra(INTENT_EXTRA_ALBUM_MAIN_NO, albumMainSequence);
        intent.putExtra(INTENT_EXTRA_ALBUM_SUB_NO, albumSubSequence);
        intent.putParcelableArrayListExtra(INTENT_EXTRA_ALBUM_MAIN_LIST, mainInfoList);
        intent.putExtra(INTENT_EXTRA_SHOW_READ_STATUS_PAGE, showReadStatusPage);
        context.startActivity(intent);
    }

    /**
     * Puts only the album index. When onNewIntent handles this intent, the sub index falls back to
     * 0, so the pager opens at the first picture of that album.
     */
    public static void startNewIntentActivity(Context context, int albumMainSequence) {
        Intent intent = new Intent(context, AlbumDetailActivity.class);
        intent.putExtra(INTENT_EXTRA_ALBUM_MAIN_NO, albumMainSequence);
        context.startActivity(intent);
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        // The adapter needs mJazzyViewPager and the album index. initData and onNewIntent both use
        // mPageAdapter, so this must run before either of them.
        mPageAdapter = new AlbumDetailPageAdapter(this, mJazzyViewPager, mAlbumMainNo);
        mJazzyViewPager.setAdapter(mPageAdapter);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        mLayoutFavorites.setOnClickListener(this);
        mLayoutShare.setOnClickListener(this);

        mJazzyViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Before initData has filled the list there is no page to read, so the selection
                // is ignored.
                if (mPageList == null || mPageList.size() == 0) return;
                mCurrentSelectePage = position;
                mPageAdapter.onPageIsSelected(mCurrentSelectePage);

                // The buttons are hidden on the last page only when a read-status page was
                // appended. That last page is the placeholder, which has nothing to favorite or
                // share.
                if (mShowAlbumReadStatusPage && position == mPageList.size() - 1) {
                    mLayoutFavorites.setVisibility(View.INVISIBLE);
                    mLayoutShare.setVisibility(View.INVISIBLE);
                } else {
                    mLayoutFavorites.setVisibility(View.VISIBLE);
                    mLayoutShare.setVisibility(View.VISIBLE);
                    // Guards the get below. In this branch the position is a real picture, because
                    // the placeholder case was handled above.
                    if (mCurrentSelectePage < mPageList.size()) {
                        AlbumSubPageInfo info = mPageList.get(mCurrentSelectePage);
                        if (info.isIs_favorite())
                            mImageViewFavorites.setImageResource(R.drawable.icon_favorites_already);
                        else
                            mImageViewFavorites.setImageResource(R.drawable.icon_favorites);
                    }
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
        // The pager opens on this index after the data is loaded, at the end of this method.
        mCurrentSelectePage = mAlbumSubNo;

        mAllAlbumSrvNoList.clear();
        // The server ids of every album in the list, converted to Integer, are handed to the
        // adapter along with the current album.
        for (AlbumMainPageInfo info : mAlbumMainPageList)
            mAllAlbumSrvNoList.add(Integer.valueOf(info.getAlbum_id()));
        mPageAdapter.setAlbumSrvNoListInTopic(mAllAlbumSrvNoList);

        mPageList.clear();
        // An out-of-range album index leaves mPageList empty, so the pager shows nothing and the
        // button handlers find no page.
        if (mAlbumMainPageList != null && mAlbumMainNo < mAlbumMainPageList.size()) {
            AlbumMainPageInfo mainInfo = mAlbumMainPageList.get(mAlbumMainNo);
            mPageAdapter.setAlbumMainName(mainInfo.getAlbum_name());
            mPageAdapter.setAlbumServerId(mainInfo.getAlbum_id());
            if (mainInfo.getMaterials() != null) {
                for (AlbumSubPageInfo subInfo : mainInfo.getMaterials()) {
                    mPageList.add(subInfo);
                }

                // The placeholder is appended only when the album has a materials list. For 5
                // pictures with the flag set, the list holds 6 entries and index 5 is the
                // placeholder.
                if (mShowAlbumReadStatusPage) {
                    AlbumSubPageInfo info = new AlbumSubPageInfo();
                    info.setReadStatusPage(true);
                    mPageList.add(info);
                }
            }
        }

        // Here the adapter list is appended to without a clear, which fits the first load;
        // onNewIntent clears it first.
        mPageAdapter.getDataList().addAll(mPageList);
        mPageAdapter.notifyDataSetChanged();
        // Passing false jumps straight to the page without a scroll animation.
        mJazzyViewPager.setCurrentItem(mCurrentSelectePage, false);
    }

    @Override
    public void refreshUI(int id, MSG msg) {
        // The dialog opened by doFavorites is closed on every reply. On failure the message is
        // shown as a toast, but the result is still passed on; processFavoritesResult returns when
        // the object is null.
        dismissProgressDialog();

        if (!msg.getIsSuccess())
            CustomToast.toastShow(this, msg.getMsg());

        switch (id) {
            case TASK_ID_FAVORITES:
            case TASK_ID_CANCEL_FAVORITES:
                processFavoritesResult((Favorites) msg.getObj());
                break;
            default:
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Missing extras default to 0, meaning the first album and the first picture.
        // mShowAlbumReadStatusPage keeps its value from the first launch.
        mAlbumMainNo = intent.getIntExtra(INTENT_EXTRA_ALBUM_MAIN_NO, 0);
        mAlbumSubNo = intent.getIntExtra(INTENT_EXTRA_ALBUM_SUB_NO, 0);

        // The adapter is told the new album index here, because the one given to its constructor
        // is now out of date.
        mPageAdapter.setAlbumMainSequence(mAlbumMainNo);

        mPageList.clear();
        if (mAlbumMainPageList != null && mAlbumMainNo < mAlbumMainPageList.size()) {
            AlbumMainPageInfo mainInfo = mAlbumMainPageList.get(mAlbumMainNo);
            mPageAdapter.setAlbumMainName(mainInfo.getAlbum_name());
            mPageAdapter.setAlbumServerId(mainInfo.getAlbum_id());
            if (mainInfo.getMaterials() != null) {
                for (AlbumSubPageInfo subInfo : mainInfo.getMaterials()) {
                    mPageList.add(subInfo);
                }

                if (mShowAlbumReadStatusPage) {
                    AlbumSubPageInfo info = new AlbumSubPageInfo();
                    info.setReadStatusPage(true);
                    mPageList.add(info);
                }
            }
        }


        // The previous album's pages are dropped before the new ones are added, so the pager never
        // mixes two albums.
        mPageAdapter.getDataList().clear();
        mPageAdapter.getDataList().addAll(mPageList);
        mPageAdapter.onDataSetChanged();

        // The start page is set after the data is replaced, so setCurrentItem targets an index in
        // the new list.
        mCurrentSelectePage = mAlbumSubNo;
        mJazzyViewPager.setCurrentItem(mCurrentSelectePage, false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Syncs the favorite icon with the current page's state when the screen returns, for
        // example after the login screen.
        if (mCurrentSelectePage < mPageList.size()) {
            AlbumSubPageInfo info = mPageList.get(mCurrentSelectePage);
            if (info.isIs_favorite())
                mImageViewFavorites.setImageResource(R.drawable.icon_favorites_already);
            else
                mImageViewFavorites.setImageResource(R.drawable.icon_favorites);
        }
        mPageAdapter.onPageIsSelected(mCurrentSelectePage);
    }

    @Override
    protected void onPause() {
        // The adapter's sensor-driven scrolling is stopped before the activity pauses.
        mPageAdapter.exitSensorScroll();
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        // The adapter's bitmaps are released before super.onDestroy runs.
        mPageAdapter.reclycleAllBitmaps();
        super.onDestroy();
    }

    @Override
    public void finish() {
        // The extra named albumid carries mAlbumMainNo, which is the list index and not the
        // album's server id.
        Intent intent = new Intent();
        intent.putExtra("albumid", mAlbumMainNo);
        intent.setAction("com.solraren.tibetandroid.action.albumdetailexitwithid");
        sendBroadcast(intent);

        // The second broadcast is sent only when a favorite actually changed. Each id list is
        // attached only when it has entries, so a receiver may find either one missing.
        if (mHashMapFavorites.size() > 0 || mHashMapCanceledFavorites.size() > 0) {
            intent = new Intent("com.solraren.tibetandroid.action.albumfavoriteschanged");

            if (mHashMapFavorites.size() > 0) {
                ArrayList<String> favoritesIdList = new ArrayList<String>();
                for (String id : mHashMapFavorites.keySet()) {
                    favoritesIdList.add(id);
                }
                intent.putStringArrayListExtra(INTENT_EXTRA_FAVORITES_ID_LIST, favoritesIdList);
            }

            if (mHashMapCanceledFavorites.size() > 0) {
                ArrayList<String> cancelFavoritesIdList = new ArrayList<String>();
                for (String id : mHashMapCanceledFavorites.keySet()) {
                    cancelFavoritesIdList.add(id);
                }
                intent.putStringArrayListExtra(INTENT_EXTRA_CANCELD_FAVORITES_IDL_LIST, cancelFavoritesIdList);
            }

            sendBroadcast(intent);
        }

        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Share results: RESULT_OK and RESULT_CANCELED each show a toast, and any other code shows
        // nothing.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_SHARE:
                if (resultCode == RESULT_OK) {
                    CustomToast.toastShow(this, getString(R.string.third_share_success));
                } else if (resultCode == RESULT_CANCELED) {
                    CustomToast.toastShow(this, getString(R.string.third_share_fail));
                }
                break;

            case REQUEST_CODE_LOGIN_FOR_FAVORITES:
                // After a successful login, the favorite toggle the user asked for is repeated on
                // the page that is selected now.
                if (resultCode == RESULT_OK) {
                    if (mPageList != null && mCurrentSelectePage < mPageList.size()) {
                        AlbumSubPageInfo info = mPageList.get(mCurrentSelectePage);
                        doFavorites(info);
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.album_detail_page_layout_share:
                if (mPageList != null && mCurrentSelectePage < mPageList.size()) {
                    AlbumSubPageInfo info = mPageList.get(mCurrentSelectePage);
                    doShare(info);
                }
                break;

            case R.id.album_detail_page_layout_favorites:
                checkDoFavorites();
                break;
        }
    }

    private void checkDoFavorites() {
        // With no user logged in, the toggle waits for the login result instead of running.
        if (HLApplication.getOnlineUserInfo() == null) {
            MeLoginActivity.startActivityForResult(this, REQUEST_CODE_LOGIN_FOR_FAVORITES);
        } else {
            if (mPageList != null && mCurrentSelectePage < mPageList.size()) {
                AlbumSubPageInfo info = mPageList.get(mCurrentSelectePage);
                doFavorites(info);
            }
        }
    }

    private void doShare(AlbumSubPageInfo info) {
        if (info != null) {
            String imgPath = null;
            // The cached local file is passed when it exists; otherwise imgPath stays null and
            // only the image URL is given to the share screen.
            File imgFile = ImageLoader.getLocalImageFile(info.getBig_image(), HLConstants.CACHE_IMG);
            if (imgFile.exists()) {
                imgPath = imgFile.getAbsolutePath();
            }

            ShareActivity.startActivityForResult(this, REQUEST_CODE_SHARE, info.getName(), info.getDescription(),
                    info.getShare_link(), info.getBig_image(), imgPath, true);
        }
    }

    private void doFavorites(AlbumSubPageInfo info) {
        if (info == null || HLApplication.getOnlineUserInfo() == null)
            return;

        // The page is remembered so the reply updates the object that was toggled, even if the
        // user swipes away before it arrives.
        mFavoritesPage = info;
        // parms is shared request state from the base activity; it is cleared so entries from an
        // earlier request are not sent again.
        parms.clear();
        parms.put("favorite_id", info.getFavorite_id());
        parms.put("token", HLApplication.getOnlineUserInfo().getToken());
        // The endpoint follows the page's current state: a page that is already a favorite gets
        // the cancel call, and any other page gets the add call.
        if (info.isIs_favorite()) {
            execuVolleyTask(new VolleyRequestTask<>(TASK_ID_CANCEL_FAVORITES, "tibet/v1/favorites/cancel", Request.Method.POST, parms,
                    Favorites.class));
        } else {
            execuVolleyTask(new VolleyRequestTask<>(TASK_ID_FAVORITES, "tibet/v1/favorites", Request.Method.POST, parms,
                    Favorites.class));
        }
        showProgressDialog("", true);
    }

    /**
     * The result is applied to the page that was toggled; the icon changes only while that page
     * is still the selected one.
     */
    private void processFavoritesResult(Favorites favorites) {
        if (favorites == null)
            return;

        // Compares by identity with the toggled page, so a reply that arrives after a swipe leaves
        // the icon of the new page alone.
        if (mCurrentSelectePage < mPageList.size() && mPageList.get(mCurrentSelectePage) == mFavoritesPage)
            mImageViewFavorites.setImageResource(favorites.isIs_favorite() ? R.drawable.icon_favorites_already :
                    R.drawable.icon_favorites);

        // The page's stored state is updated even when it is no longer shown, so returning to it
        // shows the right icon.
        if (mFavoritesPage != null) {
            mFavoritesPage.setIs_favorite(favorites.isIs_favorite());
        }

        // The id moves to the map that matches the new state. For example, favoriting id 7 and
        // then canceling it leaves 7 only in the canceled map, so finish reports it as canceled.
        if (favorites.isIs_favorite()) {
            if (mHashMapCanceledFavorites.containsKey(favorites.getFavorite_id()))
                mHashMapCanceledFavorites.remove(favorites.getFavorite_id());

            if (!mHashMapFavorites.containsKey(favorites.getFavorite_id()))
                mHashMapFavorites.put(favorites.getFavorite_id(), "");
        } else {
            if (mHashMapFavorites.containsKey(favorites.getFavorite_id()))
                mHashMapFavorites.remove(favorites.getFavorite_id());

            if (!mHashMapCanceledFavorites.containsKey(favorites.getFavorite_id()))
                mHashMapCanceledFavorites.put(favorites.getFavorite_id(), "");
        }
    }
}
