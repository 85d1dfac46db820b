/*
 * Shows either a first-run guide or a short splash before opening MainActivity. The choice depends
 * on a preference flag whose key includes the app version name. In guide mode, initUI sets up the
 * pager, the dot marks and a stack of background images in guideFrameLay, one per entry of
 * guide_leading_bgs, where child i belongs to page i. The scroll listener loads those backgrounds
 * lazily and cross-fades the two next to the current scroll position. The listener is registered
 * only when HLConstants.isFirstStart is true, so initListener relies on the value that initUI has
 * already read into that flag.
 */
package com.solraren.tibetandroid.module.main;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solraren.library.frame.util.NetWorkUtil;
import com.solraren.library.frame.view.DotMarksView;
import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.util.HLConstants;
import com.solraren.tibetandroid.module.base.BaseActivity;
import com.solraren.tibetandroid.module.main.adapter.GuidePagerAdapter;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * 启动时的欢迎界面或引导页
 */
@ContentView(R.layout.activity_guide)
public class GuideActivity extends BaseActivity {

    /**
     * 引导背景的这TAG用来表示背景是否已设置
     */
    private static final String TAG_BACKGROUND_SET = "0";

    /**
     * 首次滚动回调时跳过处理
     */
    private boolean isInit = true;

    @InjectView(R.id.startImgView)
    private ImageView startImgView;
    @InjectView(R.id.guideDotMarksView)
    private DotMarksView guideDotMarksView;
    @InjectView(R.id.guideRelay)
    private RelativeLayout guideRelay;
    @InjectView(R.id.guideViewPger)
    private ViewPager guideViewPger;
    @InjectView(R.id.guideFrameLay)
    private FrameLayout guideFrameLay;

