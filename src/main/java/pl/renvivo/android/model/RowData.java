/*
 * Describes one column of a row: its name, SQL type and whether it belongs to the key.
 * DatabaseTable.setup() reads these to build the table's columns.
 */
package pl.renvivo.android.model;

public class RowData {
	/**
	 * Pseudo type accepted by the typed constructors; it is never kept as the stored type.
	 */
	public static final String ABSTRACT_TYPE_AUTO_INCREMENT = "AUTOINCREMENT";

	private String name = "";
	private boolean is_key = false;
	private boolean is_auto_increment = false;
	private String type = DatabaseColumn.COLUMN_TYPE_TEXT;

	public RowData(String name) {
		this.name = name;
	}

	public RowData(String name, String type) {
		this.name = name;
		this.type = type;
		this.checkIfAutoincreament(type);
	}

	public RowData(String name, String type, boolean is_key) {
		this.name = name;
		this.type = type;
		this.is_key = is_key;
		this.checkIfAutoincreament(type);
	}

	public RowData(String name, boolean is_key) {
		this.name = name;
		this.is_key = is_key;
	}

	/**
	 * Passing the pseudo type makes the column an autoincrement key and stores the integer type
	 * instead; the name-only and name-with-key constructors skip this check, so their type stays
	 * text.
	 */
	private void checkIfAutoincreament(String type) {
		if (type.equals(ABSTRACT_TYPE_AUTO_INCREMENT)) {
			this.is_auto_increment = true;
			this.is_key = true;
			this.type= DatabaseColumn.COLUMN_TYPE_INTEGER;
		}
	}

	public String getType() {
		return this.type;
	}

	public String getName() {
		return this.name;
	}

	public boolean isRowKey() {
		return this.is_key;
	}

	public boolean isAutoIncrement() {
		return this.is_auto_increment;
	}

	@Override
	public String toString() {
		return this.name;
	}
}
