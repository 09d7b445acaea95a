/*
 * Tests SelfRefreshDatabaseTable and RefreshRow using two tables of one row type, fruits and veg,
 * filled from a local HttpServer. The /fruits path answers with the current fruits string; every
 * other path answers with one object holding item_fruits and item_veg arrays. Every requested path
 * is recorded in served. Before each test the database is initialised again with both tables and
 * DatabasesUpdatesTable. The tests check that rows are added, replaced and deleted to follow the
 * served array, that only rows with changed values are reported, and that nothing is fetched while
 * offline.
 */
package pl.renvivo.extended_library.refresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.renvivo.android.model.DatabaseColumn;
import pl.renvivo.android.model.DatabaseManager;
import pl.renvivo.android.model.DatabaseRow;
import pl.renvivo.android.model.DatabaseTable;
import pl.renvivo.android.model.RowData;

@RunWith(RobolectricTestRunner.class)
public class SelfRefreshTest {

	/** A caller's row: an id, a name and the time it was last updated. */
	public static class Item extends RefreshRow {
		static RowData id = new RowData("id", true);
		static RowData name = new RowData("name");
		static RowData updated = new RowData(LAST_UPDATED_TIME_NAME);
		/**
		 * Declared as REAL, so prices such as 2.5 and 4.5 are stored and compared as numbers.
		 */
		static RowData price = new RowData("price", DatabaseColumn.COLUMN_TYPE_REAL);
		final ItemTable table;

		Item(ItemTable table) {
			this.table = table;
		}

		public ItemTable getTable() {
			return table;
		}

		public RowData[] getColumnList() {
			return new RowData[] { id, name, updated, price };
		}

		public String getApiRowUrl(Context context, int app_version) {
			return null;
		}
	}

	/** A caller's table that keeps its rows in step with a JSON array served at base + "/" + name. */
	public static class ItemTable extends SelfRefreshDatabaseTable {
		/**
		 * Set in start once the server's port is known, and shared by every table.
		 */
		static String base;
		/**
		 * named stores the name here just before construction, and setDatabaseName returns
		 * whatever this holds when it is called. That is why fruitTable and vegTable are created
		 * one after the other.
		 */
		static String nextName;

		static ItemTable named(String name) {
			nextName = name;
			return new ItemTable();
		}

		public Item doMakeRow() {
			return new Item(this);
		}

		protected String setDatabaseName() {
			return nextName;
		}

		/**
		 * For the fruits table this gives base/fruits.
		 */
		public String getApiUrl(Context context) {
			return base + "/" + getName();
		}

		/**
		 * Every row set is fetched from the table's whole-array URL.
		 */
		public String getApiRowsUrl(Context context, ArrayList<RefreshRow> rows) {
			return getApiUrl(context);
		}

		protected boolean destroyOldRecords() {
			return false;
		}

		/**
		 * With this set to true, rows missing from a served array are deleted. With
		 * savingUpdateTime also true, getLastUpdateTime is filled after a refresh.
		 */
		protected boolean deleteIfNotInJSON() {
			return true;
		}

		protected boolean savingUpdateTime() {
			return true;
		}
	}

	private HttpServer server;
	private final List<String> served = new ArrayList<String>();
	private String fruits;
	private final ItemTable fruitTable = ItemTable.named("fruits");
	private final ItemTable vegTable = ItemTable.named("veg");

	@Before
	public void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			served.add(ex.getRequestURI().getPath());
			String path = ex.getRequestURI().getPath();
			// Any path other than /fruits, including /all, gets the combined object.
			byte[] body = (path.equals("/fruits") ? fruits
					: "{\"item_fruits\":[{\"id\":\"9\",\"name\":\"fig\"}],\"item_veg\":[{\"id\":\"1\",\"name\":\"leek\"}]}").getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		ItemTable.base = "http://127.0.0.1:" + server.getAddress().getPort();
		DatabaseManager.getInstances().clear();
		DatabaseManager.init(RuntimeEnvironment.getApplication(),
				new DatabaseTable[] { fruitTable, vegTable, DatabasesUpdatesTable.getInstance() }, 1, null);
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private String name(ItemTable table, String id) {
		return (String) table.findOne("id = ?", new String[] { id }, null).getValue("name");
	}

	@Test
	public void rowsFollowTheServedArray() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		fruits = "[{\"id\":\"1\",\"name\":\"apple\"},{\"id\":\"2\",\"name\":\"pear\"}]";
		fruitTable.refreshDataFromAPI(context);
		assertEquals(2, fruitTable.getCount());
		assertNotNull(fruitTable.getLastUpdateTime());

		// The second answer drops id 1, renames id 2 and adds id 3, so the count stays 2.
		fruits = "[{\"id\":\"2\",\"name\":\"PEAR\"},{\"id\":\"3\",\"name\":\"plum\"}]";
		fruitTable.refreshDataFromAPI(context);
		assertEquals(2, fruitTable.getCount());
		assertEquals("PEAR", name(fruitTable, "2"));
		assertEquals("plum", name(fruitTable, "3"));

		// The combined answer gives fruits only fig (id 9), so the other fruit rows are deleted
		// and the count is 1. Veg gets leek.
		SelfRefreshDatabaseTable.refreshForAllTables(new SelfRefreshDatabaseTable[] { fruitTable, vegTable },
				ItemTable.base + "/all", context);
		assertEquals("fig", name(fruitTable, "9"));
		assertEquals(1, fruitTable.getCount());
		assertEquals("leek", name(vegTable, "1"));

		Item fig = (Item) fruitTable.findOne("id = ?", new String[] { "9" }, null);
		// refershRow returns false when the values are unchanged. It returns true when the name
		// differs, and it stores the new name.
		assertFalse(fig.refershRow(new JSONObject("{\"id\":\"9\",\"name\":\"fig\"}"), 1));
		assertTrue(fig.refershRow(new JSONObject("{\"id\":\"9\",\"name\":\"date\"}"), 1));
		assertEquals("date", name(fruitTable, "9"));
		assertNotNull(fig.getLastUpdatedTime(1));
	}

	@Test
	public void onlyRowsWhoseValuesChangedAreReported() throws Exception {
		fruits = "[{\"id\":\"1\",\"name\":\"apple\",\"price\":2.5},{\"id\":\"2\",\"name\":\"pear\",\"price\":3.5}]";
		fruitTable.refreshDataFromAPI(RuntimeEnvironment.getApplication());
		ArrayList<RefreshRow> rows = new ArrayList<RefreshRow>();
		for (DatabaseRow row : fruitTable.findAll())
			rows.add((RefreshRow) row);
		// Between the two answers only id 2's price changes, from 3.5 to 4.5. So refreshRows must
		// report just that row and store the new price.
		fruits = "[{\"id\":\"1\",\"name\":\"apple\",\"price\":2.5},{\"id\":\"2\",\"name\":\"pear\",\"price\":4.5}]";
		ArrayList<RefreshRow> updated = RefreshRow.refreshRows(RuntimeEnvironment.getApplication(), rows, 1);
		assertEquals(1, updated.size());
		assertEquals("2", updated.get(0).getValue("id"));
		assertEquals(4.5, fruitTable.findOne("id = ?", new String[] { "2" }, null).getValue("price"));
	}

	@Test
	public void offlineNothingIsFetched() {
		Context context = RuntimeEnvironment.getApplication();
		// With no active network the refresh may throw JSONException, which is ignored. The check
		// that matters is that the server was never asked.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		try {
			fruitTable.refreshDataFromAPI(context);
		} catch (JSONException expected) {
		}
		assertEquals(0, served.size());
	}
}
