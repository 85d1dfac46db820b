/*
 * Drives a WeChat share once for each outcome named in the cases table and checks what reaches
 * ShareActivity's broadcast. A receiver registered once on the application stores the last intent
 * it hears in a one-element array, which each round resets. Each round sets the outcome property,
 * shares through TencenWeiXinShare, takes the reply intent the application started, starts
 * WXEntryActivity with it and checks the broadcast's result, message and the activity's finishing.
 */
package com.solraren.tibetandroid.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.solraren.tibetandroid.AppRunner;
import com.solraren.tibetandroid.frame.thirdshare.ShareActivity;
import com.solraren.tibetandroid.frame.thirdshare.TencenWeiXinShare;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * WeChat's reply to a share: the client starts WXEntryActivity, which turns the response into the
 * broadcast ShareActivity listens for, and finishes.
 */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

	@After
	public void tearDown() {
		// Clears the outcome so later tests in the same JVM get the default.
		System.clearProperty("stub.wechat.result");
	}

	@Test
	public void replyBecomesShareBroadcast() {
		Application app = RuntimeEnvironment.getApplication();
		// An array lets the anonymous receiver store what it hears in a local the test can read.
		final Intent[] heard = new Intent[1];
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				heard[0] = intent;
			}
		}, new IntentFilter(ShareActivity.INTENT_ACTION_WEIXIN_SHARE));

		// Each row holds the outcome, the SHARERESULT name expected and the message expected;
		// denied and fail give the same result and differ only in the message.
		String[][] cases = {
				{ "ok", "SHARE_RESULT_SUCCESS", "分享成功" },
				{ "cancel", "SHARE_RESULT_CANCEL", "用户取消" },
				{ "denied", "SHARE_RESULT_FAIL", "鉴权失败" },
				{ "fail", "SHARE_RESULT_FAIL", "发送失败" } };
		for (String[] c : cases) {
			System.setProperty("stub.wechat.result", c[0]);
			// Reset so a broadcast left from the last round cannot pass this one.
			heard[0] = null;
			new TencenWeiXinShare(app, false).doShare("http://tibet.example/spot/1", "Potala", "A palace", null);
			// Idling runs the work the share posted to the main looper, so the reply has been
			// started before it is looked for.
			shadowOf(Looper.getMainLooper()).idle();
			// The share was made with the application as context, so the reply is among the
			// application's started activities.
			Intent reply = shadowOf(app).getNextStartedActivity();
			assertNotNull(c[0], reply);

			WXEntryActivity entry = AppRunner.start(reply);
			// Idling again delivers the broadcast the entry activity sent.
			shadowOf(Looper.getMainLooper()).idle();
			assertNotNull(c[0], heard[0]);
			// Each assertion carries the outcome as its message, so a failure names its round.
			assertEquals(c[0], ShareActivity.SHARERESULT.valueOf(c[1]),
					heard[0].getSerializableExtra(ShareActivity.INTENT_NAME_SHARE_RESULT));
			assertEquals(c[0], c[2], heard[0].getStringExtra(ShareActivity.INTENT_NAME_SHARE_ERRMSG));
			assertTrue(c[0], entry.isFinishing());
		}
	}
}