    @Override
    protected void onDestroy() {
        // The flag is written back only after a run that actually showed the guide. Because the
        // key carries the version name, a new version name has no stored entry, so the guide shows
        // again.
        if (HLConstants.isFirstStart) {
            HLConstants.isFirstStart = false;
            preferences.edit().putBoolean(String.format("is_first_start_%s", NetWorkUtil.getAppVersionName(this)), false).commit();
        }
        super.onDestroy();
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        /* 当前想法每个版本更新的都要弹出引导页*/
        HLConstants.isFirstStart = preferences.getBoolean(String.format("is_first_start_%s", NetWorkUtil.getAppVersionName(this)), HLConstants.isFirstStart);
        // The preference lookup defaults to the current static value, so with no stored key the
        // outcome is whatever HLConstants.isFirstStart already holds.
        if (HLConstants.isFirstStart) {
            // 首次使用
            this.startImgView.setVisibility(View.GONE);
            // The adapter adds one blank page after the icon pages, so its count is the number of
            // icons plus one.
            GuidePagerAdapter adapter = new GuidePagerAdapter(this);
            this.guideViewPger.setAdapter(adapter);

            // 设置点标记
            this.guideDotMarksView.setMarkSize(adapter.getCount() - 1);
            // 最后一页没点标记
            this.guideDotMarksView.setGuideDefault(R.drawable.guide_default);
            this.guideDotMarksView.setGuideFocus(R.drawable.guide_focus);

            // 引导页背景透视效果
            TypedArray typedArray = this.getResources().obtainTypedArray(R.array.guide_leading_bgs);
            // Only the first background gets its drawable and a tag now; the rest stay hidden and
            // untagged so that changeBg loads each one the first time a scroll reaches it.
            for (int i = 0; i < typedArray.length(); i++) {
                ImageView imgView = new ImageView(this);
                imgView.setScaleType(ImageView.ScaleType.FIT_XY);
                if (i == 0) {
                    imgView.setImageDrawable(typedArray.getDrawable(i));
                    imgView.setTag(TAG_BACKGROUND_SET);
                }
                if (i != 0) {
                    imgView.setVisibility(View.INVISIBLE);
                }
                this.guideFrameLay.addView(imgView);
            }
            // The drawables have already been taken out of the array, so it can be released here.
            typedArray.recycle();
        } else {
            // 非首次使用
            this.startImgView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 1500 ms after initUI on the splash path and goes straight to the main
                    // screen.
                    startMainActivity();
                }
            }, 1500);
        }
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        if (HLConstants.isFirstStart) {
            this.guideViewPger.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // There is one dot fewer than there are pages. For example, 4 icons give 5
                    // pages and 4 dots: positions 0 to 3 move the dot, and position 4, the blank
                    // page, opens MainActivity.
                    if (position < guideDotMarksView.getChildCount()) {
                        guideDotMarksView.setSelect(position);
                    }
                    if (position == guideDotMarksView.getChildCount()) {
                        startMainActivity();
                    }
                }

                @Override
                public void onPageScrolled(int position, float effectOffset, int effectOffsetPixels) {
                    // The first onPageScrolled callback only clears isInit and does no fading.
                    if (isInit) {
                        isInit = false;
                    } else {
                        GuidePagerAdapter adapter = (GuidePagerAdapter) guideViewPger.getAdapter();
                        // Nothing is done at offset 0, when a page has settled, or while the blank
                        // last page is current.
                        if (effectOffset != 0f && guideViewPger.getCurrentItem() != adapter.getCount() - 1) {
                            // Near-zero offsets snap to 0, which keeps the left background fully
                            // opaque.
                            if (isSmall(effectOffset)) // 修正百分比
                                effectOffset = 0;

                            // Child indexes match page indexes. Past the end of the background
                            // list getChildAt returns null, and both changeBg and animateFade
                            // check for that.
                            View left = guideFrameLay.getChildAt(position);
                            View right = guideFrameLay.getChildAt(position + 1);

                            // An untagged view counts as not yet loaded. After one load it is
                            // tagged, so each background is decoded only once.
                            changeBg(left, position);
                            changeBg(right, position + 1);

                            // Only the two backgrounds taking part in the current swipe stay
                            // visible, so hidden layers underneath cannot show through while the
                            // alphas are partial.
                            for (int i = 0; i < guideFrameLay.getChildCount(); i++) {
                                View childView = guideFrameLay.getChildAt(i);
                                if (i == position || i == position + 1) {
                                    childView.setVisibility(View.VISIBLE);
                                } else {
                                    childView.setVisibility(View.INVISIBLE);
                                }
                            }

                            // For example, an offset of 0.3 gives the left view alpha 0.7 and the
                            // right view alpha 0.3.
                            animateFade(left, right, effectOffset);
                        }
                    }

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    /**
     * 引导页之间的背景切换,位置对应
     */
    private void changeBg(View tempBg, int switchIndex) {
        // The tag is the marker for a loaded background; index 0 is pre-tagged in initUI.
        if (tempBg != null && tempBg.getTag() == null) {
            tempBg.setTag(String.valueOf(switchIndex));
            TypedArray typedArray = this.getResources().obtainTypedArray(R.array.guide_leading_bgs);
            ((ImageView) tempBg).setImageDrawable(typedArray.getDrawable(switchIndex));
            typedArray.recycle();
        }
    }

    /**
     * 判断偏移量是否比较小
     */
    private boolean isSmall(float effectOffset) {
        // The threshold treats float noise around zero as no offset.
        return Math.abs(effectOffset) < 0.0001;
    }

    /**
     * 百分比渐变效果
     */
    private void animateFade(View left, View right, float effectOffset) {
        if (left != null) {
            left.setAlpha(1 - effectOffset);
        }
        if (right != null) {
            right.setAlpha(effectOffset);
        }
    }

    private void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // finish takes the guide out of the back stack, and the override applies the fade
        // animations to this switch.
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The && is evaluated before the ||, so a back-key press is consumed (true) and does
        // nothing here. Every other event goes to super.
        return event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.dispatchKeyEvent(event);
    }
}
