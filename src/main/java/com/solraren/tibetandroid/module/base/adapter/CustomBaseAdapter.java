/*
 * Holds a list adapter's items in one mutable ArrayList and answers BaseAdapter's count, item and
 * id queries from it, with each row's position as its id. Subclasses write only getView, using the
 * inflater and image loader made from the activity at construction.
 */
package com.solraren.tibetandroid.module.base.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.solraren.tibetandroid.frame.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter backed by dataList; subclasses only build the row views.
 *
 * @param <T> item type
 */
public abstract class CustomBaseAdapter<T> extends BaseAdapter {

	protected Activity context;
	protected LayoutInflater inflater;
	/**
	 * Created once here; getDataList returns this same list, not a copy.
	 */
	protected List<T> dataList = new ArrayList<T>();
	protected ImageLoader imageLoader;

	public CustomBaseAdapter(Activity context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.imageLoader = ImageLoader.getInstance(context);
	}

	/**
	 * Uses the fragment's activity, so the fragment must be attached.
	 */
	public CustomBaseAdapter(Fragment fragment) {
		// getActivity() is null before attach, and LayoutInflater.from in the other constructor
		// then throws.
		this(fragment.getActivity());
	}

	/**
	 * The live list; call notifyDataSetChanged() after changing it.
	 */
	public List<T> getDataList() {
		return dataList;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public T getItem(int position) {
		// An out-of-range position throws from List.get.
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so ids shift when items are inserted or removed; hasStableIds
		// keeps BaseAdapter's false.
		return position;
	}
}
