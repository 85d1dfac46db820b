/*
 * Shows ThirdShareChooseDialog on a blank activity. The grid must list four targets, each a
 * TextView with a label and a top drawable. Clicking an item must call the listener once with that
 * item's type and dismiss the dialog. A second dialog closed through its cancel view must dismiss
 * without calling the listener.
 */
package com.solraren.tibetandroid.frame.thirdshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.solraren.tibetandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The share-target dialog: four targets, the chosen one reported, the cancel view closing it. */
@RunWith(RobolectricTestRunner.class)
public class ThirdShareChooseDialogTest {

	@Test
	public void showsFourTargetsReportsChoiceAndCancels() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<Integer> chosen = new ArrayList<Integer>();
		ThirdShareChooseDialog.ThirdShareDialogListener listener = new ThirdShareChooseDialog.ThirdShareDialogListener() {
			@Override
			public void onClick(int type) {
				chosen.add(type);
			}
		};

		ThirdShareChooseDialog dialog = new ThirdShareChooseDialog(activity, listener);
		dialog.show();
		// Idling the main looper lets the shown dialog lay out its content before the grid is
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) dialog.findViewById(R.id.third_share_gridview);
		String[] names = { "QQ", "新浪微博", "微信好友", "朋友圈" };
		assertEquals(names.length, grid.getAdapter().getCount());
		for (int i = 0; i < names.length; i++) {
			TextView item = (TextView) grid.getAdapter().getView(i, null, grid);
			assertEquals(names[i], item.getText().toString());
			// Index 1 of getCompoundDrawables is the top drawable, so each label sits under its
			// icon.
			assertNotNull(item.getCompoundDrawables()[1]);
		}
		// Clicks position 1. The listener must then receive SHARE_TYPE_SINA_WEIBO, the type mapped
		// to that item.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		assertEquals(1, chosen.size());
		assertEquals(ThirdShareChooseDialog.SHARE_TYPE_SINA_WEIBO, (int) chosen.get(0));
		assertFalse(dialog.isShowing());

		ThirdShareChooseDialog again = new ThirdShareChooseDialog(activity, listener);
		again.show();
		assertTrue(again.isShowing());
		again.findViewById(R.id.third_share_imageview_cancel).performClick();
		assertFalse(again.isShowing());
		// The count stays at 1, because cancelling reports no choice.
		assertEquals(1, chosen.size());
	}
}
