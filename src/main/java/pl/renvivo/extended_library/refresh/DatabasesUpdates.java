/*
 * Row type with a table_name column and an update_time column, used to record when a named table
 * was last refreshed; getTable ties every such row to the shared DatabasesUpdatesTable instance.
 */
package pl.renvivo.extended_library.refresh;

import pl.renvivo.android.model.DatabaseRow;
import pl.renvivo.android.model.RowData;

public class DatabasesUpdates extends DatabaseRow {
	//NAMES COLUMNS
	public static RowData table_name = new RowData("table_name", true);
	public static RowData update_time = new RowData("update_time");

	@Override
	public DatabasesUpdatesTable getTable() {
		return DatabasesUpdatesTable.getInstance();
	}

	@Override
	public RowData[] getColumnList() {
		return new RowData[] { table_name, update_time };
	}
}
