/*
 * Supplies the guide pager pages: one ImageView per drawable in guide_leading_icons, plus a blank
 * final page. The views are created once per position and cached in viewMap; later calls re-add
 * the cached view. Tapping the blank last page opens MainActivity and finishes the hosting
 * activity.
 */
package com.solraren.tibetandroid.module.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.module.base.adapter.CustomPagerAdapter;
import com.solraren.tibetandroid.module.main.MainActivity;

/**
 * 引导页适配器:
 * 最后一页为空白页，点击后进入主界面
 */
public class GuidePagerAdapter extends CustomPagerAdapter<Drawable> {

    /**
     * The context has to be an Activity, because the last page's click handler casts it.
     */
    public GuidePagerAdapter(Context context) {
        super(context);

        TypedArray ids = context.getResources().obtainTypedArray(R.array.guide_leading_icons);

        for (int i = 0; i < ids.length(); i++) {
            dataList.add(ids.getDrawable(i));
        }

        // 最后一页加好继续
        dataList.add(null);
        // The null added just before this is the blank last page; instantiateItem leaves its image
        // unset.
        ids.recycle();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // The cache is keyed by position, so swiping back to a page reuses its view rather than
        // building a new one.
        View view = viewMap.get(position);
        if (viewMap.get(position) == null) {
            view = new ImageView(context);

            final ImageView imgView = (ImageView) view;

            // 最后一页添加点击事件，进入主界面
            if (position == getCount() - 1) {
                // This does the same work as GuideActivity.startMainActivity, for a tap instead of
                // a swipe.
                imgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Activity act = (Activity) context;
                        Intent intent = new Intent(act, MainActivity.class);
                        act.startActivity(intent);
                        act.finish();
                        act.overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
                    }
                });
            }

            Drawable drawable = dataList.get(position);

            if (drawable != null) {
                imgView.setImageDrawable(drawable);
            }

            viewMap.put(position, view);
        }
        // The cached or new view is added to the container on every call.
        container.addView(view);
        return view;
    }

}
