/*
 * Shows a cancelable sheet anchored to the bottom of the screen, with share targets in a grid, and
 * reports which one was tapped. The constructor loads parallel icon and name arrays from resources
 * and hands them to the inner adapter. It then sends the grid's item clicks through
 * positionToShareType to the caller's listener before dismissing. The adapter builds each cell by
 * position from those arrays, so a cell's position alone decides the share type that is reported.
 */
package com.solraren.tibetandroid.frame.thirdshare;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.solraren.tibetandroid.R;

public class ThirdShareChooseDialog extends Dialog {
    /**
     * Receives one of the SHARE_TYPE_* values. It is called only when a grid item is tapped, never
     * when the dialog is cancelled or dismissed another way.
     */
    public interface ThirdShareDialogListener{
        public void onClick(int type);
    }

    public static final int SHARE_TYPE_QQ = 0;
    public static final int SHARE_TYPE_SINA_WEIBO = 1;
    public static final int SHARE_TYPE_WECHAT = 2;
    public static final int SHARE_TYPE_WECHAT_FRIENDS = 3;

    /**
     * Maps a grid position to a share type by grid order. Positions 0 to 3 yield the constant of
     * the same value, so position 2 gives SHARE_TYPE_WECHAT, and any other position falls back to
     * SHARE_TYPE_QQ. The order of entries in the icon and name resource arrays must follow this
     * order.
     */
    private int positionToShareType(int position) {
        int type = SHARE_TYPE_QQ;

        switch (position) {
            case 0:
                type = SHARE_TYPE_QQ;
                break;
            case 1:
                type = SHARE_TYPE_SINA_WEIBO;
                break;
            case 2:
                type = SHARE_TYPE_WECHAT;
                break;
            case 3:
                type = SHARE_TYPE_WECHAT_FRIENDS;
                break;
            default:
                type = SHARE_TYPE_QQ;
                break;
        }

        return type;
    }

    public ThirdShareChooseDialog(Context context, final ThirdShareDialogListener listener) {
        super(context, R.style.FullScreenDialogStyle);

        // Back press and touches outside both close the dialog without calling the listener.
        setCancelable(true);
        setCanceledOnTouchOutside(true);        //Allow touch outside of the Dialog to dismiss

        Window win = getWindow();
        // setContentView must run before the findViewById calls below, because they search this
        // layout.
        win.setGravity(Gravity.BOTTOM);
        win.setWindowAnimations(R.style.bottomDialogStyle);
        win.setContentView(R.layout.dialog_3rd_share_choose);

        // 取消按钮
        View cancelView = win.findViewById(R.id.third_share_imageview_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });

        // GridView
        GridView gridview = (GridView) win.findViewById(R.id.third_share_gridview);

        Drawable []iconArray = null;
        TypedArray ta = context.getResources().obtainTypedArray(R.array.third_share_icons);
        // Each icon is copied by index into a new array. The TypedArray is recycled after the
        // copy, so it must not be read after this block.
        if (ta != null){
            iconArray = new Drawable[ta.length()];
            for (int index = 0; index < ta.length(); index ++){
                iconArray[index] = ta.getDrawable(index);
            }
            ta.recycle();
        }

        String [] nameArray = null;
        TypedArray tn = context.getResources().obtainTypedArray(R.array.third_share_names);
        if (tn != null){
            nameArray = new String[tn.length()];
            for (int index = 0; index < tn.length(); index ++) {
                nameArray[index] = tn.getString(index);
            }
            tn.recycle();
        }

        // If either array is null, the adapter reports zero items and the grid stays empty.
        gridview.setAdapter(new MyAdapter(context, iconArray, nameArray));
        // With no listener, grid taps are not handled and the dialog stays open. Only cancel or an
        // outside touch closes it.
        if (listener != null){
            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The listener runs before dismiss, so it is called while the dialog is still
                    // showing.
                    listener.onClick(positionToShareType(position));
                    dismiss();
                }
            });
        }
    }

    /**
     * Adapter over two parallel arrays indexed by grid position. getItem returns null and the item
     * id is just the position, so callers can only rely on the position.
     */
    private class MyAdapter extends BaseAdapter{

        private Context mContext = null;
        private Drawable []mIcons = null;
        private String []mNames = null;

        public MyAdapter(Context cn, Drawable []icons, String []names) {
            mContext = cn;
            mIcons = icons;
            mNames = names;
        }

        @Override
        public int getCount() {
            if (mIcons == null || mNames == null) {
                return 0;
            }

            // Only indexes present in both arrays are shown. For example, 5 icons and 4 names give
            // 4 cells, so getView never reads past either array.
            return Math.min(mIcons.length, mNames.length);
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.view_third_share_choose_item, null);

            TextView textview = (TextView) v.findViewById(R.id.third_share_item_textview);
            textview.setText(mNames[position]);

            // 设置导航元素的图标跟 xml 配置的一致
            Rect rect = textview.getCompoundDrawables()[1].getBounds();
            // Index 1 of getCompoundDrawables is the top drawable from the item layout. Its bounds
            // are copied because setCompoundDrawables draws a drawable at its current bounds and
            // does not size it.
            mIcons[position].setBounds(rect);
            textview.setCompoundDrawables(null, mIcons[position], null, null);

            return v;
        }
    }
}
