/*
 * Describes a row of the table named brokers: four static column descriptors shared by all rows,
 * the table singleton it belongs to, and its column list.
 */
package pl.renvivo.android.sample;

import pl.renvivo.android.model.DatabaseColumn;
import pl.renvivo.android.model.DatabaseRow;
import pl.renvivo.android.model.RowData;

public class Brokers extends DatabaseRow {
	public static RowData id = new RowData("id", true);
	public static RowData order = new RowData("order", DatabaseColumn.COLUMN_TYPE_INTEGER);
	public static RowData like = new RowData("like");
	public static RowData real = new RowData("real",DatabaseColumn.COLUMN_TYPE_REAL);
	
	@Override
	public BrokersTable getTable() {	
		return BrokersTable.getInstance();
	}

	@Override
	public RowData[] getColumnList() {	
		// Builds a new array on each call, in declaration order.
		return new RowData[] {id,order,like,real};
	}
	
}
