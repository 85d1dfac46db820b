/*
 * Stores and reads back read marks through the database services, the way the screens do. A diary
 * segment marked read must be found by its date and place. Photo marks and album marks must be
 * added once, then counted, listed and looked up by id. Each test clears OpenHelperManager's
 * static helper first, so the services open the current test's database. The diary lookup uses a
 * new service instance, so the mark must come from storage.
 */
package com.solraren.tibetandroid.frame.pojo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.solraren.tibetandroid.frame.pojo.AlbumItemReadStatus;
import com.solraren.tibetandroid.frame.pojo.AlbumReadStatus;
import com.solraren.tibetandroid.frame.pojo.DriveDiaryDetail;
import com.solraren.tibetandroid.frame.pojo.DriveDiarySegments;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Read marks of diary places and album photos, stored and found the way the screens do it. */
@RunWith(RobolectricTestRunner.class)
public class ReadMarkServicesTest {

	@Before
	public void setUp() {
		OpenHelperManager.setHelper(null); // the helper is static: a new one opens this test's database
	}

	/** DriveDiaryDetailFragment marks a seen place; the catalog finds it by date and place. */
	@Test
	public void diaryPlaceIsReadOnItsDateOnly() {
		// The JSON gives two segments on one day. Only the first is marked and stored, so the
		// second place must not be found.
		DriveDiaryDetail detail = new Gson().fromJson("{\"days\":[{\"date\":\"2014-07-01\",\"segments\":["
				+ "{\"type\":\"2\",\"title\":\"Day one\",\"place\":\"Lhasa\"},{\"type\":\"3\",\"text\":\"a\",\"place\":\"Nagqu\"}]}]}",
				DriveDiaryDetail.class);
		DriveDiarySegments seen = detail.getDays().get(0).getSegments().get(0);
		// The date is set on the segment itself because the JSON holds it only on the day, and the
		// lookup matches on the segment's date.
		seen.setDate("2014-07-01");
		seen.setIsRead("1");
		DriveDiarySegmentsService service = new DriveDiarySegmentsService();
		assertTrue(service.addOrUpdateObj(seen));

		DriveDiarySegments catalog = new DriveDiarySegmentsService().queryByDatePlace("2014-07-01", "Lhasa");
		assertNotNull(catalog);
		assertEquals("1", catalog.getIsRead());
		// Both date and place must match. The right place on another date gives null, and so does
		// another place on the right date.
		assertNull(service.queryByDatePlace("2014-07-02", "Lhasa"));
		assertNull(service.queryByDatePlace("2014-07-01", "Nagqu"));
	}

	/** AlbumDetailPageAdapter marks photos and then the album; the album screens read them back. */
	@Test
	public void albumPhotosAndAlbumAreReadOnceMarked() {
		AlbumItemReadStatusService items = new AlbumItemReadStatusService();
		AlbumReadStatusService albums = new AlbumReadStatusService();
		// Photo 11 appears twice. The queryById check before adding is what keeps a second mark
		// from being written, and the count of 2 below relies on it.
		for (int photo : new int[] { 11, 12, 11 }) {
			if (items.queryById(7, photo) == null) {
				AlbumItemReadStatus mark = new AlbumItemReadStatus();
				mark.setAlbumId(7);
				mark.setItemId(photo);
				mark.setRead(true);
				assertTrue(items.addOrUpdate(mark));
			}
		}
		AlbumItemReadStatus other = new AlbumItemReadStatus();
		other.setAlbumId(8);
		other.setItemId(11);
		other.setRead(true);
		// A mark for the same photo id in album 8 must not count toward album 7.
		items.addOrUpdate(other);

		assertEquals(2, items.getAlbumItemCountById(7));
		List<AlbumItemReadStatus> read = items.queryById(7);
		assertEquals(2, read.size());
		assertEquals(11, read.get(0).getItemId());
		assertTrue(read.get(0).isRead());
		assertNull(items.queryById(7, 13));

		// Marking an album's photos writes no album mark. The album has one only after it is added
		// below.
		assertNull(albums.queryById(7));
		AlbumReadStatus album = new AlbumReadStatus();
		album.setAlbumId(7);
		album.setRead(true);
		assertTrue(albums.addOrUpdate(album));
		List<AlbumReadStatus> all = albums.queryAll();
		assertEquals(1, all.size());
		assertEquals(7, all.get(0).getAlbumId());
		assertTrue(all.get(0).isRead());
		assertNotNull(albums.queryById(7));
	}
}
