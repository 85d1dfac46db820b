/*
 * Backs a list of past search entries whose final row is a clear action instead of an entry. add
 * and addAll first put a blank SearchHistroy into an empty list and then insert real entries
 * before it. That lets getView treat the row at getCount() - 1 as the clear row and every earlier
 * row as text.
 */
package com.solraren.tibetandroid.module.scenic.adapter;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.pojo.SearchHistroy;
import com.solraren.tibetandroid.module.base.adapter.CustomBaseAdapter;

import java.util.List;

public class HistroyListAdapter extends CustomBaseAdapter<SearchHistroy> {

    public HistroyListAdapter(Fragment fragment) {
        super(fragment);
    }

    public void add(int location, SearchHistroy object) {
        // The blank entry must go in before the insert: for an empty list, add(0, x) yields [x,
        // placeholder].
        addNullHistroy();
        dataList.add(location, object);
    }

    public void addAll(List<SearchHistroy> collection) {
        addNullHistroy();
        // Inserting at index 0 keeps the placeholder last: an empty list becomes [placeholder],
        // and addAll([a, b]) then gives [a, b, placeholder].
        dataList.addAll(0, collection);
    }

    // The last entry is a placeholder that shows the "clear" row
    private void addNullHistroy() {
        if (dataList.size() == 0) {
            dataList.add(new SearchHistroy());
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.histroy_item, null);
            viewHolder.histroyContentTxtView = (TextView) convertView.findViewById(R.id.histroyContentTxtView);
            viewHolder.clearTxtView = (TextView) convertView.findViewById(R.id.clearTxtView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        SearchHistroy histroy = dataList.get(position);
        // Both branches set both visibilities because a recycled row may last have shown the other
        // kind; the placeholder's content is never read.
        if (position == getCount() - 1) {
            viewHolder.histroyContentTxtView.setVisibility(View.GONE);
            viewHolder.clearTxtView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.histroyContentTxtView.setText(histroy.getContent());
            viewHolder.histroyContentTxtView.setVisibility(View.VISIBLE);
            viewHolder.clearTxtView.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        public TextView histroyContentTxtView;
        public TextView clearTxtView;
    }
}
