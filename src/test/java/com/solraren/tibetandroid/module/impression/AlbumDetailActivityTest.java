/*
 * Opens a favourite photo from the Me tab's favourites list that UserSteps.meList builds and
 * checks the photo page. The checks cover its page mark and caption, the read mark it stores,
 * toggling the favourite three times, a share, and the zoom intent. Finishing the page at the end
 * shows the list refreshed without the photo last unfavourited. text() and res() read a TextView's
 * string and the resource an ImageView's drawable was made from.
 */
package com.solraren.tibetandroid.module.impression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solraren.tibetandroid.AppRunner;
import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.pojo.service.AlbumItemReadStatusService;
import com.solraren.tibetandroid.module.me.FavoritesActivity;
import com.solraren.tibetandroid.module.scenic.UserSteps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A favourite photo's page, opened from the Me tab's favourites list. */
@RunWith(RobolectricTestRunner.class)
public class AlbumDetailActivityTest {

	@Before
	public void setUp() throws Exception {
		AppRunner.fresh();
	}

	@Test
	public void aPhotoFromTheFavouritesList() throws Exception {
		FavoritesActivity list = UserSteps.meList(R.id.me_portrait_layout_favorites, "m2", "m7");
		UserSteps.tapRow(list, "转经筒");
		AlbumDetailActivity photo = AppRunner.next(list);
		assertEquals("1/1", text(photo, R.id.album_detail_page_num_mark));
		assertEquals("转经筒", text(photo, R.id.album_detail_page_textview_sub_title));
		// Opening the page is the only step before this check, so the read mark comes from that
		// alone.
		assertNotNull(new AlbumItemReadStatusService().queryById(0, 2)); // marked read

		ImageView favourite = (ImageView) photo.findViewById(R.id.album_detail_page_imageview_favorites);
		assertEquals(View.VISIBLE, favourite.getVisibility());
		assertEquals(View.VISIBLE, photo.findViewById(R.id.album_detail_page_imageview_share).getVisibility());
		// The icon starts as already favourited, since the photo was reached through the
		// favourites list.
		assertEquals(R.drawable.icon_favorites_already, res(favourite));
		photo.findViewById(R.id.album_detail_page_layout_favorites).performClick();
		// Each click's new icon is waited for rather than read at once, and three clicks leave the
		// photo unfavourited.
		assertTrue(AppRunner.idleUntil(() -> res(favourite) == R.drawable.icon_favorites, 10000));
		photo.findViewById(R.id.album_detail_page_layout_favorites).performClick();
		assertTrue(AppRunner.idleUntil(() -> res(favourite) == R.drawable.icon_favorites_already, 10000));
		photo.findViewById(R.id.album_detail_page_layout_favorites).performClick();
		assertTrue(AppRunner.idleUntil(() -> res(favourite) == R.drawable.icon_favorites, 10000));

		photo.findViewById(R.id.album_detail_page_layout_share).performClick();
		UserSteps.shareOnQQ(photo);
		assertEquals(photo.getString(R.string.third_share_success),
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastTxt)).getText().toString());

		photo.findViewById(R.id.album_detail_page_image).performClick();
		// The image click is checked by the intent it starts, without opening
		// ImpressionImageActivity.
		Intent zoom = shadowOf(photo).getNextStartedActivity();
		assertEquals(ImpressionImageActivity.class.getName(), zoom.getComponent().getClassName());
		assertTrue(zoom.getStringExtra("imageurl"), zoom.getStringExtra("imageurl").endsWith("/media/m2.png"));

		photo.finish();
		AppRunner.idleFor(100);
		// Only the unfavourited photo leaves the list; the other row stays.
		assertTrue(UserSteps.rows(list), !UserSteps.rows(list).contains("转经筒") && UserSteps.rows(list).contains("休憩"));
	}

	private static String text(AlbumDetailActivity photo, int id) {
		return ((TextView) photo.findViewById(id)).getText().toString();
	}

	private static int res(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}
}
