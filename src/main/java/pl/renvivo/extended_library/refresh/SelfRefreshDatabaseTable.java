/*
 * Abstract table that fills itself from JSON arrays fetched over the network. refreshDataFromAPI
 * checks connectivity, reads the array at getApiUrl and hands it to refreshDataForArray, which
 * stores rows either by batch insert or row by row in one transaction. It can then delete local
 * rows whose key was absent from the JSON, and record the refresh time in DatabasesUpdatesTable.
 * Subclasses steer this path by overriding the boolean hooks below, whose defaults are batch
 * insert, replacing old records, no deletion and no time record. refreshForAllTables drives
 * several tables from one JSON object.
 */
package pl.renvivo.extended_library.refresh;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.renvivo.android.model.DatabaseColumn;
import pl.renvivo.android.model.DatabaseManager;
import pl.renvivo.android.model.DatabaseRow;
import pl.renvivo.android.model.DatabaseTable;
import pl.renvivo.extended_library.json.BasicJsonReader;
import pl.renvivo.extended_library.utils.Connection;
import pl.renvivo.extended_library.utils.UsefulOperations;

public abstract class SelfRefreshDatabaseTable extends DatabaseTable {

	/**
	 * Source of the full JSON array read by both refreshDataFromAPI and getDataFromApi.
	 */
	public abstract String getApiUrl(Context context);

	/**
	 * Override and return a NON NULL value to make this refresh a selective one
	 *
	 * @param context
	 * @param rows
	 * @return
	 */
	public String getApiRowsUrl(Context context, ArrayList<RefreshRow> rows) { return null; }

	/**
	 * Set only by the first setContextIfNeeded call; later calls with another context keep this
	 * one.
	 */
	protected Context context;

	/**
	 * JSON key and row map key that RefreshRow.refreshRows uses to match server objects to local
	 * rows.
	 */
	public final String ROWS_UPDATE_ID_NAME = "id";

