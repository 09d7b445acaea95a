/*
 * Maps one SQLite table onto row objects built by a subclass. On construction, setup() asks the
 * subclass for the table name and a prototype row, then sorts that row's column list into key and
 * data columns. Those lists drive every generated statement: the CREATE TABLE text, the query
 * projection, and the reading of each cursor row into a map that backs a new row. All SQL runs on
 * the shared database from DatabaseManager. Batch inserts run inside one transaction and report
 * progress to registered listeners through the inserted and to_insert counters.
 */
package pl.renvivo.android.model;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public abstract class DatabaseTable {
	/**
	 * Table name, used unquoted in every statement; set once in setup() from setDatabaseName().
	 */
	protected String name;
	/**
	 * Primary-key columns; after setup, when an autoincrement key exists, this holds only that
	 * column.
	 */
	protected ArrayList<DatabaseColumn> keyColumns = new ArrayList<DatabaseColumn>();
	protected ArrayList<DatabaseColumn> dataColumns = new ArrayList<DatabaseColumn>();
	/**
	 * Every column, key or data, in the order the prototype row lists them; this order is both the
	 * query projection and the CREATE TABLE column order.
	 */
	protected ArrayList<DatabaseColumn> columns = new ArrayList<DatabaseColumn>();
	/**
	 * Set by setup() on the first autoincrement key; while true, getDefinitionQuery() writes no
	 * separate PRIMARY KEY clause.
	 */
	public boolean autoincrement = false;
	/**
	 * Progress counters for batchInsert(): to_insert is the batch size, inserted the number of
	 * rows reported so far.
	 */
	private int inserted;
	private int to_insert;

	private List<PropertyChangeListener> listener = new ArrayList<PropertyChangeListener>();

	/**
	 * Subclass factory for an empty row; setup() uses one to learn the columns, and makeRow() uses
	 * one per fetched record.
	 */
	public abstract DatabaseRow doMakeRow();

	/**
	 * setup() runs here, before subclass field initializers, so subclass versions of
	 * setDatabaseName() and doMakeRow() must not depend on their own instance fields.
	 */
	public DatabaseTable() {
		setup();
	}
	
	/**
	 * Each field is followed by a comma and the last comma is cut off, so fields {"a","b"} on
	 * table T give CREATE INDEX if not exists idx On T (a,b); fields must hold at least one name,
	 * or the cut removes the opening parenthesis.
	 */
	public void createIndex (String index_name, String[] fields) {
		String sql = "CREATE INDEX if not exists " + index_name + " On " + this.getName() + " ("; 
		for (int i = 0; i < fields.length; i++ ) {
			sql += fields[i] + ",";
		} 
		sql = sql.substring(0, sql.length() - 1) + ")";
		DatabaseManager.getDatabase().execSQL(sql);
	}
	
	/**
	 * Only the first autoincrement key is flagged; from then on keyColumns is cut back to that
	 * column after each listed row, so other key columns remain in columns, marked as keys, but
	 * not in keyColumns.
	 */
	protected void setup() {
		this.setName(setDatabaseName());
		DatabaseColumn autoincrementColumn = null;
		for (RowData data: doMakeRow().getColumnList()) {
			if (data.isRowKey()) {
				DatabaseColumn column = new DatabaseColumn(data.getName(), data.getType());
				this.addKeyColumn(column);
				if (data.isAutoIncrement()) {
					if (!autoincrement) {
						autoincrement = true;
						column.setAutoincrement(true);
						autoincrementColumn = column;
					}
				}
			} else {
				this.addDataColumn(new DatabaseColumn(data.getName(), data.getType()));
			}
			if (autoincrement) {
				this.keyColumns.clear();
				this.keyColumns.add(autoincrementColumn);
			}
		}
	}

	public static DatabaseTable[] getAllTables() {
		return null;
	}

	public String getName() {
		return this.name;
	}

	public ArrayList<DatabaseColumn> getKeyColumns() {
		return this.keyColumns;
	}

	public ArrayList<DatabaseColumn> getDataColumns() {
		return this.dataColumns;
	}

	public ArrayList<DatabaseColumn> getColumns() {
		return this.columns;
	}
	
	/**
	 * Linear, case-sensitive search over all columns; returns the first match, or null when no
	 * name matches.
	 */
	public DatabaseColumn getColumn(String name) {
		DatabaseColumn column = null;
		for (DatabaseColumn c: this.columns) {
			if (c.getName().equals(name)) {
				column = c;
				break;
			}
		}
		return column;
	}

	/**
	 * Wraps each name in double quotes so SQLite reads it as an identifier, e.g. name becomes
	 * "name".
	 */
	public String[] getColumnNames(ArrayList<DatabaseColumn> list) {
		String[] result = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			result[i] = "\"" + list.get(i).getName() + "\"";
		}
		return result;
	}

	protected abstract String setDatabaseName();

	protected void addDataColumn(DatabaseColumn column) {
		this.dataColumns.add(column);
		this.columns.add(column);
	}

	protected void addKeyColumn(DatabaseColumn column) {
		column.setKey(true);
		this.keyColumns.add(column);
		this.columns.add(column);
	}

	protected void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Runs a complete SQL statement and reads the first row's value through the given column's own
	 * reader.
	 */
	protected Object getValueWhere(String where, DatabaseColumn column) {
		Cursor cursor = DatabaseManager.getDatabase().rawQuery(where, null);

		// The cursor is closed before returning; with no rows the method returns null.
		Object value = cursor.moveToFirst() ? column.readValue(cursor) : null;
		cursor.close();
		return value;

	}

	/**
	 * Yields 0 if the query returns no row.
	 */
	public int getCount() {
		int count = 0;
		String where = "SELECT COUNT(*) as count FROM " + getName();
		Cursor cursor = DatabaseManager.getDatabase().rawQuery(where, null);
		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}

	/**
	 * An unknown column name returns null without querying; otherwise the aggregate is aliased to
	 * the column's own name and read with that column's reader.
	 */
	public Object getMaxValueOf(String column_name) {
		DatabaseColumn column = this.getColumn(column_name);
		if (column == null)
			return null;
		String where = "SELECT MAX(\"" + column.getName() + "\") as \""
				+ column.getName() + "\" FROM " + getName() + "";
		return getValueWhere(where, column);
	}

	public Object getMaxValueOf(RowData data) {
		return getMaxValueOf(data.getName());
	}

	/**
	 * Same as getMaxValueOf, using MIN.
	 */
	public Object getMinValueOf(String column_name) {
		DatabaseColumn column = this.getColumn(column_name);
		if (column == null)
			return null;
		String where = "SELECT MIN(\"" + column.getName() + "\") as \""
				+ column.getName() + "\" FROM " + getName() + "";
		return getValueWhere(where, column);
	}

	public Object getMinValueOf(RowData data) {
		return getMinValueOf(data.getName());
	}

	public DatabaseRow[] findAll() {
		return find(false, null, null, null, null);
	}

	public DatabaseRow[] findAll(String orderBy) {
		return find(false, null, null, orderBy, null);
	}

	public DatabaseRow[] find(String where, String[] args, String orderBy) {
		return find(false, where, args, orderBy, null);
	}

	/**
	 * The projection is every column in definition order; each result row becomes a map keyed by
	 * column name, wrapped in a fresh row from makeRow() and marked stored. No match gives an
	 * empty array, not null. where, args, orderBy and limit go straight to SQLiteDatabase.query,
	 * where null means no such clause.
	 */
	public DatabaseRow[] find(boolean distinct, String where, String[] args,
			String orderBy, String limit) {
		log("find where: " + where + " orderBy: " + orderBy + " limit: "
				+ limit);
		Cursor cursor = DatabaseManager.getDatabase().query(distinct,
				getName(), getColumnNames(columns), where, args, null, null,
				orderBy, limit);
		DatabaseRow[] result = new DatabaseRow[cursor.getCount()];
		if (cursor.moveToFirst()) {
			for (int i = 0; i < result.length; i++) {
				// read the values from cursor to hashmap
				HashMap<String, Object> map = cursorToHashMap(cursor);
				result[i] = makeRow(map);
				result[i].stored = true;
				cursor.moveToNext();
			}
		}
		cursor.close();
		return result;
	}

	/**
	 * Keys are column names; values are whatever each column's readValue() takes from the cursor's
	 * current row.
	 */
	protected HashMap<String, Object> cursorToHashMap(Cursor cursor) {
		HashMap<String, Object> result = new HashMap<String, Object>();
		for (DatabaseColumn c : getColumns()) {	
			result.put(c.getName(),c.readValue(cursor));
		}
		return result;
	}

	/**
	 * Runs the full query and keeps only the first row; null when nothing matches.
	 */
	public DatabaseRow findOne(String where, String[] args, String orderBy) {
		DatabaseRow[] result = find(where, args, orderBy);
		if (result.length > 0) {
			return result[0];
		}
		return null;
	}

	/**
	 * Expects the table to have a column named id; the value is bound as a query argument.
	 */
	public boolean hasId(String id) {
		DatabaseRow[] result = this.find("id = ?", new String[] { id }, null);
		if (result.length > 0)
			return true;
		else
			return false;
	}

	/**
	 * Returns the number of rows deleted; the log line shows only the first argument.
	 */
	public int delete(String where, String[] args) {
		log("delete where: " + where + (args != null && args.length > 0 ? args[0] : ""));
		return DatabaseManager.getDatabase().delete(getName(), where, args);
	}

	/**
	 * The same delete with no WHERE clause, so every row goes.
	 */
	public int deleteAll() {
		log("deleteAll");
		return DatabaseManager.getDatabase().delete(getName(), null, null);
	}

	/**
	 * Removes this table's entry in SQLite's sequence table, so the next autoincrement key is
	 * counted from the rows now in the table instead of from the highest key ever issued.
	 */
	public void deleteAutoincrement() {
		log("deleteAutoincrement");
		DatabaseManager.getDatabase().execSQL(
				"DELETE FROM SQLITE_SEQUENCE WHERE name = '" + getName() + "'");
	}

	/**
	 * Each column is written as 'name' type, the autoincrement one followed by PRIMARY KEY
	 * AUTOINCREMENT, and the trailing ", " is cut. Without an autoincrement column, key columns a
	 * and b add a composite key: table T with a, b and c gives create table if not exists T('a'
	 * type, 'b' type, 'c' type, PRIMARY KEY('a', 'b')). The closing parenthesis is added after
	 * logging.
	 */
	public String getDefinitionQuery() {
		String query = "create table if not exists " + getName() + "(";
		for (DatabaseColumn c : getColumns()) {
			query += "'" + c.getName() + "' " + c.getType();
			if (c.isAutoincrement()) {
				query += " PRIMARY KEY AUTOINCREMENT";
			}
			query += ", ";
		}
		query = query.substring(0, query.length() - 2);
		if (!autoincrement) {
			if (this.getKeyColumns().size() > 0) {
				query += ", PRIMARY KEY(";
				for (DatabaseColumn c : this.getKeyColumns()) {
					query += "'" + c.getName() + "', ";
				}
				query = query.substring(0, query.length() - 2);
				query += ")";
			}
		}
		log(query);
		return query + ")";
	}

	public String getDropQuery() {
		log("drop");
		return "drop table if exists " + getName();
	}

	/**
	 * All saves share one transaction, ended in finally: it commits only if
	 * setTransactionSuccessful() is reached, so any failure undoes every row saved before it.
	 * Listeners hear once per saved row.
	 */
	public void batchInsert(DatabaseRow[] rows) {
		to_insert = rows.length;
		inserted = 0;
		try {
			DatabaseManager.getDatabase().beginTransaction();
			for (DatabaseRow row : rows) {
				row.save();
				row.stored = true;
				notifyListeners();
			}

			DatabaseManager.getDatabase().setTransactionSuccessful();
		} catch (SQLiteException e) {
			// The transaction is rolled back: no row of the batch is stored, and the caller is told.
			for (DatabaseRow row : rows) {
				row.stored = false;
			}
			throw e;
		} finally {
			DatabaseManager.getDatabase().endTransaction();
		}
	}

	/**
	 * Same transaction pattern as batchInsert(), calling delete() on each row; no listener events
	 * are sent.
	 */
	public void batchDelete(ArrayList<DatabaseRow> rows) {
		to_insert = rows.size();
		try {
			DatabaseManager.getDatabase().beginTransaction();
			for (DatabaseRow row : rows) {
				row.delete();
				row.stored = false;
			}

			DatabaseManager.getDatabase().setTransactionSuccessful();
		} catch (SQLiteException e) {
			// The transaction is rolled back: every row of the batch is still stored, and the
			// caller is told.
			for (DatabaseRow row : rows) {
				row.stored = true;
			}
			throw e;
		} finally {
			DatabaseManager.getDatabase().endTransaction();
		}
	}

	/**
	 * Copies the array into a list for the overload above.
	 */
	public void batchDelete(DatabaseRow[] rows) {
		batchDelete(new ArrayList<DatabaseRow>(Arrays.asList(rows)));
	}

	/**
	 * Drops the table with all its data and builds it again from the current column lists; the
	 * drop comes first, since the if-not-exists create would otherwise keep the old definition.
	 */
	public void reCreate() {
		String query = this.getDropQuery();
		DatabaseManager.getDatabase().execSQL(query);
		query = this.getDefinitionQuery();
		DatabaseManager.getDatabase().execSQL(query);
	}

	/**
	 * The map read from the cursor becomes the row's values.
	 */
	protected DatabaseRow makeRow(HashMap<String, Object> map) {
		DatabaseRow row = doMakeRow();
		row.map = map;
		return row;
	}

	/**
	 * Debug logging, tagged with the table name, happens only when a subclass turns on useLogs().
	 */
	protected void log(String msg) {
		if (this.useLogs()) {
			Log.d("Table " + getName(), msg);
		}
	}

	protected boolean useLogs() {
		return false;
	}

	/**
	 * Each event carries the batch size as its old value and the number of rows saved before this
	 * one as its new value, so a batch of 3 sends 0, 1 and 2.
	 */
	private void notifyListeners() {
		// One step per saved row, whatever the number of listeners.
		int saved = inserted++;
		for (PropertyChangeListener changeListener : listener) {
			PropertyChangeEvent event = new PropertyChangeEvent(this,
					"inserted", to_insert, saved);
			changeListener.propertyChange(event);
		}
	}

	/**
	 * The listener receives progress events from every later batchInsert().
	 */
	public void addChangeListener(PropertyChangeListener newListener) {
		listener.add(newListener);
	}
}
