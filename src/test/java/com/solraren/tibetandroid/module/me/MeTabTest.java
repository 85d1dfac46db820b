/*
 * Checks the Me tab opened from home's tile 3 in three situations: signed out, with its default
 * header and row actions; signed in, with a server user's name, avatar and favourite counts; and
 * sharing the app through ShareActivity. The share outcome is set per platform through system
 * properties, which tearDown clears so they do not carry into later tests. The share helper plays
 * the whole round trip itself: it takes the intent the Me tab started, builds the sheet from it,
 * routes the sheet's reply, and passes the sheet's result back to the Me tab before reading the
 * toast.
 */
package com.solraren.tibetandroid.module.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solraren.tibetandroid.AppRunner;
import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.application.HLApplication;
import com.solraren.tibetandroid.frame.thirdshare.ShareActivity;
import com.solraren.tibetandroid.frame.util.HLConstants;
import com.solraren.tibetandroid.frame.util.ServerInfo;
import com.solraren.tibetandroid.module.setting.SettingActivity;
import com.solraren.tibetandroid.module.user.ServerUsers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

/** The Me tab from home's Me tile: its header signed out and in, its rows, and sharing the app. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

	@Before
	public void setUp() throws Exception {
		AppRunner.fresh();
	}

	@After
	public void tearDown() {
		System.clearProperty("stub.qq.result");
		System.clearProperty("stub.wechat.result");
		System.clearProperty("stub.weibo.result");
	}

	@Test
	public void signedOutShowsDefaultsAndRowsOpenTheirScreens() {
		MeMainActivity me = AppRunner.openTile(3);
		ImageView portrait = (ImageView) me.findViewById(R.id.me_portrait_imageview_portrait);
		// getCreatedFromResId names the resource the drawable was made from, so the default
		// portrait is confirmed without comparing bitmaps.
		assertEquals(R.drawable.portrait_default, shadowOf(portrait.getDrawable()).getCreatedFromResId());
		assertEquals("", text(me, R.id.me_portrait_textview_username));
		assertEquals("0", text(me, R.id.me_portrait_textview_faovrites_num));
		assertEquals("0", text(me, R.id.me_portrait_textview_want_num));

		// necessary items as checkbox rows, SOS and manual as lists, each from its asset
		me.findViewById(R.id.me_item_thing).performClick();
		// The checklist, SOS and manual rows all use this one dialog object. Its catalog title and
		// list change with each row.
		Dialog dialog = AppRunner.latestDialog();
		assertEquals("必备物品", ((TextView) dialog.findViewById(R.id.catalogTxtView)).getText().toString());
		ViewGroup checks = (ViewGroup) dialog.findViewById(R.id.checkboxLinearLayout);
		assertEquals(10, checks.getChildCount());
		assertEquals("身份证（前往边境地区还需边境通行证）", ((TextView) checks.getChildAt(0).findViewById(R.id.necessary_textview)).getText().toString());
		dialog.findViewById(R.id.closeImgBtn).performClick();
		// Idles 700 ms before checking that the close button has dismissed the dialog.
		AppRunner.idleFor(700);
		assertFalse(dialog.isShowing());
		me.findViewById(R.id.me_item_sos).performClick();
		ListView list = (ListView) dialog.findViewById(R.id.manualListView);
		assertEquals("紧急求助", ((TextView) dialog.findViewById(R.id.catalogTxtView)).getText().toString());
		// The SOS and manual lists differ in both their first item and their count, 8 against 9.
		assertEquals("报警电话：110", list.getAdapter().getItem(0));
		assertEquals(8, list.getAdapter().getCount());
		me.findViewById(R.id.me_item_manual).performClick();
		assertEquals("旅行手册", ((TextView) dialog.findViewById(R.id.catalogTxtView)).getText().toString());
		assertEquals(9, list.getAdapter().getCount());

		me.findViewById(R.id.me_item_download).performClick();
		assertEquals("下载管理", text(AppRunner.next(me), R.id.titleTxtView));
		// The right image button of the title bar opens the settings screen.
		me.findViewById(R.id.rightImgBtn).performClick();
		assertTrue(AppRunner.next(me) instanceof SettingActivity);
	}

	@Test
	public void signedInShowsServerUserAndCounts() throws Exception {
		// qq-1002 is this class's own known user: no other test changes its favourites
		String token = ServerUsers.signIn("qq", "qq-1002").getToken();
		// The ids are posted directly with the token in the body. The expected counts are 2
		// favourites ("m1", "m2") and 1 want-to-go ("l1").
		for (String favoriteId : new String[] { "m1", "m2", "l1" }) {
			HttpURLConnection http = (HttpURLConnection) new URL(ServerInfo.SERVER_URL + "tibet/v1/favorites").openConnection();
			http.setRequestMethod("POST");
			http.setDoOutput(true);
			try (OutputStream out = http.getOutputStream()) {
				out.write(("favorite_id=" + favoriteId + "&token=" + token).getBytes(StandardCharsets.UTF_8));
			}
			// Reading and closing the response makes each request complete before the next one is
			// sent.
			http.getInputStream().close();
		}
		MeMainActivity me = AppRunner.openTile(3);
		ImageView portrait = (ImageView) me.findViewById(R.id.me_portrait_imageview_portrait);
		// the avatar comes from the server's image, the counts from its favourites
		assertTrue(AppRunner.idleUntil(() -> "1".equals(text(me, R.id.me_portrait_textview_want_num))
				&& shadowOf(portrait.getDrawable()).getCreatedFromResId() != R.drawable.portrait_default, 10000));
		assertEquals("格桑", text(me, R.id.me_portrait_textview_username));
		assertEquals("2", text(me, R.id.me_portrait_textview_faovrites_num));
	}

	@Test
	public void shareResultComesBackAsToast() throws Exception {
		// Deleted deepest-first: reverse order sorts children before their parents, so each
		// directory is already empty when it is deleted.
		Path cache = Paths.get(HLConstants.CACHE_ROOT); // none yet, as on a fresh install
		if (Files.exists(cache)) {
			try (Stream<Path> files = Files.walk(cache)) {
				files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
			}
		}
		MeMainActivity me = AppRunner.openTile(3);
		// QQ, WeChat chat, WeChat moments, Weibo
		for (int target = 0; target < 4; target++) {
			// Each of the four share targets must produce the success toast. QQ with "fail" must
			// then produce the failure toast.
			assertEquals("分享成功", share(me, target, "ok"));
		}
		assertEquals("分享失败", share(me, 0, "fail"));
	}

	/** Shares the app to the target row of the share sheet; the Me tab's toast after. */
	private static String share(MeMainActivity me, int target, String result) {
		// All three properties are set, so every platform gives the same outcome whichever target
		// is tapped.
		System.setProperty("stub.qq.result", result);
		System.setProperty("stub.wechat.result", result);
		System.setProperty("stub.weibo.result", result);
		// After the reset, getLatestToast returns only this share's toast, or null if it showed
		// none.
		ShadowToast.reset();
		me.findViewById(R.id.me_item_share_app).performClick();
		Intent request = shadowOf(me).getNextStartedActivity();
		// Appending "" turns a missing extra into the path "null", which is not a file, so the
		// assertion fails instead of throwing.
		assertTrue(new File(request.getStringExtra(ShareActivity.INTENT_NAME_SHARE_IMAGE_PATH) + "").isFile()); // the app icon
		ActivityController<ShareActivity> controller = Robolectric.buildActivity(ShareActivity.class, request);
		// The calling activity is set so the sheet's result can be returned to the Me tab.
		shadowOf(controller.get()).setCallingActivity(me.getComponentName());
		ShareActivity sheet = controller.setup().visible().get();
		((ViewGroup) sheet.findViewById(R.id.shareLinLay)).getChildAt(target).performClick();
		// WeChat answers by starting the app's WXEntryActivity, Weibo with an intent to the sheet
		AppRunner.idleUntil(() -> sheet.isFinishing() || shadowOf(sheet).peekNextStartedActivity() != null, 5000);
		// A reply naming a component is started as its own screen. A reply without one goes to the
		// sheet as a new intent.
		Intent reply = shadowOf(sheet).getNextStartedActivity();
		if (reply != null && reply.getComponent() != null) {
			AppRunner.start(reply);
		} else if (reply != null) {
			controller.newIntent(reply);
		}
		AppRunner.idleUntil(sheet::isFinishing, 5000);
		// Passes the finished sheet's result code and intent to the Me tab under the original
		// request.
		shadowOf(me).receiveResult(request, shadowOf(sheet).getResultCode(), shadowOf(sheet).getResultIntent());
		controller.destroy();
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toastTxt)).getText().toString();
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
