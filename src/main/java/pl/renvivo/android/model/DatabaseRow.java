/*
 * Base for one record whose values live in a name-to-value map and are written to the currently
 * selected database of DatabaseManager. Subclasses supply the table and the RowData list; setValue
 * and getValue fill and read the map, save and insert write it, and delete removes the matching
 * row. The stored flag follows the outcome of the latest write or delete.
 */
package pl.renvivo.android.model;

import android.content.ContentValues;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

public abstract class DatabaseRow {

	/**
	 * Created lazily by setValue or getValue, so it stays null until one of them runs; insertRow
	 * and save check for that.
	 */
	public HashMap<String, Object> map;
	boolean stored;
	private static String TAG ;
	
	public DatabaseRow() {
		TAG = this.getClass().getSimpleName();
	}
	public HashMap<String, Object> createHashMap(){
		return new HashMap<String, Object>();
	}
	
	public abstract DatabaseTable getTable();

	public void insert() {
		DatabaseTable table = getTable();
		ContentValues values = new ContentValues();
		String columns = "";
		for (DatabaseColumn column : table.getColumns()) {
			columns = columns + column.getName() + " = ?" + ", ";
			// Names are quoted, as in the table's definition, so keywords can name columns.
			if (column.getType().equals(DatabaseColumn.COLUMN_TYPE_BLOB))
				values.put("\"" + column.getName() + "\"", (byte[]) map.get(column.getName()));
			else {
				// Every non-blob column must have a value in the map, or toString throws here.
				String temp = map.get(column.getName()).toString();
				values.put("\"" + column.getName() + "\"", temp);
			}
		}
		// Drops the trailing ", ": for columns id and name the text becomes "id = ?, name = ?".
		// With no columns the empty string makes substring throw.
		columns =  columns.substring(0, columns.length() - 2);
		table.log("insrt columns:'" + columns);
		DatabaseManager.getDatabase().insert(table.getName(), columns, values);
		stored = true;
	}

	public long replace() {
		DatabaseTable table = getTable();
		StringBuilder bColumns = new StringBuilder();
		ContentValues values = new ContentValues();
		Iterator<DatabaseColumn> it = table.getColumns().iterator();
		DatabaseColumn column;
		while(it.hasNext()) {
			column = it.next();
			bColumns.append("''").append(column.getName()).append("'  =?").append((it.hasNext()? ", ":""));
			// Unlike insert, columns missing from the map are left out of the values, so the
			// database fills them itself.
			if(null!=map.get(column.getName())) {
				if(column.getType().equals(DatabaseColumn.COLUMN_TYPE_BLOB)) {
					values.put("\"" + column.getName() + "\"", (byte[]) map.get(column.getName()));
				}
				else values.put("\"" + column.getName() + "\"", map.get(column.getName()).toString());
			}
		}
		table.log("replace columns: "+bColumns.toString());
		// replaceOrThrow gives the new row ID, or -1 when the row could not be written, and throws
		// on SQL errors.
		long l = DatabaseManager.getDatabase().replaceOrThrow(table.getName(), bColumns.toString(), values);
		stored = !(l<0);
		return l;
	}

	public void insertRow() {
		if(map==null){
			Log.d("Table "+getTable().getName(), " couldnt save object - empty object");
			return;
		}
		insert();
	}

	public void setValue(String name, Object value) {
		if (map == null)
			map = createHashMap();
		map.put(name, value);
	}

	public void setValue(RowData data, Object value) {
		setValue(data.getName(), value);
	}

	public Object getValue(String name) {
		if (map == null)
			map = createHashMap();
		return map.containsKey(name) ? map.get(name) : null;
	}

	/**
	 * The casts only check the stored type, throwing ClassCastException on a mismatch; blob and
	 * other types come back unchanged.
	 */
	public Object getValue(RowData data) {
		Object object = getValue(data.getName());
		if (object == null) {
			object = null;
		} else {
			if (data.getType().equals(DatabaseColumn.COLUMN_TYPE_TEXT))
				object = (String) object;
			else if (data.getType().equals(DatabaseColumn.COLUMN_TYPE_INTEGER))
				object = (Integer) object;
			else if (data.getType().equals(DatabaseColumn.COLUMN_TYPE_REAL))
				object = (Double) object;
		}
		return object;
	}

	/**
	 * A missing value becomes "", any other is converted with toString.
	 */
	public String getValueString(RowData data) {
		Object value = getValue(data);
		if(value == null) {
			value = "";
		} else {
			value = value.toString();
		}
		return (String)value;
	}

	public String getValueString(String data) {
		Object value = getValue(data);
		if(value == null) {
			value = "";
		} else {
			value = value.toString();
		}
		return (String)value;
	}

	public abstract RowData[] getColumnList();

	
	/**
	 * Matches on the key columns, or on every column when the table has none. For keys id and lang
	 * the clause is "id"=? AND "lang"=?, bound to the map values as strings, so each matched
	 * column needs a non-null value.
	 */
	public void delete() {
		ArrayList<DatabaseColumn> columns = getTable().getKeyColumns();
		if (columns == null || columns.size() <= 0) {
			columns = getTable().getColumns();
		}
		StringBuilder r = new StringBuilder();
		Iterator<DatabaseColumn> it = columns.iterator();
		String v;
		ArrayList<String> vals = new ArrayList<String>(columns.size());
		while(it.hasNext()) {
			v = it.next().getName();
			r.append('"').append(v).append("\"=?");
			vals.add(map.get(v).toString());
			if(it.hasNext())r.append(" AND ");
		}
		Log.d(this.getClass().getSimpleName(), "Where: \t"+r.toString()+"\tVals size: "+vals.size());
		DatabaseManager.getDatabase().delete(getTable().getName(), r.toString(), vals.toArray(new String[vals.size()]));
		stored = false;
	}

	/**
	 * For an autoincrement table, writes the ID from replace into the first key column unless the
	 * map already holds one there; e.g. an empty key and ID 42 set the key to 42. The long is cast
	 * to int.
	 */
	protected void changeAutoincrementIfNeeded(long l) {
		DatabaseTable table = getTable();
		int id = (int) l;
		if (table.autoincrement) {
			if (map != null) {
				if (map.get(table.getKeyColumns().get(0).getName()) != null)
					return; }
			setValue(table.getKeyColumns().get(0).getName(), id);
		}
	}

	/**
	 * Writes the row with replace, then copies a generated key back into the map.
	 */
	public void save() {
		if(map==null){
			Log.d("Table "+getTable().getName(), " couldnt save object - empty object");
			return;
		}
			long id = replace();
		changeAutoincrementIfNeeded(id);
	}

	/**
	 * Gives null for an empty map; otherwise "name: value" pairs in the given order, e.g. "id: 3,
	 * title: x". Each listed value must be non-null.
	 */
	public String toString(RowData[] data) {
		if (map == null || map.size() <= 0)
			return null;
		StringBuilder b = new StringBuilder();
		for (Iterator<RowData> i = Arrays.asList(data).iterator(); i.hasNext();) {
			RowData rd = i.next();
			b.append(rd.getName()).append(": ").append(map.get(rd.getName()).toString())
					.append(i.hasNext() ? ", " : "");
		}
		return b.toString();
	}

	@Override
	public String toString() {
		return toString(getColumnList());
	}
}
