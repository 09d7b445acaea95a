/*
 * Abstract hook to which DatabaseManager.onUpgrade passes the database and both versions.
 */
package pl.renvivo.android.model;

import android.database.sqlite.SQLiteDatabase;

public abstract class DataUpdater {
	protected abstract void callOnUpdate(SQLiteDatabase db, int oldVersion,
			int newVersion);
}
