/*
 * Maps ListView's flat positions onto section and item indexes for subclasses, which supply the
 * counts and views for each section. Every flat call walks the sections from the start through
 * getSectionForPosition and getPositionInSectionForPosition, so a lookup takes time in proportion
 * to the number of sections.
 */
package com.solraren.tibetandroid.frame.view.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * An adapter of sections, each a header row followed by its items, laid out flat: section 0's
 * header is position 0, its items follow, then section 1's header, and so on. Headers and items
 * have separate view types, so a recycled view always comes back to the kind that made it.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {

	private static final int TYPE_HEADER = 0;
	private static final int TYPE_ITEM = 1;

	public abstract Object getItem(int section, int position);

	public abstract long getItemId(int section, int position);

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	@Override
	public int getCount() {
		int count = 0;
		for (int section = 0; section < getSectionCount(); section++) {
			// Each section takes one header row plus its items: sections of 2 and 3 items give 3 +
			// 4 = 7 rows.
			count += 1 + getCountForSection(section);
		}
		return count;
	}

	/**
	 * A header row gives null.
	 */
	@Override
	public Object getItem(int position) {
		int section = getSectionForPosition(position);
		int inSection = getPositionInSectionForPosition(position);
		return inSection < 0 ? null : getItem(section, inSection);
	}

	@Override
	public long getItemId(int position) {
		int section = getSectionForPosition(position);
		int inSection = getPositionInSectionForPosition(position);
		// Header rows get id -1.
		return inSection < 0 ? -1 : getItemId(section, inSection);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int section = getSectionForPosition(position);
		int inSection = getPositionInSectionForPosition(position);
		if (inSection < 0) {
			return getSectionHeaderView(section, convertView, parent);
		}
		return getItemView(section, inSection, convertView, parent);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return isSectionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
	}

	public boolean isSectionHeader(int position) {
		return getPositionInSectionForPosition(position) < 0;
	}

	/**
	 * The section a flat position falls in; past the end, the last section.
	 */
	public int getSectionForPosition(int position) {
		// With sections of 2 and 3 items, position 3 is past section 0's end of 3, so it falls in
		// section 1.
		int start = 0;
		int sectionCount = getSectionCount();
		for (int section = 0; section < sectionCount; section++) {
			int end = start + 1 + getCountForSection(section);
			if (position < end) {
				return section;
			}
			start = end;
		}
		// With no sections this gives -1.
		return sectionCount - 1;
	}

	/**
	 * The index of a flat position within its section's items, or -1 for the header row.
	 */
	public int getPositionInSectionForPosition(int position) {
		int start = 0;
		for (int section = 0; section < getSectionCount(); section++) {
			int end = start + 1 + getCountForSection(section);
			if (position < end) {
				// Subtracting the header row: position 3 gives -1, the header of section 1, and
				// position 5 gives 1, its second item.
				return position - start - 1;
			}
			start = end;
		}
		// Past the last row, or with no sections, the result is -1, so isSectionHeader is also
		// true there.
		return -1;
	}
}
