/*
 * Shows short status-bar messages that clear themselves. The builder is shared between loading and
 * result messages; each post reuses one notification id and schedules a delayed cancel on the main
 * thread. The shared sequence counter lets a cancel remove only the message it was scheduled for.
 * This way a newer message is never cut short by an older timer.
 */
package com.solraren.tibetandroid.frame.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.solraren.tibetandroid.R;

/**
 * @className: NotificationUtil
 * @description: short status-bar messages that remove themselves. All share one notification id,
 *               so a result replaces the loading message before it.
 */
public class NotificationUtil {

	private static final int NOTIFY_ID = 0x7f1;
	private static final String CHANNEL_ID = "tip";
	/**
	 * Delays are in milliseconds.
	 */
	private static final long LOADING_CANCEL_DELAY = 5000;
	private static final long TIP_CANCEL_DELAY = 2000;

	/**
	 * Counts the messages shown; a delayed cancel only removes the message it was posted for.
	 */
	private static int sequence = 0;

	/**
	 * Shows a loading message with an indeterminate progress bar.
	 */
	public static void notifyLoadingAutoCancel(Context context, String msg) {
		Notification.Builder builder = newBuilder(context, msg, R.drawable.ic_launcher);
		builder.setProgress(0, 0, true);
		// The indeterminate bar stays until a newer message replaces it or 5 seconds pass.
		notifyAutoCancel(context, builder.build(), LOADING_CANCEL_DELAY);
	}

	/**
	 * Shows a result message, with a success or failure icon.
	 */
	public static void notifyTipAutoCancel(Context context, String msg, boolean success) {
		Notification.Builder builder = newBuilder(context, msg, success ? R.drawable.ok_icon : R.drawable.wrong_icon);
		notifyAutoCancel(context, builder.build(), TIP_CANCEL_DELAY);
	}

	@SuppressWarnings("deprecation")
	private static Notification.Builder newBuilder(Context context, String msg, int iconRes) {
		Notification.Builder builder;
		// API 26 and later require a channel; it is created on first use with low importance and
		// reused afterwards.
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (manager.getNotificationChannel(CHANNEL_ID) == null) {
				manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
						context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
			}
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		// setAutoCancel also removes the message when the user taps it.
		return builder.setSmallIcon(iconRes).setContentTitle(context.getString(R.string.app_name))
				.setContentText(msg).setTicker(msg).setWhen(System.currentTimeMillis()).setAutoCancel(true);
	}

	private static void notifyAutoCancel(Context context, Notification notification, long delay) {
		final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		final int current;
		synchronized (NotificationUtil.class) {
			// Incremented under the lock because callers may post from any thread.
			current = ++sequence;
		}
		// The same id replaces whatever message is currently shown.
		manager.notify(NOTIFY_ID, notification);
		// The main looper lets the delayed cancel run even when the calling thread has no looper.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				synchronized (NotificationUtil.class) {
					// E.g. loading at 0 ms (sequence 1, cancel at 5000) and result at 4000 ms
					// (sequence 2, cancel at 6000): at 5000 the older task sees 1 ≠ 2 and leaves
					// the result showing.
					if (current != sequence) {
						return;
					}
				}
				manager.cancel(NOTIFY_ID);
			}
		}, delay);
	}
}
