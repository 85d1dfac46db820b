/*
 * Checks custom views on a blank, visible activity, driving them with synthetic MotionEvents and
 * the paused main looper. A tap sends down and up 50 ms apart. A drag sends ten moves 200 ms
 * apart, so the gesture is slow, and idles before and after the up so that scrolling settles. idle
 * advances the looper clock and runs every task due by then. Each test builds its own view and
 * sets it as content. It idles once for layout before reading any sizes or positions.
 */
package com.solraren.tibetandroid.frame.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.pojo.DriveRoadSection;
import com.solraren.tibetandroid.frame.view.adapter.SectionedBaseAdapter;
import com.solraren.tibetandroid.frame.view.swipemenulistview.SwipeMenuItem;
import com.solraren.tibetandroid.frame.view.swipemenulistview.SwipeMenuListView;
import com.solraren.tibetandroid.module.drive.adpter.RouteWheelAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the screens rest on: sectioned positions, the wheel, the swipe menu, the city picker,
 * the confirm dialog, the folding and the paper pages. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
	}

	@Test
	public void sectionedAdapterLaysHeadersAndItemsFlat() {
		// Sections of 2, 0 and 1 items flatten to 3 headers plus 3 items, 6 rows. The empty middle
		// section still gets its header, placed right after section 0's items.
		final int[] counts = { 2, 0, 1 };
		SectionedBaseAdapter adapter = new SectionedBaseAdapter() {
			public Object getItem(int section, int position) {
				return section + "/" + position;
			}

			public long getItemId(int section, int position) {
				return 0;
			}

			public int getSectionCount() {
				return counts.length;
			}

			public int getCountForSection(int section) {
				return counts[section];
			}

			public View getItemView(int section, int position, View convertView, ViewGroup parent) {
				TextView view = new TextView(activity);
				view.setText("item " + getItem(section, position));
				return view;
			}

			public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
				TextView view = new TextView(activity);
				view.setText("header " + section);
				return view;
			}
		};
		assertEquals(6, adapter.getCount());
		String[] rows = new String[adapter.getCount()];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = ((TextView) adapter.getView(i, null, null)).getText().toString();
		}
		assertArrayEquals(new String[] { "header 0", "item 0/0", "item 0/1", "header 1", "header 2", "item 2/0" }, rows);
		// Headers and items use different view types. Position 4, the header of section 2, shares
		// the type of position 0.
		assertNotEquals(adapter.getItemViewType(0), adapter.getItemViewType(1));
		assertEquals(adapter.getItemViewType(0), adapter.getItemViewType(4));
		// Position 5 is the only item of section 2.
		assertEquals(2, adapter.getSectionForPosition(5));
	}

	@Test
	public void wheelRestsOnTheDraggedItemAndColoursRowsBySlot() {
		WheelView wheel = new WheelView(activity);
		activity.setContentView(wheel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		List<DriveRoadSection> sections = new ArrayList<DriveRoadSection>();
		for (int i = 0; i < 12; i++) {
			DriveRoadSection section = new DriveRoadSection();
			section.setName("S" + i);
			sections.add(section);
		}
		final List<String> drawn = new ArrayList<String>();
		// This subclass remembers the item fetched last. When a colour is asked for, it logs that
		// item with the slot, so the order of items and slots in a draw can be checked.
		wheel.setAdapter(new RouteWheelAdapter(sections) {
			private String last;

			@Override
			public String getItem(int index) {
				return last = super.getItem(index);
			}

			@Override
			public int getItemColor(int slot) {
				drawn.add(last + "@" + slot);
				return super.getItemColor(slot);
			}
		});
		idle(0);
		// The wheel shows three rows, so one row is a third of its height.
		int row = wheel.getHeight() / 3;
		// Starting at 2.5 rows and dragging up by two rows moves the wheel two items, from 0 to 2.
		drag(wheel, row * 2 + row / 2, row * 2); // two rows up
		assertEquals(2, wheel.getCurrentItem());
		// Dragging 30 rows from item 2 runs past item 11, the last of 12, and the wheel stops
		// there.
		drag(wheel, row * 3, row * 30);          // far past the end
		assertEquals(11, wheel.getCurrentItem());

		drawn.clear();
		wheel.draw(new Canvas(Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888)));
		// While resting on S11, the draw asks colours for S9, S10 and S11 in that order. Only S11,
		// the current item, gets slot 1.
		assertEquals("[S9@0, S10@0, S11@1]", drawn.toString());
	}

	@Test
	public void swipingARowLeftOpensItsMenu() {
		SwipeMenuListView list = new SwipeMenuListView(activity);
		activity.setContentView(list);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "a", "b", "c" }));
		// Every row gets one menu button, 90 pixels wide, on a red background.
		list.setMenuCreator(menu -> {
			SwipeMenuItem item = new SwipeMenuItem(activity);
			item.setBackground(new ColorDrawable(Color.RED));
			item.setWidth(90);
			item.setIcon(R.drawable.guide_focus);
			menu.addMenuItem(item);
		});
		final List<String> calls = new ArrayList<String>();
		list.setOnMenuItemClickListener((position, menu, index) -> calls.add("menu " + position + "," + index));
		list.setOnItemClickListener((parent, view, position, id) -> calls.add("item " + position));
		idle(0);
		View row = list.getChildAt(1);
		int y = row.getTop() + row.getHeight() / 2;
		// 45 pixels in from the right edge is the middle of the 90-pixel button once the menu is
		// open, and lies over the row's own content while it is closed.
		int menuX = list.getWidth() - 45;

		tap(list, menuX, y);                       // closed: the row itself
		// Starting 20 pixels from the right edge, a 150-pixel move to the left is wider than the
		// 90-pixel menu.
		drag(list, list.getWidth() - 20, 150, y);  // swipe left by 150
		tap(list, menuX, y);                       // open: the menu's button
		// The first tap must reach the item listener as row 1, and the second the menu listener as
		// row 1, button 0. No other call may occur.
		assertEquals("[item 1, menu 1,0]", calls.toString());
	}

	@Test
	public void cityPickerOffersTheChosenProvincesCities() {
		final String[] chosen = new String[2];
		new CityPicker(activity, (province, city) -> {
			chosen[0] = province;
			chosen[1] = city;
		}).show();
		idle(0);
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		NumberPicker provinces = (NumberPicker) dialog.findViewById(R.id.provincepicker);
		provinces.setValue(24);                    // 云南, one before 西藏
		// setValue does not fire the picker's value-change listener. Pressing the increment button
		// moves from 24 to 25 as a user would, and that is what refreshes the cities.
		provinces.findViewById(Resources.getSystem().getIdentifier("increment", "id", "android")).performClick();
		// 500 ms lets the increment's scroll finish before OK is pressed.
		idle(500);
		dialog.findViewById(R.id.btn_ok).performClick();
		assertArrayEquals(new String[] { "西藏", "拉萨" }, chosen);
	}

	@Test
	public void cancelClosesTheDialogItsButtonIsOn() {
		// Two dialogs are open at once. Each cancel button must close only its own dialog,
		// including after that dialog is shown again.
		CustomConfirDialog first = CustomConfirDialog.show(activity, "", "first", null);
		CustomConfirDialog second = CustomConfirDialog.show(activity, "", "second", null);
		first.findViewById(R.id.cancelBtn).performClick();
		assertFalse(first.isShowing());
		assertTrue(second.isShowing());
		second.findViewById(R.id.cancelBtn).performClick();
		assertFalse(second.isShowing());
		second.show(); // shown again, as the screens reuse their dialog
		second.findViewById(R.id.cancelBtn).performClick();
		assertFalse(second.isShowing());
	}

	@Test
	public void foldeViewClicksAControlNestedInsideAPage() {
		FoldeView folde = new FoldeView(activity);
		activity.setContentView(folde);
		idle(0);
		final List<View> clicks = new ArrayList<View>();
		List<View> pages = new ArrayList<View>();
		for (int i = 0; i < 3; i++) {
			FrameLayout page = new FrameLayout(activity);
			FrameLayout box = new FrameLayout(activity);
			FrameLayout.LayoutParams at = new FrameLayout.LayoutParams(200, 200);
			at.leftMargin = 100;
			at.topMargin = 200;
			page.addView(box, at);
			View button = new View(activity);
			button.setOnClickListener(clicks::add);
			box.addView(button, new FrameLayout.LayoutParams(100, 100));
			pages.add(page);
		}
		folde.addSubViews(pages);
		idle(0);
		folde.requestLayout(); // the pages take their height in the pass after the first
		idle(1000);
		// The current page's child 0 is the box, and the box's child 0 is the button.
		View button = ((ViewGroup) ((ViewGroup) folde.getCurrChildView()).getChildAt(0)).getChildAt(0);
		int[] at = new int[2];
		int[] origin = new int[2];
		button.getLocationInWindow(at);
		folde.getLocationInWindow(origin);
		// Subtracting the folde's window position from the button's gives the button's offset
		// inside the folde. Adding 50 aims at the middle of the 100-pixel button, which sits 100
		// and 200 pixels in through the box's margins.
		tap(folde, at[0] - origin[0] + 50, at[1] - origin[1] + 50);
		// Exactly one click must land, and on the current page's button, not on one from another
		// page.
		assertEquals(Arrays.asList(button), clicks);
	}

	@Test
	public void paperViewShowsANewAdaptersItemsFromTheFirst() {
		PaperView paper = new PaperView(activity);
		activity.setContentView(paper);
		paper.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] { "a0", "a1", "a2" }));
		idle(0);
		paper.requestLayout(); // filled once the view has its width
		idle(0);
		paper.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] { "b0", "b1", "b2" }));
		paper.requestLayout();
		idle(0);
		// After the swap, the first child must show b0, the new adapter's first item.
		assertEquals("b0", ((TextView) paper.getChildAt(0)).getText().toString());
	}

	/**
	 * A tap sends down and up at one point 50 ms apart, then idles 500 ms so that clicks posted to
	 * the looper run.
	 */
	private static void tap(View view, float x, float y) {
		long down = SystemClock.uptimeMillis();
		touch(view, down, down, MotionEvent.ACTION_DOWN, x, y);
		touch(view, down, down + 50, MotionEvent.ACTION_UP, x, y);
		idle(500);
	}

	/** A slow vertical drag upwards by dy from y, then rest. */
	private static void drag(View view, float y, float dy) {
		drag(view, view.getWidth() / 2f, 0, y, dy);
	}

	/** A slow horizontal drag leftwards by dx from (x, y), then rest. */
	private static void drag(View view, float x, float dx, float y) {
		drag(view, x, -dx, y, 0);
	}

	/**
	 * Moves in ten equal steps 200 ms apart, so the gesture lasts 2 s and ends slowly. The up
	 * comes at 2.1 s, at the final point, after a 400 ms idle.
	 */
	private static void drag(View view, float x, float dx, float y, float dy) {
		long down = SystemClock.uptimeMillis();
		touch(view, down, down, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 10; i++) {
			touch(view, down, down + 200 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y - dy * i / 10);
		}
		idle(400);
		touch(view, down, down + 2100, MotionEvent.ACTION_UP, x + dx, y - dy);
		idle(1000);
	}

	private static void touch(View view, long downTime, long time, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
		view.dispatchTouchEvent(event);
		// The event is recycled right after dispatch, so a view must not keep it.
		event.recycle();
	}

	/**
	 * Advances the paused main looper's clock by ms and runs everything due by then, including
	 * delayed posts. idle(0) runs only what is due now.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
