/*
 * Drives the app under Robolectric for tests. fresh puts back the static state that earlier tests
 * in the same JVM left behind and starts the server. launch, start and next open activities as the
 * system would, following the chain of intents from one activity to the next. idleUntil and
 * idleFor run the main looper so background work can post back. describe and screenshot turn a
 * view tree into text or a PNG for assertions and inspection.
 */
package com.solraren.tibetandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.solraren.library.frame.sensor.HLSensorManager;
import com.solraren.library.frame.util.MathUtil;
import com.solraren.stubserver.StubServer;
import com.solraren.tibetandroid.frame.application.HLApplication;
import com.solraren.tibetandroid.frame.pojo.DriveRoad;
import com.solraren.tibetandroid.frame.pojo.service.DriveRoadService;
import com.solraren.tibetandroid.frame.util.HLConstants;
import com.solraren.tibetandroid.frame.volley.task.VolleyManger;
import com.solraren.tibetandroid.module.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the app the way a user does: from the launcher, with the stand-in server up. */
public final class AppRunner {

	private AppRunner() {
	}

	public static StubServer server() throws IOException {
		return StubServer.start();
	}

	/**
	 * A new process's state for each test: the static user and first-start flag, a fresh
	 * database, a new request queue and sensor manager for this test's application, and the
	 * stand-in server up.
	 */
	public static StubServer fresh() throws IOException {
		// Static fields survive from test to test in one JVM, so each is set back to what a newly
		// started process would hold.
		HLConstants.isFirstStart = true;
		HLApplication.setOnlineUserInfo(null);
		// With the helper cleared, the next OpenHelperManager.getHelper call builds a new one for
		// this test's database.
		OpenHelperManager.setHelper(null);
		com.nineoldandroids.animation.ValueAnimator.clearAllAnimations(); // the last test's
		if (VolleyManger.getInstance() != null) {
			VolleyManger.getInstance().destroy(); // a request the last test cut off holds back the same one
		}
		// Cleared so the next instances are built for this test's application; the destroy above
		// has to come first, because the old queue can't be reached once the field is null.
		ReflectionHelpers.setStaticField(VolleyManger.class, "instance", null);
		ReflectionHelpers.setStaticField(HLSensorManager.class, "instance", null);
		HLApplication.getHLApplication().initVolleryManager();
		return server();
	}

	/** A route's saved download progress read as a number, as the app reads it; NaN while none is saved. */
	public static float savedProgress(String id) {
		DriveRoad road = new DriveRoadService().queryById(id);
		// A progress of "42.5" gives 42.5f. A missing road or a non-numeric progress gives NaN,
		// which tests must check with Float.isNaN, since NaN never equals itself.
		return road != null && MathUtil.isNumber(road.getProgress()) ? Float.parseFloat(road.getProgress()) : Float.NaN;
	}

	/** Home, as the guide leaves it, with the tile at index tapped: the section it opens. */
	public static <T extends Activity> T openTile(int index) {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) home.findViewById(R.id.mainGridView);
		// The same index serves as both position and id for the click.
		grid.performItemClick(grid.getChildAt(index), index, index);
		return next(home);
	}

	/** The manifest's launcher activity, started, resumed and visible. */
	public static Activity launch() {
		// The activity is found through the manifest's launcher intent, so the test follows a
		// change of launcher without naming a class.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return start(intent);
	}

	/** Starts the activity an intent names, as the system would. */
	public static <T extends Activity> T start(Intent intent) {
		return start(intent, null);
	}

	/** Starts it for a result of caller's, which it then sees as its calling activity. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T start(Intent intent, Activity caller) {
		try {
			// Needs an explicit intent: getComponent() must not be null.
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
			if (caller != null) {
				// Makes getCallingActivity() return caller, as it would after
				// startActivityForResult.
				shadowOf(controller.get()).setCallingActivity(caller.getComponentName());
			}
			return controller.setup().visible().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The activity that `from` started last, started in its turn. */
	public static <T extends Activity> T next(Activity from) {
		// Peeked first, because getNextStartedActivity removes the entry; the for-result record is
		// then compared with the intent it took.
		ShadowActivity.IntentForResult forResult = shadowOf(from).peekNextStartedActivityForResult();
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
		}
		// filterEquals compares action, data, type, component and categories, not extras. A
		// startActivityForResult from `from` makes it the caller; a plain startActivity gives no
		// caller.
		return start(intent, forResult != null && forResult.intent.filterEquals(intent) ? from : null);
	}

	/** Runs the main looper, letting background work (the network) post back, until cond holds. */
	public static boolean idleUntil(BooleanSupplier cond, long timeoutMs) {
		// Wall-clock deadline, because real background threads do the network work while the
		// looper runs.
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			// Runs every task now due on the main looper, including posts that background threads
			// made since the last pass.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return true;
			}
			// The condition is checked after each pass and before the deadline test, so a result
			// that arrives on the last pass still counts.
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				// The pause gives background threads time to post; with timeoutMs 1000 there are
				// at most about 50 passes.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Restores the interrupt flag so the caller can see it.
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}

	/** Lets the main looper's clock run on, for delayed posts. */
	public static void idleFor(long ms) {
		// Moves the looper's virtual clock forward, so delayed posts run without any real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	public static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The visible views of a tree, one a line: type, id name, and text. */
	public static String describe(View view) {
		StringBuilder sb = new StringBuilder();
		describe(view, 0, sb);
		return sb.toString();
	}

	private static void describe(View view, int depth, StringBuilder sb) {
		// A view that is not visible is left out together with its whole subtree, since its
		// children are never visited.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		sb.append("  ".repeat(depth)).append(view.getClass().getSimpleName());
		// Views with NO_ID (-1) are skipped.
		if (view.getId() > 0) {
			try {
				sb.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
			} catch (RuntimeException ignored) {
				// an id made in code has no name
			}
		}
		// Empty text is left out so empty fields add no quotes.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(" \"").append(((TextView) view).getText()).append('"');
		}
		// Bounds are added when the describe.bounds system property is set to any value, and are
		// written as, for example, "[0,48 320x100]".
		if (System.getProperty("describe.bounds") != null) {
			sb.append(" [").append(view.getLeft()).append(',').append(view.getTop()).append(' ').append(view.getWidth()).append('x').append(view.getHeight()).append(']');
		}
		if (view instanceof AdapterView) {
			// An AdapterView's children are only the rows on screen; items= gives the adapter's
			// full count.
			sb.append(" items=").append(((AdapterView<?>) view).getCount());
		}
		sb.append('\n');
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				describe(group.getChildAt(i), depth + 1, sb);
			}
		}
	}

	/** Draws a view tree as it shows and writes it as a PNG. */
	public static void screenshot(View root, String file) throws IOException {
		idleFor(100); // lets a pending layout pass run
		// Math.max(1, ...) is needed because Bitmap.createBitmap throws for a width or height of
		// 0, which a view that was never laid out has.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// try-with-resources closes the stream even when compress fails.
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The quality of 100 has no effect for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
