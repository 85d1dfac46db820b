/*
 * Tests the phone login's field check and the retrieve-password steps of UserRegistryActivity.
 * Rather than waiting for requests, the test calls refreshUI directly with successful MSG results
 * to move through the steps. assertStep checks the title and that exactly one of the four step
 * views is visible. The countdown test reads the activity's private timer by reflection to show
 * that asking for the code again cancels the earlier Timer.
 */
package com.solraren.tibetandroid.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solraren.library.frame.pojo.MSG;
import com.solraren.tibetandroid.AppRunner;
import com.solraren.tibetandroid.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Timer;
import java.util.TimerTask;

/** The phone login and its retrieve-password steps: no screen opens them; they are started directly. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {

	@Before
	public void setUp() throws Exception {
		AppRunner.fresh();
	}

	@Test
	public void loginChecksItsFieldsAndRetrieveStepsMoveForwardAndBack() {
		UserLoginActivity login = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), UserLoginActivity.class));
		login.findViewById(R.id.user_login_button_login).performClick();
		// Both fields are empty at this point.
		assertEquals("手机号和密码不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.user_login_edittext_number)).setText("13800000000");
		login.findViewById(R.id.user_login_button_login).performClick();
		// With the number filled in but no password, the click toasts again, so two toasts have
		// now been shown.
		assertEquals(2, ShadowToast.shownToastCount());
		((EditText) login.findViewById(R.id.user_login_edittext_password)).setText("secret");
		login.findViewById(R.id.user_login_button_login).performClick();
		// With both fields filled the check passes and no new toast is shown; the page stays open
		// because no answer has arrived.
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(login.isFinishing());

		login.findViewById(R.id.user_login_textview_password).performClick();
		UserRegistryActivity retrieve = AppRunner.next(login);
		assertStep(retrieve, "找回密码", R.id.user_registry_view_phone_number);
		// no request is sent from here: the answers a server would give move the steps on
		retrieve.refreshUI(1, new MSG(true, (Object) null));
		// Task 1's success moves from the phone number step to the checksum step.
		assertStep(retrieve, "找回密码", R.id.user_registry_view_checksum);
		// Task 3's success opens the new-password step, which has its own title.
		retrieve.refreshUI(3, new MSG(true, (Object) null));
		assertStep(retrieve, "输入新密码", R.id.user_registry_view_password);
		// backClick and BACK each go back one step; from the first step BACK finishes the
		// activity.
		retrieve.backClick(null);
		assertStep(retrieve, "找回密码", R.id.user_registry_view_checksum);
		retrieve.onBackPressed();
		assertStep(retrieve, "找回密码", R.id.user_registry_view_phone_number);
		retrieve.onBackPressed();
		assertTrue(retrieve.isFinishing());
	}

	@Test
	public void askingForTheCodeAgainStopsTheEarlierCountdown() {
		UserLoginActivity login = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), UserLoginActivity.class));
		login.findViewById(R.id.user_login_textview_password).performClick();
		UserRegistryActivity retrieve = AppRunner.next(login);
		retrieve.refreshUI(1, new MSG(true, (Object) null));
		// The countdown started by the first code request, read from the private field timer.
		Timer first = ReflectionHelpers.getField(retrieve, "timer");
		retrieve.onBackPressed();
		// The code is asked for again after going back, which should stop the first countdown.
		retrieve.refreshUI(1, new MSG(true, (Object) null));
		try {
			// java.util.Timer.schedule throws IllegalStateException once the timer has been
			// cancelled. If the first timer is still live, the probe task is accepted instead and
			// the test fails below.
			first.schedule(new TimerTask() {
				@Override
				public void run() {
				}
			}, 60000);
			// Cancels the probe right away so its timer thread doesn't outlive the test.
			first.cancel();
			fail("the first countdown still runs beside the new one");
		} catch (IllegalStateException cancelled) {
			// stopped
		}
	}

	private static void assertStep(UserRegistryActivity activity, String title, int stepId) {
		assertEquals(title, ((TextView) activity.findViewById(R.id.titleTxtView)).getText().toString());
		// The four step views; each is checked to be visible exactly when it is stepId.
		for (int id : new int[] { R.id.user_registry_view_phone_number, R.id.user_registry_view_checksum,
				R.id.user_registry_view_password, R.id.user_registry_view_name }) {
			assertEquals(id == stepId, activity.findViewById(id).getVisibility() == View.VISIBLE);
		}
	}
}
