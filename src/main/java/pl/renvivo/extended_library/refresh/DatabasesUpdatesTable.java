/*
 * Lazily created single instance of the table that holds DatabasesUpdates rows, reported as
 * databases_updates by setDatabaseName and with logging turned off; doMakeRow supplies a fresh
 * DatabasesUpdates for each row it builds.
 */
package pl.renvivo.extended_library.refresh;

import pl.renvivo.android.model.DatabaseTable;

public class DatabasesUpdatesTable extends DatabaseTable {

	private static DatabasesUpdatesTable instance;

	public static DatabasesUpdatesTable getInstance() {
		if(instance == null) {
			instance = new DatabasesUpdatesTable();
		}
		return instance;
	}

	@Override
	public DatabasesUpdates doMakeRow() {
		return new DatabasesUpdates();
	}

	@Override
	protected String setDatabaseName() {
		return "databases_updates";
	}

	@Override
	protected boolean useLogs() {
		return false;
	}
}
