package com.solraren.tibetandroid.module.login.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solraren.tibetandroid.AppRunner;
import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.application.HLApplication;
import com.solraren.tibetandroid.module.me.MeMainActivity;
import com.solraren.tibetandroid.module.user.UserMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Sign-in from the Me tab's portrait: QQ or Weibo, a known user, a new one through sign-up, and what goes wrong. */
@RunWith(RobolectricTestRunner.class)
public class ThirdLoginTest {

	private MeMainActivity me;
	private Activity login;

	@Before
	public void setUp() throws Exception {
		AppRunner.fresh();
		ShadowToast.reset();
	}

	@After
	public void tearDown() {
		for (String key : new String[] { "stub.qq.openid", "stub.qq.gender", "stub.qq.result", "stub.weibo.uid", "stub.fail" }) {
			System.clearProperty(key);
		}
	}

	@Test
	public void knownUserIsSignedInAndShownOnMeTab() {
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
		System.setProperty("stub.qq.openid", "me1-" + System.nanoTime());
		System.setProperty("stub.qq.gender", "女");
		Activity third = signIn(R.id.me_login_rlt_qq);
		UserMainActivity signUp = AppRunner.next(third);
		assertEquals("女", ((TextView) signUp.findViewById(R.id.user_info_menu_item_sex).findViewById(R.id.user_info_menu_item_value_tv)).getText().toString());
		signUp.findViewById(R.id.rightImgBtn).performClick();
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
		assertEquals("sina", signUp.getIntent().getStringExtra("thirdname"));
		assertEquals("微博用户", signUp.getIntent().getStringExtra("nickname"));
		((EditText) signUp.findViewById(R.id.user_info_menu_item_name_edittext)).setText("次仁");
		signUp.findViewById(R.id.rightImgBtn).performClick();
		assertTrue(AppRunner.idleUntil(signUp::isFinishing, 10000));
		assertEquals("次仁", HLApplication.getOnlineUserInfo().getName());
	}

	@Test
	public void cancelAndFailureComeBackWithTheirMessages() {
		System.setProperty("stub.qq.result", "cancel");
		Activity third = signIn(R.id.me_login_rlt_qq);
		assertTrue(AppRunner.idleUntil(third::isFinishing, 5000));
		assertNull(toast());
		backTo(login, third);
		assertFalse(login.isFinishing());

		System.setProperty("stub.qq.result", "fail");
		third = signIn(R.id.me_login_rlt_qq);
		assertTrue(AppRunner.idleUntil(third::isFinishing, 5000));
		assertEquals("onError:code:-6, msg:操作失败, detail:stub.qq.result=fail", toast());

		System.clearProperty("stub.qq.result");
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
		AppRunner.idleUntil(() -> third.isFinishing() || shadowOf(third).peekNextStartedActivity() != null, 10000);
		return third;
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
