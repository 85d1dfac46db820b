/*
 * Backs a ViewPager with a list of page data, counting pages by its size. Each page's view is also
 * its key object, so a subclass's instantiateItem must add the view to the container and return
 * that same view. destroyItem only takes the view off the container; filling and clearing viewMap
 * is left to the subclass.
 */
package com.solraren.tibetandroid.module.base.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solraren.tibetandroid.frame.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pager adapter backed by dataList; subclasses build the pages in instantiateItem and may cache
 * them in viewMap by position.
 *
 * @param <T> page data type
 */
public abstract class CustomPagerAdapter<T> extends PagerAdapter {

	protected Context context;
	protected LayoutInflater inflater;
	protected List<T> dataList = new ArrayList<T>();

	/**
	 * Page views by position; kept and cleared by the subclasses.
	 */
	protected Map<Integer, View> viewMap = new HashMap<Integer, View>();
	protected ImageLoader imageLoader;

	public CustomPagerAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.imageLoader = ImageLoader.getInstance(context);
	}

	/**
	 * The live list (an ArrayList); call notifyDataSetChanged() after changing it.
	 */
	public List<T> getDataList() {
		return dataList;
	}

	@Override
	public int getCount() {
		// ViewPager compares this with the count it last saw and throws when the list changed
		// without notifyDataSetChanged.
		return dataList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Matches only when instantiateItem returned the page view itself; any other key leaves
		// pages unmatched.
		return view == object;
	}

	/**
	 * Removes the page view from the container; viewMap is left as it is.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The cast relies on the same rule: the object is the view that instantiateItem returned.
		container.removeView((View) object);
	}
}