	/**
	 * The count is read as a string and parsed; any exception is printed and 0 is returned, so a
	 * failed query looks like an empty table.
	 */
	@Override
	public int getCount() {
		int count = 0;
		String query = "SELECT COUNT(*) as count FROM " + getName();
		try {
			Cursor cursor = DatabaseManager.getDatabase().rawQuery(query, null);
			if(cursor.moveToFirst()) {
				count = Integer.parseInt(cursor.getString(0));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return  count;
	}

	public boolean isEmpty() {
		return getCount() == 0;
	}

	/**
	 * When true, getDatabaseRowFromJsonObject skips looking up an existing row and builds a new
	 * one from each JSON object.
	 */
	protected boolean destroyOldRecords() {
		return true;
	}

	/**
	 * When true, saveUpdateTime records last_time_update, the time last given by the server,
	 * instead of the device clock.
	 */
	protected boolean useOnTimeSave_LastUpdateTime() {
		return false;
	}

	protected boolean deleteIfNotInJSON() {
		return false;
	}

	protected boolean savingUpdateTime() {
		return false;
	}

	/**
	 * Seconds as text; becomes "0" when setLastUpdateTimeFromServer gets a value that does not
	 * parse.
	 */
	protected String last_time_update = "0";

	/**
	 * Being offline is reported as a JSONException, so callers handle it together with parse
	 * failures.
	 */
	public void refreshDataFromAPI(Context context) throws JSONException {
		setContextIfNeeded(context);
		if(!Connection.isOnline(this.context)) {
			throw new JSONException("No Internet Connection");
		}
		String source_url = getApiUrl(this.context);
		JSONArray json_array = BasicJsonReader.getJsonArrayFrom(source_url);
		refreshDataForArray(json_array);
	}

	protected void setContextIfNeeded(Context context) {
		if(this.context == null) {
			this.context = context;
		}
	}

	/**
	 * Same fetch as refreshDataFromAPI, but the rows are only built and returned, never written.
	 */
	public DatabaseRow[] getDataFromApi(Context context) throws JSONException {
		setContextIfNeeded(context);
		if(!Connection.isOnline(this.context)) {
			throw new JSONException("No Internet Connection");
		}

		String source_url = getApiUrl(this.context);
		JSONArray json_array = BasicJsonReader.getJsonArrayFrom(source_url);
		return downloadDataForArray(json_array);
	}

	/**
	 * Deletion runs after insertion and uses the key values of the rows just written; for example
	 * with local keys 1,2,3 and JSON keys 2,3,4, the insert leaves 1 to 4 and the delete removes
	 * 1.
	 */
	public void refreshDataForArray(JSONArray json_array) throws JSONException {
		ArrayList<String> ids = new ArrayList<String>();
		if(useBathInsert()) {
			ids = refreshDataFromAPIWithBatchInsert(json_array, destroyOldRecords());
		} else {
			ids = refreshDataFromAPIWithoutBatchInsert(json_array, destroyOldRecords());
		}
		if(deleteIfNotInJSON()) {
			deleteFromDatabaseIfNotInJSON(ids);
		}
		if(savingUpdateTime()) {
			saveUpdateTime();
		}
	}

	public DatabaseRow[] downloadDataForArray(JSONArray json_array) throws JSONException {
		return getDatabaseRowsFromJsonArray(json_array, destroyOldRecords());
	}

	/**
	 * Each JSON object lists column values of one row to delete; objects matching no row are
	 * skipped, and batchDelete runs only when at least one row was found.
	 */
	public void refreshDeletedDataForArray(JSONArray json_array) throws JSONException {
		int length = json_array.length();
		ArrayList<DatabaseRow> rows_to_delete = new ArrayList<DatabaseRow>();
		for (int i = 0; i < length; i++) {
			JSONObject json_deleted = json_array.getJSONObject(i);
			String where = createWhereForDeleted(json_deleted);
			DatabaseRow row = findOne(where, null, null);
			if(row != null) {
				rows_to_delete.add(row);
			}
		}
		if(rows_to_delete.size() > 0) {
			batchDelete(rows_to_delete);
		}
		Log.d(getClass().getSimpleName(), "Rows to Delete " + "\tSize: " + rows_to_delete.size());
	}

	/**
	 * Matches on the first key column and returns null when the table has no key columns; with key
	 * column id, the value a'b gives (id = 'a''b').
	 */
	protected String createWhereForDeleted(String id) {
		if (getKeyColumns().size() <= 0)
			return null;
		String primary_key_name = getKeyColumns().get(0).getName();
		// quotes in the value are doubled so it stays a single SQL literal
		String safe_id = id == null ? null : id.replace("'", "''");
		return "(" + primary_key_name + " = '" + safe_id + "')";
	}

	/**
	 * Every key must be a column name or a JSONException is thrown, so only known names reach the
	 * SQL; for {"id":"7","lang":"en"} the result is ((id="7") AND (lang="en")).
	 */
	protected String createWhereForDeleted(JSONObject object) throws JSONException {
		Iterator iterator = object.keys();

		StringBuilder r = new StringBuilder();
		r.append("(");
		while (iterator.hasNext()) {
			String key = iterator.next().toString();
			if(!isColumnName(key)) {
				throw new JSONException("Unknown column: " + key);
			}
			r.append("(").append(key).append("=\"").append(object.getString(key).replace("\"", "\"\"")).append("\")");
			r.append(iterator.hasNext() ? " AND " : "");
		}
		r.append(")");
		return r.toString();
	}

	private boolean isColumnName(String name) {
		for(DatabaseColumn column : getColumns()) {
			if(column.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * On a parse failure (null, non-numeric or beyond int range) nothing is saved and
	 * last_time_update becomes "0". The raw string is saved while the field holds the parsed
	 * number, so "0042" is stored as "0042" but kept here as "42".
	 */
	public void setLastUpdateTimeFromServer(String server_time) {
		int time = 0;
		try {
			time = Integer.parseInt(server_time);
			saveUpdateTime(getName(), server_time);
		} catch (Exception e) {}

		last_time_update = time + "";
	}

	protected void saveUpdateTime() {
		String time;
		if(useOnTimeSave_LastUpdateTime()) {
			time = last_time_update;
		} else {
			time = RefreshRow.calculateActualUpdateTime();
		}
		saveUpdateTime(getName(), time);
	}

	/**
	 * Updates the DatabasesUpdates row for this table name, or creates it when none is found, then
	 * saves it.
	 */
	protected static void saveUpdateTime(String table_name, String time) {
		DatabasesUpdates update = (DatabasesUpdates) DatabasesUpdatesTable.getInstance().findOne("table_name = ? ", new String[] {table_name}, null);
		if(update  == null) {
			update = new DatabasesUpdates();
			update.setValue("table_name", table_name);
		}
		update.setValue(DatabasesUpdates.update_time, time);
		update.save();
	}

	/**
	 * When true, translateJSONToDBRow stamps the last_updated_time column with the current time
	 * whenever the JSON lacks it.
	 */
	protected boolean saveUpdateTimeRowOnTableUpdate() {
		return true;
	}

	/**
	 * Returns null when no time was ever recorded for the table.
	 */
	protected static String getLastUpdateTime(String table_name) {
		String lastUpdate = null;
		DatabasesUpdates update = (DatabasesUpdates) DatabasesUpdatesTable.getInstance().findOne("table_name = ? ", new String[] {table_name}, null);
		if(update != null) {
			lastUpdate = (String) update.getValue(DatabasesUpdates.update_time);
		}
		Log.d("SelfRefreshDbTable", "Last update: " + lastUpdate);
		return lastUpdate;
	}

	public String getLastUpdateTime() {
		return getLastUpdateTime(getName());
	}

	protected boolean useBathInsert() {
		return true;
	}

	/**
	 * All rows are built before the single batchInsert; keys are collected only when
	 * deleteIfNotInJSON needs them.
	 */
	protected ArrayList<String> refreshDataFromAPIWithBatchInsert(JSONArray json_array, boolean destroy) throws JSONException {
		ArrayList<String> ids = new ArrayList<String>();
		DatabaseRow[] rows_to_insert = getDatabaseRowsFromJsonArray(json_array, destroy);
		if(deleteIfNotInJSON()) {
			for(DatabaseRow row : rows_to_insert) {
				if(keyColumns.size() > 0){
					ids.add((String) row.map.get(keyColumns.get(0).getName()));
				}
			}
		}
		batchInsert(rows_to_insert);
		return ids;
	}

	/**
	 * Rows are saved one by one inside one transaction. If a SQLiteException or a JSON error stops
	 * the loop, setTransactionSuccessful is never reached, so endTransaction in finally rolls back
	 * every row of this call. A SQLiteException is rethrown as a JSONException.
	 */
	protected ArrayList<String> refreshDataFromAPIWithoutBatchInsert(JSONArray json_array, boolean destroy) throws JSONException {
		ArrayList<String> ids = new ArrayList<String>();
		boolean get_ids = false;
		if(deleteIfNotInJSON() && keyColumns.size() > 0) {
			get_ids = true;
		}
		try{
			DatabaseManager.getDatabase().beginTransaction();
			int length = json_array.length();
			for (int i = 0; i < length; i++) {
				JSONObject object = json_array.getJSONObject(i);
				DatabaseRow row = getDatabaseRowFromJsonObject(object, destroy);
				if(row != null) {
					row.save();
 					if(get_ids) {
						ids.add((String) row.map.get(keyColumns.get(0).getName()));
					}
				}
			}
			DatabaseManager.getDatabase().setTransactionSuccessful();
		}
		catch (SQLiteException e) {
			e.printStackTrace();
			throw new JSONException("Transation error");
		} finally {
			DatabaseManager.getDatabase().endTransaction();
		}
		return ids;
	}

	protected DatabaseRow[] getDatabaseRowsFromJsonArray(JSONArray json_array, boolean destroy) throws JSONException {
		int length = json_array.length();

		DatabaseRow[] rows_to_insert = new DatabaseRow[length];
		for (int i = 0; i < length; i++) {
			JSONObject json_news = json_array.getJSONObject(i);
			DatabaseRow row = getDatabaseRowFromJsonObject(json_news, destroy);
			rows_to_insert[i] = row;
		}
		return rows_to_insert;
	}

	/**
	 * With destroy false, a local row is looked up by the literal id column and the JSON id, and
	 * getString throws if the JSON has no id; a found row is overwritten in place, otherwise a new
	 * row comes from doMakeRow.
	 */
	protected DatabaseRow getDatabaseRowFromJsonObject(JSONObject json, boolean destroy) throws JSONException {

		DatabaseRow row = null;

		if (!destroy) {
			row = findOne("id = ?", new String[]{json.getString("id")}, null);
		}
		if (row == null) {
			row = translateJSONToDBRow(json, this);
		} else {
			row = translateJSONToDBRow(row, json, this);
		}
		return row;
	}

	/**
	 * Compares against the first key column only.
	 */
	protected void deleteFromDatabaseIfNotInJSON(ArrayList<String> ids) {
		String query = "Delete from " + getName() + " where " + getKeyColumns().get(0).getName() + " not in" + UsefulOperations.changeArrayListToBDString(ids);
		DatabaseManager.getDatabase().execSQL(query);
	}

	/**
	 * Only columns present in the JSON are set, so an existing row keeps its other values;
	 * getString turns every value into text, so 5 is stored as "5".
	 */
	public DatabaseRow translateJSONToDBRow(DatabaseRow row, JSONObject json, DatabaseTable table) throws JSONException {
		for(DatabaseColumn column : table.getColumns()) {
			if(json.has(column.getName())) {
				row.setValue(column.getName(), json.getString(column.getName()));
			} else if(saveUpdateTimeRowOnTableUpdate() && column.getName().equals(RefreshRow.LAST_UPDATED_TIME_NAME)) {
				row.setValue(column.getName(), RefreshRow.calculateActualUpdateTime());
			}
		}
		return row;
	}

	public DatabaseRow translateJSONToDBRow(JSONObject json, DatabaseTable table) throws JSONException {
		DatabaseRow row = table.doMakeRow();
		return translateJSONToDBRow(row, json, table);
	}

	/**
	 * Reads the first key column, aliased as id, for every row in the table.
	 */
	protected ArrayList<String> getAllIds() {
		ArrayList<String> all_ids = new ArrayList<String>();
		String query = "SELECT " + getKeyColumns().get(0).getName() + " as id FROM " + getName();
		Cursor cursor = DatabaseManager.getDatabase().rawQuery(query , null);
		cursor.moveToFirst();
		if (cursor.getCount() > 0){
			all_ids.add(cursor.getString(0));
			while (cursor.moveToNext()){
				all_ids.add(cursor.getString(0));
			}
		}
		cursor.close();
		return all_ids;
	}

	/**
	 * Refresh all rows using API JSON
	 * @param tables
	 * @param url
	 * @throws JSONException
	 */
	public static void refreshForAllTables(SelfRefreshDatabaseTable[] tables, String url, Context context) throws JSONException {
		// Expects one object holding an array per table under item_ plus the table name, so table
		// news reads item_news. A missing array makes getJSONArray throw, stopping the loop, while
		// tables refreshed before it keep their new data.
		if(!Connection.isOnline(context)) {
			throw new JSONException("No Internet Connection");
		}
		JSONObject json = BasicJsonReader.getJsonFrom(url);
		for(SelfRefreshDatabaseTable table: tables) {
			JSONArray array = json.getJSONArray("item_" + table.getName());
			table.refreshDataForArray(array);
		}
	}
}
