/*
 * Shows a landing screen built from one request to the album listing: the first topic fills a
 * header with its name, its first album's name and its cover image, the second feeds the humanity
 * pager and the third the culture pager. refreshUI receives the result and processImpressionData
 * distributes the topics by their position in the list. Tapping the cover opens
 * ImpressionPageActivity for the first topic once its id is known. Preference flags that
 * AlbumMainActivity sets when favorites change are checked after loading and on every resume; for
 * the second and third topics they make AlbumMainActivity.clearLoadTopicHtttpCache drop the cached
 * topic response, and are then reset.
 */
package com.solraren.tibetandroid.module.impression;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.solraren.library.frame.pojo.MSG;
import com.solraren.library.frame.util.ImageUtil;
import com.solraren.library.frame.view.JazzyViewPager;
import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.pojo.ImpressionInfo;
import com.solraren.tibetandroid.frame.pojo.ImpressionItemInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solraren.tibetandroid.frame.util.PreferenceUtil;
import com.solraren.tibetandroid.frame.view.CustomToast;
import com.solraren.tibetandroid.frame.volley.task.VolleyRequestTask;
import com.solraren.tibetandroid.module.base.BaseActivity;
import com.solraren.tibetandroid.module.impression.adapter.ImpressionItemViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_impression)
public class ImpressionActivity extends BaseActivity implements View.OnClickListener {

    private final int TASK_ID_LOAD_IMPRESSION = 1;

    @InjectView(R.id.contentlayout)
    private LinearLayout mContentLayout;

    @InjectView(R.id.titleTxtView)
    private TextView mTextViewTitle;

    @InjectView(R.id.impression_textview_impression_topic)
    private TextView mTextViewImpressionTopic;

    @InjectView(R.id.impression_textview_impression_topic_sub)
    private TextView mTextViewImressionSubTopic;

    @InjectView(R.id.impression_imageview_impression)
    private ImageView mImageViewImpression;
    /**
     * Remains -1 until the first topic is loaded, and onClick ignores taps on the cover while it
     * is -1.
     */
    private int mImpressionTopicId = -1;

    @InjectView(R.id.impression_view_pager_humanity)
    private JazzyViewPager mJazzyPagerHumanity;

    @InjectView(R.id.impression_view_pager_culture)
    private JazzyViewPager mJazzyPagerCulture;

    private ImpressionItemViewPagerAdapter mHumanityAdapter;
    private ImpressionItemViewPagerAdapter mCultureAdapter;
    private List<ImpressionInfo> mImpresionInfoList;

    public static void startActivity(Context context) {

        Intent intent = new Intent(context, ImpressionActivity.class);
        context.startActivity(intent);

    }

    @Override
    public void initUI(Bundle savedInstanceState) {

        // Invisible keeps the title's space in the layout while hiding its text.
        mTextViewTitle.setVisibility(View.INVISIBLE);

        // Both pagers share one adapter class; the type constant selects how the adapter treats
        // humanity or culture items.
        mHumanityAdapter = new ImpressionItemViewPagerAdapter(this, mJazzyPagerHumanity, ImpressionItemViewPagerAdapter.IMPRESSION_ITEM_TYPE_HUMANITY);
        mJazzyPagerHumanity.setAdapter(mHumanityAdapter);

        mCultureAdapter = new ImpressionItemViewPagerAdapter(this, mJazzyPagerCulture, ImpressionItemViewPagerAdapter.IMPRESSION_ITEM_TYPE_CULTURE);
        mJazzyPagerCulture.setAdapter(mCultureAdapter);

    }

    @Override
    public void initListener(Bundle savedInstanceState) {

        mImageViewImpression.setOnClickListener(this);

    }

    @Override
    public void initData(Bundle savedInstanceState) {

        loadImpressionSimpleData();

    }

    @Override
    public void refreshUI(int id, MSG msg) {

        // The progress dialog shown by loadImpressionSimpleData is dismissed whatever the outcome.
        dismissProgressDialog();

        switch (id) {

            case TASK_ID_LOAD_IMPRESSION: {

                // A null Boolean counts as no network error; checking null first avoids an
                // unboxing exception.
                if (msg.getIsNetworkError() != null && msg.getIsNetworkError()) {
                    showWifiDisConnView(mContentLayout);
                } else {

                    if (msg.getIsSuccess()) {
                        // The cast matches the List type token given to the request.
                        processImpressionData((List<ImpressionInfo>) msg.getObj());
                    } else {
                        CustomToast.toastShow(ImpressionActivity.this, msg.getMsg());
                    }

                }

                break;
            }

        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.impression_imageview_impression: {

                // Guards taps made before the data has arrived.
                if (mImpressionTopicId != -1) {
                    ImpressionPageActivity.startActivity(this, mImpressionTopicId);
                }

                break;
            }

            default: {
                break;
            }

        }

    }

