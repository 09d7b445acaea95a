/*
 * Reads rows from a named SQL view through a subclass row factory. The two-argument constructor
 * runs the given statement at once, typically its CREATE VIEW. find() queries the view by name
 * with every column and turns each cursor row into a map of column name to string value that backs
 * a new row.
 */
package pl.renvivo.android.model;

import android.database.Cursor;
import android.util.Log;

import java.util.HashMap;

public abstract class DatabaseView {
	private String name;
	
	public abstract DatabaseRow doMakeRow();
	
	public DatabaseView(String name) {
		this.setName(name);
	}
	
	/**
	 * stmt is executed as given; it is not built from name.
	 */
	public DatabaseView(String name, String stmt) {
		this.setName(name);
		this.create(stmt);
	}
	
	public void create(String stmt) {
		DatabaseManager.getDatabase().execSQL(stmt);
	}

    public DatabaseRow[] find(String where, String[] args, String orderBy) {
        return find(false, where, args, orderBy, null);
    }

    /**
     * Unlike DatabaseTable, the projection is null, so every column the view returns is read; each
     * row is marked stored.
     */
    public DatabaseRow[] find(boolean distinct, String where, String[] args,
            String orderBy, String limit) {
        log("find where: " + where + " orderBy: " + orderBy + " limit: "
                + limit);
        Cursor cursor = DatabaseManager.getDatabase().query(distinct,
                getName(), null, where, args, null, null,
                orderBy, limit);
        DatabaseRow[] result = new DatabaseRow[cursor.getCount()];
        if (cursor.moveToFirst()) {
            for (int i = 0; i < result.length; i++) {
                // read the values from cursor to hashmap
                HashMap<String, Object> map = cursorToHashMap(cursor);
                result[i] = makeRow(map);
                result[i].stored = true;
                cursor.moveToNext();
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Every value is read with getString(), so numbers arrive in their text form, keyed by the
     * cursor's column name.
     */
    protected HashMap<String, Object> cursorToHashMap(Cursor cursor) {
        HashMap<String, Object> result = new HashMap<String, Object>();
        int columns_count = cursor.getColumnCount();
        for (int i = 0; i < columns_count; i++) {
            result.put(cursor.getColumnName(i), cursor.getString(i));
        }
        return result;
    }

    protected DatabaseRow makeRow(HashMap<String, Object> map) {
        DatabaseRow row = doMakeRow();
        row.map = map;
        return row;
    }

    protected void log(String msg) {
        if (this.useLogs()) {
            Log.d("DatabaseView", msg);
        }
    }

    protected boolean useLogs() {
        return false;
    }

    public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
}
