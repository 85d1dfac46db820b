package com.solraren.tibetandroid.module.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.solraren.stubserver.StubServer;
import com.solraren.tibetandroid.AppRunner;
import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.application.HLApplication;
import com.solraren.tibetandroid.frame.util.PreferenceUtil;
import com.solraren.tibetandroid.module.me.MeMainActivity;
import com.solraren.tibetandroid.module.user.ServerUsers;
import com.tencent.connect.common.QQClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** Settings, from the Me tab's title button: switches, QQ binding, version check, log out. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	@Before
	public void setUp() throws Exception {
		AppRunner.fresh();
	}

	@After
	public void tearDown() {
		// Clearing here, which runs even when a test fails, keeps a QQ openid or a newer version
		// set by one test out of the next test in the same JVM.
		System.clearProperty(QQClient.OPENID);
		System.clearProperty(StubServer.LATEST_VERSION);
	}

	@Test
	public void settingsFromTheMeTab() throws Exception {
		// The nanoTime suffix gives the server a new uid on every run. Signing up through Weibo
		// matters below: with another account bound, the QQ row binds and unbinds instead of
		// showing the refusal of the second test.
		ServerUsers.signUp("sina", "me2-s" + System.nanoTime(), "微博客");
		MeMainActivity me = AppRunner.openTile(3);
		me.findViewById(R.id.rightImgBtn).performClick();
		// Peeking, unlike getNextStartedActivity, leaves the intent queued; it is kept so the
		// settings result can be delivered back to the Me screen at the end.
		Intent toSettings = shadowOf(me).peekNextStartedActivity();
		SettingActivity settings = AppRunner.next(me);

		settings.findViewById(R.id.setting_menu_switcher_destination_push).performClick();
		// One tap must leave the push preference true.
		assertTrue(PreferenceUtil.getPushMsgSetting(settings));
		// The shadow application records the services started and stopped, so the altitude switch
		// is checked without running AltitudeReportService.
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		settings.findViewById(R.id.setting_menu_switcher_altitude_remind).performClick();
		assertEquals(AltitudeReportService.class.getName(), app.getNextStartedService().getComponent().getClassName());
		// A second tap stops the service the first tap started and leaves the stored preference
		// false.
		settings.findViewById(R.id.setting_menu_switcher_altitude_remind).performClick();
		assertEquals(AltitudeReportService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
		assertFalse(PreferenceUtil.getAltitudeNotifySetting(settings));

		// QQ row: binds (Weibo is bound), then unbinds
		System.setProperty(QQClient.OPENID, "me2-q" + System.nanoTime());
		// The openid property is set before this tap, so the bind flow it starts sees it.
		settings.findViewById(R.id.setting_menu_item_qq).performClick();
		Intent toBind = shadowOf(settings).peekNextStartedActivity();
		Activity bind = AppRunner.next(settings);
		// The bind screen runs on its own; the test waits, with 5000 as the limit, until it
		// finishes, then hands its result code to settings, since Robolectric does not deliver
		// results between activities itself.
		assertTrue(AppRunner.idleUntil(bind::isFinishing, 5000));
		shadowOf(settings).receiveResult(toBind, shadowOf(bind).getResultCode(), null);
		assertEquals("QQ用户", qqLabel(settings));
		// No dialog is answered here: with Weibo still bound, the tap unbinds at once, which is
		// checked through qq_name becoming null.
		settings.findViewById(R.id.setting_menu_item_qq).performClick();
		assertTrue(AppRunner.idleUntil(() -> HLApplication.getOnlineUserInfo().getQq_name() == null, 5000));
		assertNotEquals("QQ用户", qqLabel(settings));

		settings.findViewById(R.id.setting_menu_item_check_version).performClick();
		// With LATEST_VERSION unset the check finds nothing newer; toast() gives null until a
		// toast appears, so idleUntil keeps polling.
		assertTrue(AppRunner.idleUntil(() -> "已是最新版本".equals(toast()), 5000));
		System.setProperty(StubServer.LATEST_VERSION, "9.9");
		settings.findViewById(R.id.setting_menu_item_check_version).performClick();
		// A latest version of "9.9" turns the same tap into an update dialog, found by searching
		// the described view tree of the newest dialog for its title.
		assertTrue(AppRunner.idleUntil(() -> AppRunner.describe(AppRunner.latestDialog().getWindow().getDecorView()).contains("\"更新提示\""), 5000));

		settings.findViewById(R.id.setting_menu_item_exit).performClick();
		// Logging out both finishes settings and clears the online user.
		assertTrue(settings.isFinishing());
		assertNull(HLApplication.getOnlineUserInfo());
		// Only after settings' result reaches the Me screen does it redraw, now with an empty name
		// and zero favourites.
		shadowOf(me).receiveResult(toSettings, shadowOf(settings).getResultCode(), null);
		assertEquals("", ((TextView) me.findViewById(R.id.me_portrait_textview_username)).getText().toString());
		assertEquals("0", ((TextView) me.findViewById(R.id.me_portrait_textview_faovrites_num)).getText().toString());
	}

	@Test
	public void unbindingTheOnlyBoundAccountIsRefused() throws Exception {
		// Signing up through QQ makes QQ the only bound account, which is the case this test
		// covers.
		ServerUsers.signUp("qq", "me2-u" + System.nanoTime(), "单绑");
		// Settings are started directly here; the Me tab plays no part.
		SettingActivity settings = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
		settings.findViewById(R.id.setting_menu_item_qq).performClick();
		Dialog dialog = AppRunner.latestDialog();
		assertEquals("温馨提示", ((TextView) dialog.findViewById(R.id.titleTxtView)).getText().toString());
		assertEquals(settings.getString(R.string.setting_can_not_unbind_info), ((TextView) dialog.findViewById(R.id.messageTxtView)).getText().toString());
		// The notice offers no confirmation: its ok button is gone and only cancel remains.
		assertEquals(View.GONE, dialog.findViewById(R.id.okBtn).getVisibility());
		dialog.findViewById(R.id.cancelBtn).performClick();
		assertFalse(dialog.isShowing());
		// Nothing was started, so no unbind or bind screen ran, and the row still shows the
		// sign-up name.
		assertEquals(null, shadowOf(settings).getNextStartedActivity());
		assertEquals("单绑", qqLabel(settings));
	}

	private static String qqLabel(Activity settings) {
		// The value text sits inside the QQ row, so the lookup goes through the row first.
		return ((TextView) settings.findViewById(R.id.setting_menu_item_qq).findViewById(R.id.setting_menu_item_account_value_tv)).getText().toString();
	}

	private static String toast() {
		// Returns null before any toast, so callers can poll; the text is read from the toastTxt
		// view of the toast's own layout.
		return ShadowToast.getLatestToast() == null ? null
				: ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastTxt)).getText().toString();
	}
}
