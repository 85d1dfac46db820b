/*
 * Opens ShareActivity through its static starter, as a caller would. It then builds the activity
 * from the intent the caller started and sets that caller as the calling activity. Clicking the
 * second child of the share row must start another activity. Answering that activity through
 * AppRunner.start must make the sheet finish with RESULT_OK.
 */
package com.solraren.tibetandroid.frame.thirdshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.solraren.tibetandroid.AppRunner;
import com.solraren.tibetandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The share sheet as the start helpers open it. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

	@Test
	public void opensWithoutALinkAndSharesToWeChat() throws Exception {
		AppRunner.fresh();
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		// Passing null for the last three arguments opens the sheet without a link.
		ShareActivity.startActivityForResult(caller, 1, "标题", "内容", null, null, null);
		ActivityController<ShareActivity> controller = Robolectric.buildActivity(ShareActivity.class,
				shadowOf(caller).getNextStartedActivity());
		// The calling activity is set before setup runs, as it would be after a real
		// startActivityForResult.
		shadowOf(controller.get()).setCallingActivity(caller.getComponentName());
		ShareActivity sheet = controller.setup().visible().get();
		((ViewGroup) sheet.findViewById(R.id.shareLinLay)).getChildAt(1).performClick(); // WeChat chat
		assertTrue(AppRunner.idleUntil(() -> shadowOf(sheet).peekNextStartedActivity() != null, 5000));
		AppRunner.start(shadowOf(sheet).getNextStartedActivity()); // WeChat's reply
		assertTrue(AppRunner.idleUntil(sheet::isFinishing, 5000));
		assertEquals(Activity.RESULT_OK, shadowOf(sheet).getResultCode());
	}
}
