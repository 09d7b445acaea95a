/*
 * Tests a database layer through a single brokers table. Before each test the manager's instance
 * list is emptied and the manager is initialised at version 1 with that table. The first test
 * covers inserting, saving, finding, counting, min and max, replacing, deleting, batch insert and
 * delete, a view, and recreating the table. The second uses SQLite triggers that raise ABORT to
 * make batches fail. It checks that the exception reaches the caller, that row count and stored
 * flags are unchanged, and that reopening at version 2 with a null fourth argument keeps the data.
 */
package pl.renvivo.android.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.sqlite.SQLiteException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import pl.renvivo.android.model.DatabaseManager;
import pl.renvivo.android.model.DatabaseRow;
import pl.renvivo.android.model.DatabaseTable;
import pl.renvivo.android.model.DatabaseView;

@RunWith(RobolectricTestRunner.class)
public class BrokersTest {

	private final BrokersTable table = BrokersTable.getInstance();

	@Before
	public void open() {
		DatabaseManager.getInstances().clear();
		DatabaseManager.init(RuntimeEnvironment.getApplication(), new DatabaseTable[] { table }, 1, null);
	}

	/**
	 * The typed fields are a text id, an integer order, text in like and a real number in real.
	 */
	private Brokers broker(String id, int order, String like, double real) {
		Brokers b = new Brokers();
		b.setValue(Brokers.id, id);
		b.setValue(Brokers.order, order);
		b.setValue(Brokers.like, like);
		b.setValue(Brokers.real, real);
		return b;
	}

	@Test
	public void storeFindCountAndRemoveBrokers() {
		broker("1", 5, "tea", 1.5).insert();
		broker("2", 9, "coffee", 2.5).save();
		assertEquals(2, table.getCount());
		DatabaseRow[] found = table.find("id = ?", new String[] { "2" }, null);
		assertEquals(1, found.length);
		assertEquals("coffee", found[0].getValue("like"));
		// The min and max come back as objects and are compared through toString.
		assertEquals("9", table.getMaxValueOf(Brokers.order).toString());
		assertEquals("5", table.getMinValueOf(Brokers.order).toString());

		// Replacing with an existing id overwrites that row and does not add one.
		broker("2", 7, "cocoa", 3.5).replace();
		assertEquals(2, table.getCount());
		assertEquals("cocoa", table.findOne("id = ?", new String[] { "2" }, null).getValue("like"));
		found[0].delete();
		assertEquals(1, table.getCount());

		table.batchInsert(new DatabaseRow[] { broker("3", 1, "a", 0), broker("4", 2, "b", 0) });
		assertEquals(3, table.getCount());
		// A newly built row with id 3 removes the stored one.
		table.batchDelete(new DatabaseRow[] { broker("3", 1, "a", 0) });
		assertEquals(2, table.getCount());

		DatabaseView view = new DatabaseView("cheap", "CREATE VIEW IF NOT EXISTS cheap AS SELECT * FROM brokers WHERE real < 1") {
			public DatabaseRow doMakeRow() {
				return new Brokers();
			}
		};
		// Trace: rows 1 (1.5) and 4 (0) remain, so real < 1 matches one row.
		assertEquals(1, view.find(null, null, null).length);

		table.reCreate();
		// Recreating the table leaves it empty.
		assertEquals(0, table.getCount());
	}

	@Test
	public void aRefusedBatchIsReportedAndANewerVersionOpensWithoutAnUpdater() {
		// This trigger aborts any insert of id 'bad', and the next one aborts any delete of id
		// '1'.
		DatabaseManager.getDatabase().execSQL("CREATE TRIGGER no_bad BEFORE INSERT ON brokers WHEN NEW.id = 'bad' BEGIN SELECT RAISE(ABORT, 'refused'); END");
		DatabaseManager.getDatabase().execSQL("CREATE TRIGGER keep_1 BEFORE DELETE ON brokers WHEN OLD.id = '1' BEGIN SELECT RAISE(ABORT, 'refused'); END");
		Brokers good = broker("5", 1, "a", 0);
		try {
			// The good row comes first, yet the failed batch leaves it unstored and the table
			// empty.
			table.batchInsert(new DatabaseRow[] { good, broker("bad", 2, "b", 0) });
			fail();
		} catch (SQLiteException expected) {
		}
		assertFalse(ReflectionHelpers.<Boolean>getField(good, "stored"));
		assertEquals(0, table.getCount());
		Brokers one = broker("1", 1, "a", 0);
		Brokers two = broker("2", 2, "b", 0);
		one.save();
		two.save();
		try {
			// The delete of two would succeed alone, but the failure on one leaves both rows and
			// keeps two marked as stored.
			table.batchDelete(new DatabaseRow[] { two, one });
			fail();
		} catch (SQLiteException expected) {
		}
		assertTrue(ReflectionHelpers.<Boolean>getField(two, "stored"));
		assertEquals(2, table.getCount());

		DatabaseManager.getInstances().clear();
		// Reopening at version 2 keeps both rows.
		DatabaseManager.init(RuntimeEnvironment.getApplication(), new DatabaseTable[] { table }, 2, null);
		assertEquals(2, table.getCount());
	}
}
