/*
 * Wraps another ListAdapter so that each row the list shows is a MenuRow holding the wrapped
 * adapter's view and a menu. Only getView has its own logic. Counts, ids, view types, enabled
 * state and observers pass straight to the wrapped adapter, so the list sees its data unchanged.
 */
package com.solraren.tibetandroid.frame.view.swipemenulistview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

/**
 * Wraps a list's adapter: each row is the wrapped adapter's view with a swipe menu beside it.
 * Everything else, observers included, goes to the wrapped adapter.
 */
public class SwipeMenuAdapter implements WrapperListAdapter {

	private final ListAdapter mAdapter;
	private final SwipeMenuListView mListView;

	public SwipeMenuAdapter(SwipeMenuListView listView, ListAdapter adapter) {
		mListView = listView;
		mAdapter = adapter;
	}

	@Override
	public ListAdapter getWrappedAdapter() {
		return mAdapter;
	}

	/**
	 * A recycled row comes back closed; its menu is built by the list's creator when the row is
	 * first made.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SwipeMenuListView.MenuRow row;
		// A recycled MenuRow keeps its menu and buttons; only its content is rebound, by handing
		// the old content to the wrapped adapter as convertView.
		if (convertView instanceof SwipeMenuListView.MenuRow) {
			row = (SwipeMenuListView.MenuRow) convertView;
			// Closed without animation so that a row left open at an earlier position does not
			// show its menu at the new one.
			row.close(false);
			View content = mAdapter.getView(position, row.getContentView(), parent);
			row.setContentView(content);
		} else {
			View content = mAdapter.getView(position, null, parent);
			// With no creator set the menu stays empty, so the row cannot be swiped.
			SwipeMenu menu = new SwipeMenu(parent.getContext());
			if (mListView.getMenuCreator() != null) {
				mListView.getMenuCreator().create(menu);
			}
			row = new SwipeMenuListView.MenuRow(mListView, content, menu);
		}
		// Set on both paths, since a recycled row still holds its old position, which menu clicks
		// report.
		row.setPosition(position);
		return row;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mAdapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mAdapter.unregisterDataSetObserver(observer);
	}

	@Override
	public int getCount() {
		return mAdapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return mAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return mAdapter.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return mAdapter.hasStableIds();
	}

	@Override
	public int getItemViewType(int position) {
		return mAdapter.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return mAdapter.getViewTypeCount();
	}

	@Override
	public boolean isEmpty() {
		return mAdapter.isEmpty();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return mAdapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return mAdapter.isEnabled(position);
	}
}
