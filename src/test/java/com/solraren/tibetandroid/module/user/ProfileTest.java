package com.solraren.tibetandroid.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.solraren.tibetandroid.AppRunner;
import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.application.HLApplication;
import com.solraren.tibetandroid.frame.pojo.HLUser;
import com.solraren.tibetandroid.module.base.BaseActivity;
import com.solraren.tibetandroid.module.me.MeMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;

/** The signed-in user's profile and header background, reached from the Me tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

	/**
	 * Every fake photo is filled with this colour, so finding it in a view proves the picked image
	 * reached that view.
	 */
	private static final int PHOTO = 0xFFD83B3B;

	@Before
	public void setUp() throws Exception {
		AppRunner.fresh();
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // graphics' natives load here, not on a loader thread
	}

	@Test
	public void profileChangesReachTheServerAndTheMeTab() throws Exception {
		// The user before the edit is kept to show that the avatar changes.
		HLUser before = ServerUsers.signUp("qq", "me2-p" + System.nanoTime(), "老张");
		MeMainActivity me = AppRunner.openTile(3);
		me.findViewById(R.id.me_portrait_imageview_portrait).performClick();
		// Kept to hand the profile's result back to the Me screen at the end.
		Intent toProfile = shadowOf(me).peekNextStartedActivity();
		UserMainActivity profile = AppRunner.next(me);
		assertEquals("老张", text(profile, R.id.user_info_menu_item_name_edittext));
		// The sign-up sends sex=2, which the profile shows as 男; choosing 女 below is saved as 1.
		assertEquals("男", row(profile, R.id.user_info_menu_item_sex));

		((EditText) profile.findViewById(R.id.user_info_menu_item_name_edittext)).setText("小张");
		profile.findViewById(R.id.user_info_menu_item_sex).performClick();
		// The sex options are found by their text in the dialog's view tree.
		clickText(AppRunner.latestDialog().getWindow().getDecorView(), "女");
		profile.findViewById(R.id.user_info_menu_item_position).performClick();
		View cities = AppRunner.latestDialog().getWindow().getDecorView();
		((NumberPicker) cities.findViewById(R.id.citypicker)).setValue(5);
		cities.findViewById(R.id.btn_ok).performClick();
		profile.findViewById(R.id.user_info_menu_item_birthday).performClick();
		DatePickerDialog date = (DatePickerDialog) AppRunner.latestDialog();
		// Months are zero-based here, so (1990, 0, 5) is shown and saved as 1990-01-05.
		date.updateDate(1990, 0, 5);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		profile.findViewById(R.id.user_info_imageview_portrait).performClick();
		pickPhoto(profile, profile.getString(R.string.user_registry_choose_from_album));
		assertEquals("北京 海淀区", row(profile, R.id.user_info_menu_item_position));
		assertEquals("1990-01-05", row(profile, R.id.user_info_menu_item_birthday));
		assertEquals(PHOTO, pixel(((ImageView) profile.findViewById(R.id.user_info_imageview_portrait)).getDrawable()));

		profile.findViewById(R.id.rightImgBtn).performClick();
		// The save finishes the screen only after the server has answered, hence the wait with
		// 5000 as the limit.
		assertTrue(AppRunner.idleUntil(profile::isFinishing, 5000));
		HLUser after = HLApplication.getOnlineUserInfo();
		// One joined string checks all four saved fields; the 1 is the 女 chosen above.
		assertEquals("小张 1 北京 海淀区 1990-01-05", after.getName() + " " + after.getSex() + " " + after.getCity_name() + " " + after.getBirthday());
		// The avatar now points at an upload path and no longer matches the one from sign-up.
		assertTrue(after.getAvatar().contains("/media/up"));
		assertNotEquals(before.getAvatar(), after.getAvatar());

		// Without this result the Me screen would keep the old name.
		shadowOf(me).receiveResult(toProfile, shadowOf(profile).getResultCode(), null);
		assertEquals("小张", text(me, R.id.me_portrait_textview_username));
	}

	@Test
	public void onlyChangedFieldsAreSentAndAnEmptyNameIsRefused() throws Exception {
		ServerUsers.signUp("qq", "me2-r" + System.nanoTime(), "卓玛");
		UserMainActivity profile = AppRunner.start(new Intent(HLApplication.getHLApplication(), UserMainActivity.class));
		profile.findViewById(R.id.rightImgBtn).performClick();
		// With nothing edited, a save sends nothing and only toasts.
		assertEquals("无修改信息！", toast());

		EditText name = (EditText) profile.findViewById(R.id.user_info_menu_item_name_edittext);
		name.setText("");
		profile.findViewById(R.id.rightImgBtn).performClick();
		assertEquals("用户名不能为空！", toast());
		// Putting back the same name makes it no longer a change, as the sent keys below show.
		name.setText("卓玛");

		// the city starts empty: setting it is a change, and the only one sent
		profile.findViewById(R.id.user_info_menu_item_position).performClick();
		// Confirming without moving the picker picks its first entry, 北京 东城区.
		AppRunner.latestDialog().findViewById(R.id.btn_ok).performClick();
		profile.findViewById(R.id.rightImgBtn).performClick();
		// Read right after the tap, the form holds only the changed city and the token, and no
		// name.
		assertEquals(Set.of("city_name", "token"), sent(profile).keySet());
		assertTrue(AppRunner.idleUntil(profile::isFinishing, 5000));
		assertEquals("北京 东城区", HLApplication.getOnlineUserInfo().getCity_name());
	}

	@Test
	public void aPhotoForTheHeaderIsUploadedAsTheBackgroundAndShown() throws Exception {
		ServerUsers.signUp("qq", "me2-b" + System.nanoTime(), "次仁");
		// The provider is registered under the media store's authority before the camera row is
		// tapped, so it is in place when the capture flow calls it.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		MeMainActivity me = AppRunner.openTile(3);
		me.findViewById(R.id.me_portrait_layout_bg).performClick();
		pickPhoto(me, me.getString(R.string.user_registry_capture_with_camera));
		// The upload is asynchronous: first the user's background address is awaited, then the
		// header's pixel, since the image loads after that.
		assertTrue(AppRunner.idleUntil(() -> HLApplication.getOnlineUserInfo().getBackground_image() != null, 5000));
		assertTrue(HLApplication.getOnlineUserInfo().getBackground_image().contains("/media/up"));
		ImageView header = (ImageView) me.findViewById(R.id.me_portrait_imageview_bg);
		assertTrue(AppRunner.idleUntil(() -> pixel(header.getDrawable()) == PHOTO, 5000));
	}

	/**
	 * Taps a row of the camera/album sheet, then plays the camera or gallery and the crop app:
	 * each writes a red photo where it is asked to, and the picker's result goes back to caller.
	 */
	private static void pickPhoto(Activity caller, String row) throws Exception {
		// The sheet is the newest dialog; its row is found by text.
		clickText(AppRunner.latestDialog().getWindow().getDecorView(), row);
		// Kept so the picker's final result can be passed back to caller.
		Intent toPicker = shadowOf(caller).peekNextStartedActivity();
		Activity picker = AppRunner.next(caller);
		// The picker asks the camera or gallery for a result; only the intent is needed, not the
		// request code.
		Intent source = shadowOf(picker).getNextStartedActivityForResult().intent;
		// A camera intent names its output file in EXTRA_OUTPUT.
		Uri photo = source.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		if (photo == null) { // the gallery hands back a photo of its own
			photo = Uri.fromFile(new File(picker.getCacheDir(), "gallery.png"));
		}
		writePhoto(photo);
		// Both routes hand the photo's address back as the result's data.
		shadowOf(picker).receiveResult(source, Activity.RESULT_OK, new Intent().setData(photo));
		Intent crop = shadowOf(picker).getNextStartedActivityForResult().intent;
		// The crop must be asked to work on the very photo just written.
		assertEquals(photo, crop.getData());
		// The crop writes to its own EXTRA_OUTPUT and answers with an empty intent, so the picker
		// has to read the cropped image from that file.
		writePhoto(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		shadowOf(picker).receiveResult(crop, Activity.RESULT_OK, new Intent());
		// Once cropped, the picker finishes on its own; its code and intent then go to caller as a
		// real result would.
		assertTrue(picker.isFinishing());
		shadowOf(caller).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/**
	 * The media scanner that Android runs on a camera intent's file:// output for an app of an
	 * old target SDK: it keeps the file's address.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		@Override
		public boolean onCreate() {
			// Returning true lets the provider load; the other members answer nothing.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static void writePhoto(Uri uri) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(PHOTO);
		// The path is opened directly, so only file addresses work here.
		try (FileOutputStream out = new FileOutputStream(uri.getPath())) {
			// PNG is lossless, so the decoded pixels equal PHOTO exactly; a lossy format could
			// shift the colour and fail the pixel checks.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static int pixel(Drawable drawable) {
		// Any other drawable, or none, gives 0, which never matches PHOTO, so polling goes on.
		if (!(drawable instanceof BitmapDrawable)) {
			return 0;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		// The centre pixel is used, e.g. (32, 32) of a 64 by 64 bitmap, so scaling or a small crop
		// at the edges still shows the photo.
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> sent(BaseActivity activity) throws Exception {
		// The field is private to BaseActivity, so it is looked up on that class, not on the
		// activity's own class; renaming it breaks this lookup.
		Field parms = BaseActivity.class.getDeclaredField("parms");
		parms.setAccessible(true);
		// Field.get hands back the map itself, so it shows the fields of the last request built.
		return (Map<String, String>) parms.get(activity);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String row(Activity activity, int rowId) {
		return ((TextView) activity.findViewById(rowId).findViewById(R.id.user_info_menu_item_value_tv)).getText().toString();
	}

	private static String toast() {
		// Assumes a toast has already been shown.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastTxt)).getText().toString();
	}

	private static boolean clickText(View view, String text) {
		// contentEquals compares the text's characters, whatever CharSequence type the view holds.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			// The first match in depth-first order is clicked and its performClick result
			// returned.
			return view.performClick();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (clickText(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		// False tells the caller's loop that this branch held no match.
		return false;
	}
}
