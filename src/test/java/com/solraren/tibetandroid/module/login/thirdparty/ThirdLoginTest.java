/*
 * Tests third-party sign-in reached from the Me tab. signIn walks to the chosen QQ or Weibo box
 * and returns the worker activity, which either finishes (known user, cancel, error) or starts
 * UserMainActivity for sign-up. System properties choose the openid or uid, the profile fields and
 * any failure, and tearDown clears every one of them. Results are handed back from the innermost
 * activity outward with backTo, and the outcome is read from HLApplication.getOnlineUserInfo and
 * the Me tab's views. The fields me and login are filled in by signIn, so it must run before any
 * test uses them.
 */
package com.solraren.tibetandroid.module.login.thirdparty;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solraren.tibetandroid.AppRunner;
import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.application.HLApplication;
import com.solraren.tibetandroid.frame.pojo.HLUser;
import com.solraren.tibetandroid.module.me.MeMainActivity;
import com.solraren.tibetandroid.module.user.UserMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Sign-in from the Me tab's portrait: QQ or Weibo, a known user, a new one through sign-up, and what goes wrong. */
@RunWith(RobolectricTestRunner.class)
public class ThirdLoginTest {

	/**
	 * Set by signIn; the tests hand results back to these two activities.
	 */
	private MeMainActivity me;
	private Activity login;

	@Before
	public void setUp() throws Exception {
		AppRunner.fresh();
		// Clears toasts left from earlier tests, so toast() returning null really means nothing
		// was shown in this test.
		ShadowToast.reset();
	}

	@After
	public void tearDown() {
		// Every key any test here sets, cleared even when a test fails.
		for (String key : new String[] { "stub.qq.openid", "stub.qq.gender", "stub.qq.result", "stub.qq.province", "stub.qq.city", "stub.qq.avatar",
				"stub.weibo.uid", "stub.weibo.location", "stub.weibo.avatar", "stub.fail" }) {
			System.clearProperty(key);
		}
	}

	@Test
	public void knownUserIsSignedInAndShownOnMeTab() {
		// An openid the server already has a user for, so no sign-up page opens.
		System.setProperty("stub.qq.openid", "qq-1002");
		Activity third = signIn(R.id.me_login_rlt_qq);
		assertTrue(AppRunner.idleUntil(third::isFinishing, 10000));
		backTo(login, third);
		backTo(me, login);
		assertEquals("格桑", ((TextView) me.findViewById(R.id.me_portrait_textview_username)).getText().toString());
		assertEquals("格桑", HLApplication.getOnlineUserInfo().getName());
	}

	@Test
	public void newUserSignsUpThenIsSignedIn() {
		// nanoTime makes the openid new on every run, so the server always treats it as a new user
		// and sends it to sign-up.
		System.setProperty("stub.qq.openid", "me1-" + System.nanoTime());
		// The gender given here is shown on the sign-up page and saved as sex 1.
		System.setProperty("stub.qq.gender", "女");
		Activity third = signIn(R.id.me_login_rlt_qq);
		UserMainActivity signUp = AppRunner.next(third);
		assertEquals("女", ((TextView) signUp.findViewById(R.id.user_info_menu_item_sex).findViewById(R.id.user_info_menu_item_value_tv)).getText().toString());
		signUp.findViewById(R.id.rightImgBtn).performClick();
		// Saving with an empty name is refused with a toast.
		assertEquals("用户名不能为空！", toast());
		((EditText) signUp.findViewById(R.id.user_info_menu_item_name_edittext)).setText("拉姆");
		signUp.findViewById(R.id.rightImgBtn).performClick();
		assertTrue(AppRunner.idleUntil(signUp::isFinishing, 10000));
		backTo(third, signUp);
		backTo(login, third);
		backTo(me, login);
		assertEquals("拉姆", ((TextView) me.findViewById(R.id.me_portrait_textview_username)).getText().toString());
		assertEquals(1, HLApplication.getOnlineUserInfo().getSex());
	}

	@Test
	public void newWeiboUserGoesToSignUpWithItsProfile() {
		System.setProperty("stub.weibo.uid", "me1-" + System.nanoTime());
		Activity third = signIn(R.id.me_login_rlt_weibo);
		UserMainActivity signUp = AppRunner.next(third);
		// The Weibo worker passes thirdname "sina" and the profile's nickname to sign-up in the
		// intent.
		assertEquals("sina", signUp.getIntent().getStringExtra("thirdname"));
		assertEquals("微博用户", signUp.getIntent().getStringExtra("nickname"));
		((EditText) signUp.findViewById(R.id.user_info_menu_item_name_edittext)).setText("次仁");
		signUp.findViewById(R.id.rightImgBtn).performClick();
		assertTrue(AppRunner.idleUntil(signUp::isFinishing, 10000));
		assertEquals("次仁", HLApplication.getOnlineUserInfo().getName());
	}

