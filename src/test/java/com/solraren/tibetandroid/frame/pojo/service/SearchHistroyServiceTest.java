/*
 * Tests SearchHistroyService's add, substring lookup, cap and clear, each on a freshly opened
 * database. The add helper sleeps 2 ms after each insert so that entries get distinct times. That
 * keeps the newest-first order of the results fixed.
 */
package com.solraren.tibetandroid.frame.pojo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.solraren.tibetandroid.frame.pojo.SearchHistroy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The scenic search history as ScenicSearchFragment uses it: add, look up while typing, clear. */
@RunWith(RobolectricTestRunner.class)
public class SearchHistroyServiceTest {

	private SearchHistroyService service;

	@Before
	public void setUp() {
		OpenHelperManager.setHelper(null); // the helper is static: a new one opens this test's database
		service = new SearchHistroyService();
	}

	private void add(String content) throws InterruptedException {
		service.add(content);
		Thread.sleep(2); // the next one is newer
	}

	@Test
	public void typedTextFindsTheEntriesContainingItNewestFirst() throws Exception {
		add("纳木错");
		add("拉萨");
		add("羊卓雍措");
		add("拉萨河");
		List<SearchHistroy> found = service.queryFuzzyByCon("拉萨");
		assertEquals(2, found.size());
		assertEquals("拉萨河", found.get(0).getContent());
		assertEquals("拉萨", found.get(1).getContent());
		// An empty query matches every entry.
		assertEquals(4, service.queryFuzzyByCon("").size());
	}

	@Test
	public void atMostTheTwentyNewestAndNoDuplicates() throws Exception {
		for (int i = 1; i <= 22; i++) {
			add("spot " + i);
		}
		// Adding text that is already stored returns false and adds no row.
		assertFalse(service.add("spot 5"));
		List<SearchHistroy> all = service.queryFuzzyByCon("spot");
		// Of 22 entries, the lookup returns the 20 newest, spot 22 down to spot 3. getCount still
		// reports all 22 rows, so the cap limits what is returned, not what is stored.
		assertEquals(20, all.size());
		assertEquals("spot 22", all.get(0).getContent());
		assertEquals("spot 3", all.get(19).getContent());
		assertEquals(22L, (long) service.getCount());
	}

	@Test
	public void clearEmptiesTheHistory() throws Exception {
		add("拉萨");
		assertTrue(service.clearTableZero());
		assertTrue(service.queryFuzzyByCon("").isEmpty());
		assertTrue(service.add("拉萨"));
		// After clearTableZero, the first new entry gets id 1, so the clear also restarts the id
		// sequence.
		assertEquals(Integer.valueOf(1), service.queryFuzzyByCon("").get(0).getSearch_id());
	}
}