    @Override
    protected void onResume() {

        super.onResume();

        // Drop cached topic pages whose favorites changed elsewhere
        if(mImpresionInfoList != null && mImpresionInfoList.size() > 1){

            // The list is null until the first successful load, so the first resume skips this
            // block; each flag is checked only if its topic exists at index 1 or 2.
            if(mImpresionInfoList.size() > 1){

                ImpressionInfo info1 = mImpresionInfoList.get(1);

                if(PreferenceUtil.getTopicTwoFavoritesChangedStatus(this)){

                    // The flag was set while AlbumMainActivity showed this topic's albums, so the
                    // cached topic response is dropped.
                    AlbumMainActivity.clearLoadTopicHtttpCache(info1.getTopic_id());
                    // Resetting the flag makes each change clear the cache once.
                    PreferenceUtil.setTopicTwoFavoritesChangedStatus(ImpressionActivity.this, false);

                }

            }

            if(mImpresionInfoList.size() > 2){

                ImpressionInfo info2 = mImpresionInfoList.get(2);

                if(PreferenceUtil.getTopicThreeFavoritesChangedStatus(this)){

                    AlbumMainActivity.clearLoadTopicHtttpCache(info2.getTopic_id());
                    PreferenceUtil.setTopicThreeFavoritesChangedStatus(ImpressionActivity.this, false);

                }

            }

        }

    }

    @Override
    protected void onDestroy() {

        // The cover bitmap was loaded into this view by ImageLoader in processImpressionData.
        ImageUtil.recycleImageViewBitmap(mImageViewImpression);
        super.onDestroy();
    }

    private void loadImpressionSimpleData() {

        // The shared parms map is cleared so no earlier parameters are sent; unlike the topic and
        // album requests, no token is added.
        parms.clear();

        VolleyRequestTask<ImpressionInfo> volleyRequestTask = new VolleyRequestTask<ImpressionInfo>(TASK_ID_LOAD_IMPRESSION, "tibet/v1/albums",
                Request.Method.GET, parms, new TypeToken<List<ImpressionInfo>>() {
                }.getType());

        execuVolleyTask(volleyRequestTask);
        showProgressDialog("", true);
    }

    @Override
    protected void reloadRequest() {

        // Hides the disconnected view and repeats the listing request.
        hidenWifiDissConnVIew();
        loadImpressionSimpleData();
    }

    /**
     * Cleared and refilled on each load, then appended into the matching adapter's list.
     */
    private List<ImpressionItemInfo> mHuanityInfoList = new ArrayList<ImpressionItemInfo>();
    private List<ImpressionItemInfo> mCultureInfoList = new ArrayList<ImpressionItemInfo>();

    private void processImpressionData(List<ImpressionInfo> data) {

        // The whole list is kept so onResume can reach the second and third topics by index later.
        mImpresionInfoList = data;

        if (mImpresionInfoList != null) {

            if (mImpresionInfoList.size() > 0) {

                // Index 0 feeds the header only; its albums beyond the first are not shown on this
                // screen.
                ImpressionInfo info = mImpresionInfoList.get(0);
                ImpressionItemInfo[] impressionItemInfos;

                if (info != null) {
                    mTextViewImpressionTopic.setText(info.getTopic_name());
                    mImpressionTopicId = info.getTopic_id();
                }

                impressionItemInfos = info.getAlbums();

                if (impressionItemInfos != null && impressionItemInfos.length > 0) {

                    ImpressionItemInfo firstItemInfo = impressionItemInfos[0];

                    if (firstItemInfo != null) {
                        mTextViewImressionSubTopic.setText(firstItemInfo.getName());
                    }

                    // RGB_565 stores two bytes per pixel instead of four, halving the cover
                    // bitmap's memory at the cost of no alpha channel.
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .cacheOnDisk(true)
                            .considerExifParams(true)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .build();

                    ImageLoader.getInstance().displayImage(firstItemInfo.getCover_image(), mImageViewImpression, options);

                }

            }

            // Index 1 is the humanity topic; its albums, name and id go to the humanity adapter.
            if (mImpresionInfoList.size() > 1) {

                mHuanityInfoList.clear();
                ImpressionInfo info = mImpresionInfoList.get(1);

                if (info != null && info.getAlbums() != null) {

                    for (ImpressionItemInfo impressionItemInfo : info.getAlbums()) {
                        mHuanityInfoList.add(impressionItemInfo);
                    }

                }

                mHumanityAdapter.setTopic(info.getTopic_name());
                mHumanityAdapter.setTopicId(info.getTopic_id());
                // Appended rather than replaced, followed by a rebuild of the pager.
                mHumanityAdapter.getDataList().addAll(mHuanityInfoList);
                mHumanityAdapter.notifyDataSetChanged();

                // The flag is checked here too, since a change may have been recorded before this
                // screen's data arrived.
                if(PreferenceUtil.getTopicTwoFavoritesChangedStatus(this)){

                    AlbumMainActivity.clearLoadTopicHtttpCache(info.getTopic_id());
                    PreferenceUtil.setTopicTwoFavoritesChangedStatus(ImpressionActivity.this, false);

                }

            }

            // Index 2 is the culture topic and uses the topic-three flag, mirroring the humanity
            // block.
            if (mImpresionInfoList.size() > 2) {

                mCultureInfoList.clear();
                ImpressionInfo info = mImpresionInfoList.get(2);

                if (info != null && info.getAlbums() != null) {

                    for (ImpressionItemInfo impressionItemInfo : info.getAlbums()) {
                        mCultureInfoList.add(impressionItemInfo);
                    }

                }

                mCultureAdapter.setTopic(info.getTopic_name());
                mCultureAdapter.setTopicId(info.getTopic_id());
                mCultureAdapter.getDataList().addAll(mCultureInfoList);
                mCultureAdapter.notifyDataSetChanged();

                if(PreferenceUtil.getTopicThreeFavoritesChangedStatus(this)){

                    AlbumMainActivity.clearLoadTopicHtttpCache(info.getTopic_id());
                    PreferenceUtil.setTopicThreeFavoritesChangedStatus(ImpressionActivity.this, false);

                }

            }

        }

    }

}
