/*
 * Keeps open SQLite helpers in a static map keyed by name and tracks the last selected key, which
 * the no-argument getters use. An init call must run before any getter, and each constructor opens
 * the writable database at once. Tables and updater are static, so the values set by the latest
 * init are what onCreate and onUpgrade use for whichever database is opened next.
 */
package pl.renvivo.android.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

public class DatabaseManager extends SQLiteOpenHelper {

	private static final String DATABASE_MANAGER_NAME = "data_base";
	private static DatabaseManager instance = null;
	/**
	 * The init form with a database name uses that name as both map key and file name; the other
	 * forms use FIRST_DB_DEFAULT_KEY with the file DATABASE_MANAGER_NAME.
	 */
	private static HashMap<String, DatabaseManager> instances = new HashMap<String, DatabaseManager>();
	private SQLiteDatabase db;
	/**
	 * Shared by every manager, so a later init with another table list changes what a database
	 * created after it receives.
	 */
	private static DatabaseTable[] tables = null;
	private static DataUpdater updater;
	public static final String FIRST_DB_DEFAULT_KEY = "first_key";
	private static String last_accessed_db = FIRST_DB_DEFAULT_KEY;

	/**
	 * Precondition: init must have run for the selected key, or get returns null and reading db
	 * throws NullPointerException.
	 */
	public static SQLiteDatabase getDatabase() {
		instance = instances.get(last_accessed_db) ;
		return instance.db;
	}
	/**
	 * An unknown key leaves the selection unchanged, so the previously accessed database is
	 * returned instead.
	 */
	public static SQLiteDatabase getDatabase(String key) {
		if (instances.containsKey(key))
			last_accessed_db = key;
		return getDatabase();
	}
	public static HashMap<String, DatabaseManager> getInstances() {
		return instances;
	}
	public static DatabaseManager getInstance() {
		return instances.get(last_accessed_db);
	}

	public static DatabaseManager getInstance(String key) {
		if (instances.containsKey(key))
			return instances.get(key);
		else
			return null;
	}

	private DatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int vers) {
		super(context, name, factory, vers);
		db = getWritableDatabase();
	}

	private DatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int vers, DatabaseTable[] tables_array) {
		super(context, name, factory, vers);
		// Set before getWritableDatabase, because opening a new or older file calls onCreate or
		// onUpgrade right away and they read tables.
		tables = tables_array;
		db = getWritableDatabase();
	}
	public static void init(Context context, int vers) {
		if (instances.containsKey(FIRST_DB_DEFAULT_KEY) == false
				|| instances.get(FIRST_DB_DEFAULT_KEY) == null) {
			instances.put(FIRST_DB_DEFAULT_KEY, new DatabaseManager(context, DATABASE_MANAGER_NAME, null, vers));
		}
	}
	/**
	 * Replaces the default entry even when one exists, and leaves tables and updater as they are.
	 */
	public static void forceInit(Context context, int vers) {
			instances.put(FIRST_DB_DEFAULT_KEY, new DatabaseManager(context, DATABASE_MANAGER_NAME, null, vers));
	}
	public static void init(Context context, DatabaseTable[] tables_array, int vers, DataUpdater updater) {
		DatabaseManager.updater = updater;
		if (instances.containsKey(FIRST_DB_DEFAULT_KEY) == false
				|| instances.get(FIRST_DB_DEFAULT_KEY) == null) {
			instances.put(FIRST_DB_DEFAULT_KEY, new DatabaseManager(context, DATABASE_MANAGER_NAME, null, vers, tables_array));
		}
	}
	public static void init(Context context, DatabaseTable[] tables_array, String db_name, int vers, DataUpdater updater) {
		DatabaseManager.updater = updater;
		if(instances.containsKey(db_name) == false || instances.get(db_name) == null) {
			instances.put(db_name, new DatabaseManager(context, db_name, null, vers, tables_array));
		}
		// Selects this database for the no-argument getters, even when it was already open.
		last_accessed_db = db_name;
	}
	
	/**
	 * Creates the tables of the list; without a list the new database starts empty.
	 */
	public void onCreate(SQLiteDatabase db) {
		if (tables != null) {
			for (DatabaseTable table : tables) {
				db.execSQL(table.getDefinitionQuery());
			}
		}
	}

	/**
	 * Hands a raised version to the updater; without one the tables stay as they are.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVers, int newVers) {
		if (updater != null) {
			updater.callOnUpdate(db, oldVers, newVers);
		}
	}

	public SQLiteDatabase getDb() {
		return db;
	}
}
