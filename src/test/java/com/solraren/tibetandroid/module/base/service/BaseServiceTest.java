/*
 * Checks that a BaseService subclass for an entity whose @DatabaseTable gives no name can save a
 * row, treat its cache time as fresh, and empty its table. The shared open helper is dropped
 * first, so the service works on this test's own database and not on one an earlier test opened.
 */
package com.solraren.tibetandroid.module.base.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.solraren.library.frame.util.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A table whose entity leaves its name to the library. */
@RunWith(RobolectricTestRunner.class)
public class BaseServiceTest {

	@DatabaseTable
	public static class Note {
		@DatabaseField(generatedId = true)
		Integer id;
		@DatabaseField
		String cache_date_time;
	}

	static class NoteService extends BaseService<Note> {
	}

	@Test
	public void aTableNamedByItsClassReadsItsCacheTimeAndClears() {
		OpenHelperManager.setHelper(null); // the helper is static: a new one opens this test's database
		NoteService service = new NoteService();
		Note note = new Note();
		// A cache time of now is what lets isExpired report false just after the save; clearTable
		// then has to leave a count of zero.
		note.cache_date_time = DateUtil.getNowString();
		service.addOrUpdateObj(note);
		assertFalse(service.isExpired());
		assertTrue(service.clearTable());
		assertEquals(0L, (long) service.getCount());
	}
}
