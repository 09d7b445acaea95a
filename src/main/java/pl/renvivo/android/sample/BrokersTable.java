/*
 * Lazily created single table that makes Brokers rows, reports the name brokers and turns logging
 * off.
 */
package pl.renvivo.android.sample;

import pl.renvivo.android.model.DatabaseTable;

public class BrokersTable extends DatabaseTable {
	private static BrokersTable instance = null;
	
	public static BrokersTable getInstance() {
		// Built on the first call; later calls return the same object.
		if(instance == null) {
			instance = new BrokersTable();
		}
		
		return instance;
	}
	
	@Override
	public Brokers doMakeRow() {		
		return new Brokers();
	}

	@Override
	protected String setDatabaseName() {
		return "brokers";
	}
	
	@Override
	protected boolean useLogs() {	
		return false;
	}


}