	@Test
	public void newQQUserSignsUpWithProfileCityAndAvatar() throws Exception {
		System.setProperty("stub.qq.openid", "me2-" + System.nanoTime());
		System.setProperty("stub.qq.province", "西藏");
		System.setProperty("stub.qq.city", "拉萨");
		// The avatar URL points at the local server's port, so the image loaded and uploaded
		// during sign-up comes from that server.
		System.setProperty("stub.qq.avatar", "http://127.0.0.1:" + AppRunner.server().port() + "/media/a101.png");
		Activity third = signUpWithCityAndAvatar(R.id.me_login_rlt_qq, "西藏 拉萨");
		backTo(login, third);
		backTo(me, login);
		assertTrue(AppRunner.idleUntil(() -> showsAvatar(me.findViewById(R.id.me_portrait_imageview_portrait)), 10000));
	}

	@Test
	public void newWeiboUserSignsUpWithProfileCityAndAvatar() throws Exception {
		System.setProperty("stub.weibo.uid", "me2-" + System.nanoTime());
		System.setProperty("stub.weibo.location", "西藏 林芝");
		System.setProperty("stub.weibo.avatar", "http://127.0.0.1:" + AppRunner.server().port() + "/media/a101.png");
		signUpWithCityAndAvatar(R.id.me_login_rlt_weibo, "西藏 林芝");
	}

	@Test
	public void cancelAndFailureComeBackWithTheirMessages() {
		// A cancelled QQ sign-in finishes without a toast and leaves the sign-in page open.
		System.setProperty("stub.qq.result", "cancel");
		Activity third = signIn(R.id.me_login_rlt_qq);
		assertTrue(AppRunner.idleUntil(third::isFinishing, 5000));
		assertNull(toast());
		backTo(login, third);
		assertFalse(login.isFinishing());

		// A failed QQ sign-in finishes and toasts the error with its code and detail.
		System.setProperty("stub.qq.result", "fail");
		third = signIn(R.id.me_login_rlt_qq);
		assertTrue(AppRunner.idleUntil(third::isFinishing, 5000));
		assertEquals("onError:code:-6, msg:操作失败, detail:stub.qq.result=fail", toast());

		System.clearProperty("stub.qq.result");
		// A 500 from the server ends sign-in with a status toast, and no user is signed in.
		System.setProperty("stub.fail", "500");
		third = signIn(R.id.me_login_rlt_qq);
		assertTrue(AppRunner.idleUntil(third::isFinishing, 10000));
		assertEquals("服务器错误,StatusCode: 500", toast());
		assertNull(HLApplication.getOnlineUserInfo());
	}

	/** Home → Me → portrait → the sign-in page's QQ or Weibo box: the sign-in worker it starts. */
	private Activity signIn(int box) {
		me = AppRunner.openTile(3);
		me.findViewById(R.id.me_portrait_imageview_portrait).performClick();
		login = AppRunner.next(me);
		login.findViewById(box).performClick();
		Activity third = AppRunner.next(login);
		// The worker either finishes or starts the sign-up page. The result of the wait isn't
		// asserted here; each caller checks which of the two happened.
		AppRunner.idleUntil(() -> third.isFinishing() || shadowOf(third).peekNextStartedActivity() != null, 10000);
		return third;
	}

	/** Signs up the new user with the profile's city and avatar (a101.png), checks what the server keeps: the sign-in worker. */
	private Activity signUpWithCityAndAvatar(int box, String city) throws Exception {
		Activity third = signIn(box);
		UserMainActivity signUp = AppRunner.next(third);
		assertEquals(city, ((TextView) signUp.findViewById(R.id.user_info_menu_item_position).findViewById(R.id.user_info_menu_item_value_tv)).getText().toString());
		assertTrue(AppRunner.idleUntil(() -> showsAvatar(signUp.findViewById(R.id.user_info_imageview_portrait)), 10000));
		((EditText) signUp.findViewById(R.id.user_info_menu_item_name_edittext)).setText("多吉");
		signUp.findViewById(R.id.rightImgBtn).performClick();
		assertTrue(AppRunner.idleUntil(signUp::isFinishing, 10000));
		backTo(third, signUp);
		HLUser user = HLApplication.getOnlineUserInfo();
		assertEquals(city, user.getCity_name());
		// Downloads the avatar URL the server saved and compares its bytes with the file under
		// stubs/server, so the same image must have been uploaded; the path is relative to the
		// working directory.
		try (InputStream avatar = new URL(user.getAvatar()).openStream()) {
			assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/media/a101.png")), avatar.readAllBytes());
		}
		return third;
	}

	/** Whether the portrait shows a101.png (64x48), not the default portrait (96x96). */
	private static boolean showsAvatar(View portrait) {
		Drawable drawable = ((ImageView) portrait).getDrawable();
		// Any drawable that is not a bitmap counts as not showing the avatar.
		return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getWidth() == 64;
	}

	/** Hands callee's result back to caller, as the system does when callee finishes. */
	private static void backTo(Activity caller, Activity callee) {
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	private static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toastTxt)).getText().toString();
	}
}
