/*
 * Drives the scenic search screen the way a user does. setUp opens the first home tile, clicks its
 * title's right image button and keeps the screen that starts, along with its field, button and
 * two lists. Each test then types, searches and checks the views or the intents that come out.
 * searchByButton wraps type with a click and then waits up to 5000 for the result list to show.
 * screen() turns the window's view tree into text, and the tests search that text for quoted
 * labels and for '#id "text"' pairs.
 */
package com.solraren.tibetandroid.module.scenic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solraren.tibetandroid.AppRunner;
import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.pojo.Landscape;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The scenic search screen as the scenic title's search button opens it: keywords and their history. */
@RunWith(RobolectricTestRunner.class)
public class ScenicSearchTest {

	private Activity search;
	private EditText field;
	private Button button;
	private ListView results;
	private ListView history;

	@Before
	public void setUp() throws Exception {
		// The history test counts exactly three rows, so every test must start from what fresh
		// gives and not from another test's searches.
		AppRunner.fresh();
		Activity scenic = AppRunner.openTile(0);
		scenic.findViewById(R.id.rightImgBtn).performClick();
		search = AppRunner.next(scenic);
		field = (EditText) search.findViewById(R.id.searchEditTxt);
		// One button serves both to cancel and to search; its label follows the field, as the
		// third test checks.
		button = (Button) search.findViewById(R.id.cancelBtn);
		results = (ListView) search.findViewById(R.id.resultListView);
		history = (ListView) search.findViewById(R.id.histroyListView);
	}

	/** Types the text and lets the history lookup that typing starts run. */
	private void type(String text) {
		field.setText(text);
		AppRunner.idleFor(400);
	}

	private void searchByButton(String keyword) {
		type(keyword);
		button.performClick();
		// Polls the result list's visibility rather than waiting a fixed time; if 5000 passes
		// first, idleUntil returns false and the assertion fails.
		assertTrue(AppRunner.idleUntil(() -> results.getVisibility() == View.VISIBLE, 5000));
	}

	private String screen() {
		return AppRunner.describe(search.getWindow().getDecorView());
	}

	@Test
	public void aKeywordFindsSpotsAndAResultOpensItsSpot() {
		searchByButton("湖");
		String screen = screen();
		// The whole screen dump is the failure message, so a failing run shows what was listed; 湖
		// gives three spots and no 布达拉宫.
		assertTrue(screen, screen.contains("\"纳木错\"") && screen.contains("\"羊卓雍错\"") && screen.contains("\"玛旁雍错\"")
				&& !screen.contains("布达拉宫"));
		assertEquals(3, results.getCount());

		// Position 1 is the second result; its intent must carry that spot's Landscape under
		// "landscape", here 羊卓雍错.
		results.performItemClick(results.getChildAt(1), 1, 1);
		Intent spot = shadowOf(search).getNextStartedActivity();
		assertEquals(ScenicWebViewActivity.class.getName(), spot.getComponent().getClassName());
		assertEquals("羊卓雍错", ((Landscape) spot.getSerializableExtra("landscape")).getName());
	}

	@Test
	public void historyListsPastKeywordsOnceNewestFirstAndClearsAfterAsking() {
		searchByButton("湖");
		searchByButton("雪山");
		searchByButton("圣湖");
		searchByButton("湖");
		// Typing 湖 again after the searches brings up history rows for it instead of results.
		type("湖");
		String screen = screen();
		// Four searches, 湖, 雪山, 圣湖, 湖, leave three rows: 圣湖 above 湖, because the repeated 湖 is
		// kept only once, and then the clear-history row. 雪山 does not contain 湖, so the history is
		// filtered by the typed text.
		assertTrue(screen, screen.contains("#histroyContentTxtView \"圣湖\"\n")
				&& screen.indexOf("\"圣湖\"\n") < screen.indexOf("#histroyContentTxtView \"湖\"\n")
				&& screen.contains("\"清空搜索历史\"") && !screen.contains("雪山"));
		assertEquals(3, history.getCount());

		// Tapping a keyword row fills the field with that keyword.
		history.performItemClick(history.getChildAt(0), 0, 0);
		assertEquals("圣湖", field.getText().toString());

		type("湖");
		// Row 2 is the clear entry; it asks first, and the count stays 3 until OK is pressed.
		history.performItemClick(history.getChildAt(2), 2, 2);
		Dialog ask = AppRunner.latestDialog();
		assertEquals("您确定要清空搜索历史吗?", ((TextView) ask.findViewById(R.id.messageTxtView)).getText().toString());
		assertEquals(3, history.getCount());
		ask.findViewById(R.id.okBtn).performClick();
		assertFalse(ask.isShowing());
		assertEquals(0, history.getCount());
		type("湖");
		// With nothing left to match, the history list hides altogether.
		assertEquals(View.GONE, history.getVisibility());
	}

	@Test
	public void theButtonSearchesWhileTheFieldHasTextAndOtherwiseCloses() {
		// With an empty field the label is 取消 and a click closes the screen; with text it reads 搜索
		// and a click searches.
		assertEquals("取消", button.getText().toString());
		searchByButton("寺");
		assertEquals("搜索", button.getText().toString());
		type(""); // the one character deleted after a search
		assertEquals("取消", button.getText().toString());
		button.performClick();
		assertTrue(search.isFinishing());
	}

	@Test
	public void theKeyboardSearchActionSearchesAndIgnoresAnEmptyField() {
		// With an empty field the action does nothing: waiting 1000 for the no-result image
		// returns false, so no search ran.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertFalse(AppRunner.idleUntil(() -> search.findViewById(R.id.noResultImgView).getVisibility() == View.VISIBLE, 1000));

		type("寺");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(AppRunner.idleUntil(() -> results.getVisibility() == View.VISIBLE, 5000));
		String screen = screen();
		assertTrue(screen, screen.contains("\"布达拉宫\"") && screen.contains("\"扎什伦布寺\""));
		// The keyboard search records history just as the button does.
		type("寺");
		assertTrue(screen(), screen().contains("#histroyContentTxtView \"寺\""));
	}

	@Test
	public void noMatchShowsTheNoResultImage() {
		type("xyz");
		button.performClick();
		assertTrue(AppRunner.idleUntil(() -> search.findViewById(R.id.noResultImgView).getVisibility() == View.VISIBLE, 5000));
		// No match hides the result list and shows the image instead.
		assertEquals(View.GONE, results.getVisibility());
	}
}
