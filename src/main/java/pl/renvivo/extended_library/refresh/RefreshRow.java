package pl.renvivo.extended_library.refresh;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.renvivo.android.model.DatabaseColumn;
import pl.renvivo.android.model.DatabaseRow;
import pl.renvivo.extended_library.json.BasicJsonReader;

public abstract class RefreshRow extends DatabaseRow {

	/**
	 * Returns false without any network call when the subclass gives no URL for this row.
	 */
	public boolean refershRow(Context context, int app_version) throws JSONException {
		String url = getApiRowUrl(context, app_version);
		if(url == null) {
			return false;
		} else {
			JSONObject json = BasicJsonReader.getJsonFrom(url);
			return refershRow(json, app_version);
		}
	}

	public boolean refershRow(JSONObject json, int app_version) throws JSONException {
		// The row is saved even when nothing changed, so a refreshed last_updated_time is stored
		// as well.
		boolean returned = checkAndChangeIfNeeded(json, app_version);
		save();
		return returned;
	}

	protected boolean checkAndChangeIfNeeded(JSONObject json, int app_version) throws JSONException {
		boolean returned = false;
		for(DatabaseColumn column : getTable().getColumns()) {
			if(json.has(column.getName())) {
				// Values are compared as strings, so a JSON number 5 against a stored 5 counts
				// as equal, while a missing map entry always counts as a change.
				if(!json.getString(column.getName()).equals(String.valueOf(map.get(column.getName())))) {
					returned = true;
					setValue(column.getName(), json.getString(column.getName()));
				}
			} else if(column.getName().equals(LAST_UPDATED_TIME_NAME)) {
				setValue(column.getName(), calculateActualUpdateTime());
			}
		}
		return returned;
	}

	/**
	 *
	 * @return Actual time in seconds
	 */
	public static String calculateActualUpdateTime() {
		// Whole seconds since the epoch as text, for example 1700000000123 ms gives "1700000000".
		long time = System.currentTimeMillis() / 1000;
		return time + "";
	}

	/**
	 * @param context
	 * @param rows
	 * @param app_version
	 * @return List of updated rows
	 * @throws JSONException
	 */
	public static ArrayList<RefreshRow> refreshRows(Context context, ArrayList<RefreshRow> rows, int app_version) throws JSONException {
		// An empty list yields null rather than an empty list, so callers must check for both.
		if(rows.size() == 0) {
			return null;
		}
		ArrayList<RefreshRow> updated_rows = new ArrayList<RefreshRow>();
		// All rows are assumed to belong to the first row's table, and that table must be a
		// SelfRefreshDatabaseTable or the cast fails.
		SelfRefreshDatabaseTable table = (SelfRefreshDatabaseTable) rows.get(0).getTable();

		String url = table.getApiRowsUrl(context, rows);
		JSONArray json_array = BasicJsonReader.getJsonArrayFrom(url);
		for(int i=0; i<json_array.length(); i++) {
			JSONObject json = json_array.getJSONObject(i);
			// The id must be a JSON string; a numeric id makes this cast throw.
			RefreshRow row = findRowById(rows, (String) json.get(table.ROWS_UPDATE_ID_NAME), table);
			if(row != null) {
				if(row.refershRow(json, app_version)) {
					updated_rows.add(row);
				}
			}
		}
		// The caller's list is emptied after a successful refresh, including rows the server did
		// not return.
		rows.clear();
		return updated_rows;
	}

	/**
	 * Finds the row whose id matches the given one
	 */
	private static RefreshRow findRowById(ArrayList<RefreshRow> rows, String id, SelfRefreshDatabaseTable table) {
		for(RefreshRow row: rows) {
			// A row with no id value throws here instead of being skipped.
			if(row.map.get(table.ROWS_UPDATE_ID_NAME).equals(id)) {
				return row;
			}
		}
		return null;
	}

	/**
	 * URL for refreshing all rows
	 *
	 * @param context
	 * @return null by default
	 */
	protected static String getApiRowsUrl(Context context) {
		return null;
	}

	public abstract String getApiRowUrl(Context context, int app_version);

	//region LOW PRIORITY
	public String getLastUpdatedTime(int app_version) {
		return (String) (map.containsKey(LAST_UPDATED_TIME_NAME) ? map.get(LAST_UPDATED_TIME_NAME) : null);
	}
	//endregion

	public final static String LAST_UPDATED_TIME_NAME = "last_updated_time";
}
