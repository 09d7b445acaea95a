/*
 * Describes one table column by its name and SQL type string, plus key and autoincrement flags.
 * The type string decides which Cursor getter readValue uses and whether format quotes a value.
 */
package pl.renvivo.android.model;

import android.database.Cursor;

public class DatabaseColumn {
	public static String COLUMN_TYPE_INTEGER = "integer";
	public static String COLUMN_TYPE_TEXT = "text";
	public static String COLUMN_TYPE_REAL = "real";
	public static String COLUMN_TYPE_BLOB = "blob";

	private String name;
	private String type;
	private boolean isKey = false;
	private boolean isAutoIncrement = false;

	public DatabaseColumn(String name, String type) {
		setName(name);
		setType(type);
	}

	/**
	 * Defaults to the text type, so readValue returns strings and format quotes values.
	 */
	public DatabaseColumn(String name) {
		this(name, "text");
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public boolean isKey() {
		return isKey;
	}
	
	public boolean isAutoincrement() {
		return isAutoIncrement;
	}

	public void setAutoincrement(boolean b) {
		isAutoIncrement = b;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setKey(boolean isKey) {
		this.isKey = isKey;
	}

	public Object readValue(Cursor cursor) {
		return readValueForName(cursor, name);
	}
	/**
	 * Reads a column qualified by a table name or alias, e.g. pre "t" and name "id" look up
	 * "t.id".
	 */
	public Object readValue(Cursor cursor, String pre) {
		String name_returned = pre + "." + name;

		return readValueForName(cursor, name_returned);
	}

	/**
	 * Integer, real and blob types use the matching Cursor getter; any other type string, text
	 * included, is read as a string.
	 */
	protected Object readValueForName(Cursor cursor, String name_returned) {
		return type.equals(COLUMN_TYPE_INTEGER) ? cursor.getInt(cursor
				.getColumnIndex(name_returned)) : type
				.equals(COLUMN_TYPE_REAL) ? cursor.getDouble(cursor
				.getColumnIndex(name_returned)) : type
				.equals(COLUMN_TYPE_BLOB) ? cursor.getBlob(cursor
				.getColumnIndex(name_returned))
				: cursor.getString(cursor.getColumnIndex(name_returned));
	}

	/**
	 * Only the exact type "text" is quoted: "abc" becomes 'abc' and 5 as integer becomes 5.
	 */
	public String format(Object value) {
		return "text".equals(type) ? "'" + value + "'" : value.toString();
	}
}
